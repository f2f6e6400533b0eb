/*
 * Checks whether a UDP peer answers by sending a packet from a random-port socket on a local
 * address and waiting for any reply, with retries. startConnect copies its inputs and runs the
 * exchange on a new thread. run resends the packet and waits under each timeout in TIMEOUTS until
 * a datagram arrives, an error occurs or the list ends. The outcome is kept in state and passed to
 * ResultListener.onFinished on that worker thread. Static helpers convert between bytes and hex
 * text and build the packet from a MAC address.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.network;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.UdpSocketManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class UdpClient implements Runnable {

  /**
   * Receives the final state: 2 for a reply, -1 for a socket, connect or I/O failure, and -2 when
   * every timeout has passed.
   */
  public interface ResultListener {
    void onFinished(int state);
  }

  public static String bytesToHex(byte[] bytes) {
    return bytesToHexLimited(bytes, bytes != null ? bytes.length : 0);
  }

  /**
   * Writes two lowercase hex digits per byte and stops after length bytes. The check follows the
   * append, so a non-empty array yields at least one byte even when length is 0. A null array
   * gives an empty string.
   */
  public static String bytesToHexLimited(byte[] bytes, int length) {
    if (bytes == null) {
      return new String();
    }

    StringBuffer dst = new StringBuffer();
    for (byte b : bytes) {
      dst.append(Character.forDigit((b >> 4) & 0xF, 16));
      dst.append(Character.forDigit((b & 0xF), 16));
      if (--length <= 0) {
        break;
      }
    }

    return dst.toString();
  }

  /**
   * An odd-length string gets a leading 0, so "abc" gives {0x0a, 0xbc}, and "ff" gives (byte) -1.
   * A non-hex character makes Integer.valueOf throw NumberFormatException.
   */
  public static byte[] hexToBytes(String hexString) {
    int len, n;
    byte[] result;

    if (hexString == null) {
      return new byte[0];
    }
    if (hexString.length() % 2 != 0) {
      hexString = "0" + hexString;
    }
    len = hexString.length() / 2;
    result = new byte[len];
    for (n = 0; n < len; n++) {
      String token = hexString.substring(n * 2, n * 2 + 2);
      result[n] = (byte) Integer.valueOf(token, 16).intValue();
    }

    return result;
  }

  /**
   * The check packet: the MAC address as raw bytes, so "aa:bb:cc:00:11:22" gives six bytes.
   * Null gives an empty packet.
   */
  public static byte[] createPacket(String macAddress) {
    return hexToBytes(macAddress != null ? macAddress.replace(":", "") : null);
  }

  /**
   * Receive timeouts in milliseconds for up to four attempts, 4250 ms in all. The final 0 ends the
   * loop with state -2.
   */
  private final int[] TIMEOUTS = { 500, 750, 1000, 2000, 0 };

  private Thread thread = null;
  private String addressLocal = null;
  private String addressRemote = null;
  private int portRemote = 0;
  private byte[] sendData = null;
  private ResultListener listener = null;
  /**
   * 0 when idle, 1 while running, 2 when a reply arrived, negative on failure. The worker thread
   * writes it, and isConnecting and isConnected read it.
   */
  private int state = 0;

  public UdpClient(final ResultListener l) {
    this.listener = l;
  }

  /**
   * thread is cleared before the listener runs, so onFinished may call startConnect again.
   */
  private void finishConnect(int result) {
    CameraLogger.logTrace("[UDP] endConnect result=" + result);
    thread = null;
    if (listener != null) {
      listener.onFinished(result);
    }
  }

  public boolean isConnecting() {
    return (state == 1);
  }

  /**
   * Returns false while an earlier run has not finished. Null addresses become empty strings, and
   * data is copied, so later caller changes don't reach the packet. state is 1 before the thread
   * starts, so isConnecting is already true on return.
   */
  public boolean startConnect(final String local, final String server, final int port,
                              final byte[] data) {
    if (thread != null) {
      return false;
    }

    CameraLogger.logTrace("[UDP] startConnect" + " addressLocal=" + local + " addressRemote="
        + server + " portRemote=" + port);

    this.addressLocal = new String(local != null ? local : "");
    this.addressRemote = new String(server != null ? server : "");
    this.portRemote = port;
    sendData = data != null ? Arrays.copyOf(data, data.length) : new byte[0];

    this.state = 1;

    thread = new Thread(this);
    thread.start();

    return true;
  }

  public boolean isConnected() {
    return (state == 2);
  }

  /**
   * Only clears state. A running thread continues and will overwrite it.
   */
  public void reset() {
    this.state = 0;
  }

  @Override
  public void run() {
    DatagramSocket socket;
    int stateResult = -1;

    CameraLogger.logTrace("[UDP] start");
    CameraLogger.logTrace("[UDP] create");
    // A null socket means it couldn't be created, so -1 is reported without any send.
    socket = UdpSocketManager.createRandomPortSocket(addressLocal);

    if (socket != null) {
      int portLocal;
      InetAddress addressLocal = socket.getLocalAddress();
      portLocal = socket.getLocalPort();
      CameraLogger.logTrace("[UDP] addressLocal="
          + ((addressLocal != null) ? addressLocal.getHostAddress() : "null"));
      CameraLogger.logTrace("[UDP] portLocal=" + portLocal);

      CameraLogger.logTrace("[UDP] connect");
      try {
        // Connecting a UDP socket sends nothing; it fixes the peer for send and limits receive to
        // that peer. InetSocketAddress throws IllegalArgumentException for a port outside 0 to
        // 65535.
        socket.connect(new InetSocketAddress(addressRemote, portRemote));
        CameraLogger.logTrace("[UDP] addressServer="
            + socket.getInetAddress().getHostAddress());
        CameraLogger.logTrace("[UDP] portServer=" + socket.getPort());
      }
      catch (IllegalArgumentException e1) {
        e1.printStackTrace();
        state = -1;
      }
      catch (SocketException e) {
        e.printStackTrace();
        state = -1;
      }

      int maxlen = TIMEOUTS.length;
      // A failed connect skips the loop, so the socket is closed and -1 is reported.
      if (state == -1) {
        maxlen = 0;
      }
      for (int i = 0; i < maxlen; i++) {

        int timeout = TIMEOUTS[i];
        if (timeout <= 0) {
          state = -2;
          break;
        }

        try {
          // Each pass resends the same packet and waits under the next, longer timeout.
          socket.setSoTimeout(timeout);

          CameraLogger.logTrace("[UDP] send");
          DatagramPacket sendPacket =
              new DatagramPacket(sendData, sendData.length);
          byte[] data = sendPacket.getData();
          int length = sendPacket.getLength();
          String dstr = bytesToHex(data);
          CameraLogger.logTrace("[UDP] ==========");
          CameraLogger.logTrace("[UDP] length=" + length);
          CameraLogger.logTrace("[UDP] dstr=" + dstr);
          CameraLogger.logTrace("[UDP] ==========");
          socket.send(sendPacket);
        }
        catch (SocketException e) {
          state = stateResult;
          e.printStackTrace();
          break;
        }
        catch (IOException e) {
          state = stateResult;
          e.printStackTrace();
          break;
        }

        CameraLogger.logTrace("[UDP] recieve");

        // A 256-byte buffer: a longer datagram is truncated to this size.
        final byte recieveBuf[] = new byte[0x100];
        Arrays.fill(recieveBuf, (byte) 0);
        DatagramPacket recievePacket =
            new DatagramPacket(recieveBuf, recieveBuf.length);
        try {
          CameraLogger.logTrace("[UDP] receive count " + (i + 1));
          socket.receive(recievePacket);
          InetAddress addressSender = recievePacket.getAddress();
          int portSender = recievePacket.getPort();
          byte[] data = recievePacket.getData();
          int length = recievePacket.getLength();
          String dstr = bytesToHexLimited(data, length);
          byte[] data1 = Arrays.copyOf(sendData, sendData.length);
          byte[] data2 = Arrays.copyOf(data, length);
          // The echo comparison is only logged. Any datagram that arrives sets state 2.
          boolean valid = Arrays.equals(data1, data2);
          CameraLogger.logTrace("[UDP] ==========");
          CameraLogger.logTrace("[UDP] sender="
              + (addressSender != null ? addressSender.getHostAddress()
                  : "null"));
          CameraLogger.logTrace("[UDP] port=" + portSender);
          CameraLogger.logTrace("[UDP] length=" + length);
          CameraLogger.logTrace("[UDP] dstr=" + dstr);
          CameraLogger.logTrace("[UDP] valid=" + valid);
          CameraLogger.logTrace("[UDP] ==========");
          state = 2;
          break;
        }
        catch (SocketTimeoutException e) {
          // Retry with the next, longer timeout
          CameraLogger.logInfo("[UDP] SocketTimeoutException");
          continue;
        }
        catch (IOException e) {
          e.printStackTrace();
          state = stateResult;
          break;
        }
      }
      if (socket != null) {
        socket.close();
      }
      CameraLogger.logTrace("[UDP] End");
    }
    else {
      state = -1;
    }

    // Runs on the worker thread for every outcome.
    finishConnect(state);
  }
}
