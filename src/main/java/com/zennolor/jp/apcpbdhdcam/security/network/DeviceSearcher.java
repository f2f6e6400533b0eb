/*
 * Finds devices on the local network by sending a UDP probe and receiving the answers over TCP.
 * startSearch first starts a receive thread, which binds a ServerSocket on a random port, and
 * waits for that port. It then starts a send thread, which sends one datagram holding the message,
 * that port and a MAC string to the given IPv4 address or to the Wi-Fi broadcast address. Replying
 * devices connect and send comma-separated lines of IP, MAC, name and an optional type; each valid
 * line is passed to the SearchListener on the receive thread. tcpThread, udpThread and tcpPort are
 * shared between the caller and both workers: the receive loop runs only while it is still the
 * thread stored in tcpThread, and tcpPort is -1 when no socket is listening.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.util.InetAddressUtils;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class DeviceSearcher {

	// 検索結果通知用listener.
	public interface SearchListener {
		// エラー検知.
		void onSearchError();
		// 視聴機器発見.
		void onSearchDiscovered(String name, String ip, String macAddress, boolean lanTypeNet);
	}

	// Context(BroadcastAddress取得で使用).
	private Context context = null;

	// 検索用設定パラメータ(UDPプロトコル用).
	private String  ipAddress    = null;
	/**
	 * Target MAC for the probe; it is sent only if isValidMac accepts it.
	 */
	private String  macAddress   = null;
	/**
	 * UDP port the probe is sent to; startSearch rejects values of 0 or less.
	 */
	private int     destPort     = 0;
	/**
	 * Leading field of the probe payload; startSearch rejects null or empty text.
	 */
	private String  sendMessage  = null;

	// 検索設定パラメータ(TCPプロトコル用).
	private int     tcpPort = -1;

	// 検出スレッド.
	private Thread udpThread  = null;
	/**
	 * Receive thread; its loop keeps running only while this field refers to it, so setting the
	 * field to null or to another thread ends the loop after its current read.
	 */
	private Thread tcpThread  = null;
	private Thread stopThread = null; 
	
	/**
	 * Callbacks run on the thread that detects the event: discoveries on the receive thread,
	 * errors on the send thread, the receive thread or the caller of startSearch.
	 */
	private SearchListener  listener = null;
	
	// 入力値が MACアドレスのフォーマットであるかを検証する.
	private boolean  isValidMac(String mac) {
		// Accepts exactly six colon-separated groups of two hex digits, e.g. "0a:1B:22:33:44:55";
		// a dash-separated address splits into one group and fails.
		String[] unit = null;
		boolean iRc = false;
		int iValue = -1;
		if(null != mac) {
		 unit = mac.split(":");
		 if(6 == unit.length) {
			int ii = 0;
			iRc = true;
			// The loop stops at the first bad group.
			while((ii < unit.length) && (true == iRc)) {
				if(2 != unit[ii].length()) {
					iRc = false;
				} else {
					try {
						iValue = Integer.parseInt(unit[ii], 16);
					} catch(NumberFormatException e) {
						CameraLogger
								.logWarn("Invalid parameter : unit=" + unit[ii]);
						iRc = false;
						// Setting -1 here makes the range check below fail as well, so a failed
						// parse never reuses the value from the previous group.
						iValue = -1;
					}
					// Two-character groups that parse but are negative, such as "-1", are rejected
					// here.
					if((0 > iValue) || (255 < iValue) ) {
						iRc = false;
					}
				} // else of 2 != unit[ii].length()
				ii++;
			}
		 } // if(6 == unit.length)
		} // if(null != mac)
		return iRc;
	}
	
	private int randomPort() {
		// Math.random() is below 1, so floor(random*5001) is 0..5000 and the port falls in
		// 60000..65000 inclusive.
		return (60000 + (int)(Math.floor(Math.random()*(65001 - 60000))));
	}

	// ブロードキャストアドレスを取得する.
	private InetAddress getBroadcastAddress() throws UnknownHostException {
		// Throwing UnknownHostException lets the send thread treat a missing context like any
		// other failed broadcast lookup and stop.
		if (null == context) {
			throw new UnknownHostException("context is null");
		}
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		// The low byte is written to quads[0], so the int is read with its first octet in the
		// lowest byte.
		for (int k = 0; k < 4; k++) {
			quads[k] = (byte)((broadcast >> k * 8) & 0xFF);
		}
		return InetAddress.getByAddress(quads);
	}

	private void haltTcpReceiveThread() {
		// Runs on stopThread. It connects to the receive thread's own ServerSocket over loopback
		// and writes the stop text with no line end; closing the socket in finally ends the
		// stream, so the receiver's readLine returns that text.
		CameraLogger.logTrace("haltTcpReceiveThread() start");
		Socket socket = null;
		OutputStream stream = null;
		try {
			// ソケット作成(自身へ接続要求を行う).
			int port = tcpPort;
			// A tcpPort of -1 means the receive thread has not bound a port or has already
			// stopped, so there is nothing to wake.
			if(0 <= port) {
				socket = new Socket("127.0.0.1", port);
				// 送信ストリーム取得.
				stream = socket.getOutputStream();
				// パケット送信.
				for (int ii = 0; ii < "tcp thread end!".length(); ii++) {
					// write(int) sends the low byte of each char; the stop text is ASCII, so each
					// char becomes one byte.
					stream.write("tcp thread end!".charAt(ii));
				}
				stream.flush();
			}
		} catch (UnknownHostException e) {
			CameraLogger.logTrace("haltTcpReceiveThread()");
			CameraLogger.logErrorTrace(
					"\t Halt thread create socket UnknownException "
							+ e.getMessage());
		} catch (IOException e) {
			CameraLogger.logTrace("haltTcpReceiveThread()");
			CameraLogger.logErrorTrace("\t Halt thread create socket IOException "
					+ e.getMessage());
		} finally {
			if (null != socket) {
				try {
					socket.close();
				} catch (IOException e) {
					CameraLogger.logTrace("haltTcpReceiveThread()");
					CameraLogger.logErrorTrace("\t Halt thread close socket IOException "
							+ e.getMessage());
				}
			}
			if (null != stream) {
				try {
					stream.close();
				} catch (IOException e) {
					CameraLogger.logTrace("haltTcpReceiveThread()");
					CameraLogger.logErrorTrace("\t Halt thread close stream IOException"
							+ e.getMessage());
				}
			}
		}
		CameraLogger.logTrace("haltTcpReceiveThread() finish");
	}

	// リモート問い合わせ端末探索TCPメッセージ受信 スレッド処理.
	private void recvSearchTcpMessage() {
		// Runs on tcpThread.
		CameraLogger.logTrace("recvSearchTcpMessage() start");

		String recvStr[] = null;		// 受信メッセージ(TCP).
		String reseverdStr = null;	// 受信した機器名.
		boolean isLanTypeNet = false;

		// 現在のスレッド取得.
		Thread thisThred = Thread.currentThread();

		// スレッドが自身が生成したもの以外なら返る.
		if(thisThred != tcpThread) {
			// Reached when tcpThread was replaced or cleared before this thread began, so this
			// thread opens no socket.
			CameraLogger.logTrace("recvSearchTcpMessage()");
			CameraLogger.logErrorTrace("\t TCP receive thread call NG");
			return;
		}

		// 接続要求受け付け用Socketを作成する.
		ServerSocket serverSocket = null;
		// Tries up to 10 random ports; tcpPort is set only after a bind succeeds, and startSearch
		// polls that field.
		for (int i = 10, j; i != 0; i--) {
			// ポート番号を乱数で決める
			j = randomPort();
			try {
				serverSocket = new ServerSocket(j);
				tcpPort = j;
				break;
			} catch (IOException e) {
				CameraLogger.logTrace("recvSearchTcpMessage()");
				CameraLogger.logErrorTrace("\t TCP thread create socket IOException:(port:"
						+ j + ") " + e.getMessage());
			} catch (IllegalArgumentException e) {
				CameraLogger.logTrace("recvSearchTcpMessage()");
				CameraLogger.logErrorTrace("\t TCP thread create socket IllegalArgumentException:(port:"
						+ j + ") " + e.getMessage());
			}
		}
		// After 10 failed binds tcpThread is cleared, which makes the port wait in startSearch
		// return without sending a probe.
		if(null == serverSocket) {
			CameraLogger.logTrace("recvSearchTcpMessage()");
			CameraLogger.logErrorTrace("\t TCP thread Socket create NG");
			tcpThread = null;
			if(null != listener) {
				listener.onSearchError();
			}
		}
		Socket socket = null;
		BufferedReader reader = null;
		try {
			// 接続要求を待つ.
			for (; thisThred == tcpThread; ) {
				// Each pass handles one connection; the outer loop ends once tcpThread no longer
				// refers to this thread.
				CameraLogger.logTrace("recvSearchTcpMessage() Accept TCP message [port :" + tcpPort + "]");
				// accept blocks, which is why stopSearch has to connect to this port before the
				// thread can see that it should stop.
				socket = serverSocket.accept();
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				// Reads lines until the peer closes the connection or this thread is no longer
				// tcpThread.
				for (String data; null != (data = reader.readLine()) && (thisThred == tcpThread);) {
					// 終了用メッセージの場合は処理を抜ける.
					if(data.equals("tcp thread end!" ) == true) {
						// Clearing both tcpPort and tcpThread ends the outer loop and also ends
						// the wait loop in stopSearch, which polls these two fields.
						CameraLogger.logTrace("recvSearchTcpMessage() Stop TCP message: " + data);
						// 終了用処理.
						tcpPort = -1;
						// TCP受信Thread情報を初期化.
						tcpThread = null;
						break;
					}
					// String.split drops trailing empty fields, so "ip,mac,name," counts as three
					// fields and "ip,mac,," as two.
					recvStr = data.split(",");

					// Only ip,mac,name or ip,mac,name,type is accepted; any other line is skipped
					// and the connection stays open.
					if (3 > recvStr.length || 4 < recvStr.length) {
						CameraLogger.logTrace("recvSearchTcpMessage()");
						CameraLogger.logErrorTrace("\t Received failure TCP message: \""
								+ data + "\"");
						continue;
					}
					String strIp   = recvStr[0];
					String strMac  = recvStr[1];
					reseverdStr = recvStr[2];
					// Reset for each line so the type of an earlier line does not carry over.
					isLanTypeNet = false;
					if (3 == recvStr.length) {
						// NULL文字が含まれていたら削除する.
						String name = new String(recvStr[2]);
						byte[] nameByte = name.getBytes("UTF-8");
						if (nameByte.length >= 1) {
							// A zero as the last UTF-8 byte can only come from a trailing NUL
							// char, because no other char encodes to a zero byte; exactly one such
							// char is removed.
							if (nameByte[nameByte.length - 1] == 0) {
								name = name.substring(0, name.length() - 1);
							}
						}
						reseverdStr = name;
					} else {
						if (4 == recvStr.length) {
							// With four fields the name is kept as received, and only the type has
							// its trailing NUL removed.
							String type = new String(recvStr[3]);
							// NULL文字が含まれていたら削除する.
							byte[] nameByte = type.getBytes("UTF-8");
							if (nameByte.length >= 1) {
								if (nameByte[nameByte.length - 1] == 0) {
									type = type.substring(0, type.length() - 1);
								}
							}
							int val;
							try {
								val = Integer.parseInt(type);
								// Only a type of exactly 1 marks the device as LAN type, e.g. "1"
								// followed by NUL becomes "1" and gives true; other numbers, or
								// text that fails to parse, leave it false.
								isLanTypeNet = val == 1;
							} catch (NumberFormatException e) {
								CameraLogger.logTrace("recvSearchTcpMessage()");
								CameraLogger.logErrorTrace("\t TCP parseInt NumberFormatException " + e.getMessage());
							}
						}
					}

					InetAddress ipAddress = null;
					// The IP must be a dotted IPv4 literal and the MAC must pass isValidMac, so
					// getByName below parses a literal and does not look up a host name.
					if (!InetAddressUtils.isIPv4Address(strIp) || !isValidMac(strMac)) {
						CameraLogger.logTrace("recvSearchTcpMessage()");
						CameraLogger.logErrorTrace("\t Received failure TCP message: \""
								+ data + "\"");
						continue;
					} else {
						try {
							ipAddress = InetAddress.getByName(strIp);
						} catch(Exception e) {
							CameraLogger.logTrace("recvSearchTcpMessage()");
							CameraLogger.logErrorTrace("\t UDP thread InetAddress create NG:"
									+ "IP Address[" + strIp + "] "
									+ e.getMessage());
							ipAddress = null;
						}
					}
					if(null != ipAddress) {
						CameraLogger.logTrace("recvSearchTcpMessage() Collect TCP message: \"" + data + "\"");
						if(null != listener) {
							// Called on the receive thread once for each valid line, so a device
							// that sends several lines is reported several times.
							listener.onSearchDiscovered(reseverdStr, strIp, strMac, isLanTypeNet);
						}
					}
				}
			}
		} catch (IOException e) {
			CameraLogger.logTrace("recvSearchTcpMessage()");
			CameraLogger.logErrorTrace("\t TCP thread IOException " + e.getMessage());
		} finally {
			// Closing the reader also closes the socket's input stream and with it the socket; the
			// socket is closed directly only when no reader was created.
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					CameraLogger.logTrace("recvSearchTcpMessage()");
					CameraLogger.logErrorTrace("\t TCP BufferedReader close NG " + e.getMessage());
				}
			} else {
				if (null != socket) {
					try {
						socket.close();
					} catch (IOException e) {
						CameraLogger.logTrace("recvSearchTcpMessage()");
						CameraLogger.logErrorTrace("\t TCP thread socket close NG " + e.getMessage());
					}
				}
			}
			// Closing the server socket releases the random port.
			if (null != serverSocket) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					CameraLogger.logTrace("recvSearchTcpMessage()");
					CameraLogger.logErrorTrace("\t TCP thread server socket close NG " + e.getMessage());
				}
			}
		}
		CameraLogger.logTrace("recvSearchTcpMessage() finish");
	}

	// リモート問い合わせ端末探索UDPメッセージ送信 スレッド処理.
	private void sendSearchUdpMessage() {
		// Runs on udpThread, sends a single probe, and clears udpThread at the end so a later
		// startSearch can start a new one.
		CameraLogger.logTrace("sendSearchUdpMessage() start");

		String targetMac = null; // 返信先端末用MACアドレス.

		InetAddress destIP = null;

		// 当スレッドが初期スレッドかチェック(現状余計かも).
		Thread thisThred = Thread.currentThread();
		if (thisThred != udpThread) {
			CameraLogger.logTrace("sendSearchUdpMessage()");
			CameraLogger.logErrorTrace("\t UDP thread call NG");
			return;
		}

		// TCPポート番号チェック.
		int listenPort = tcpPort;
		// A negative port means the receive thread has no bound socket, so no probe is sent
		// because no reply could be received.
		if (0 > listenPort) {
			CameraLogger.logTrace("sendSearchUdpMessage()");
			CameraLogger.logErrorTrace("\t TCP port number NG :"
					+ listenPort);
			return;
		}
		// 送信先IPアドレスから送信先InetAddressオブジェクトを作成する.
		// 接続には、設定されたIPアドレスより、ブロードキャストアドレス
		// へ送信する.
		destIP = null;
		try {
			// The configured address is used only if it is an IPv4 literal; null, a host name or a
			// bad literal falls back to the broadcast address.
			if ((null != ipAddress)
					&& (InetAddressUtils.isIPv4Address(ipAddress))) {
				destIP = InetAddress.getByName(ipAddress);
			}
		} catch (Exception e) {
			CameraLogger.logTrace("sendSearchUdpMessage()");
			CameraLogger.logErrorTrace("\t UDP thread InetAddress create NG:"
					+ "IP Address[" + ipAddress + "] " + e.getMessage());
			destIP = null;
		}
		// WifiManagerからDhcpInfoを取ってきてBroadcastAddressを求める.
		if (null == destIP) {
			try {
				destIP = getBroadcastAddress();
				if (null != ipAddress) {
					CameraLogger.logTrace("sendSearchUdpMessage()"
							+ " IP Address was changed from \"" + ipAddress + "\" to \""
							 + destIP.getHostAddress() + "\"(Broadcast Address)");
				}
			} catch (UnknownHostException e) {
				CameraLogger.logTrace("sendSearchUdpMessage()");
				CameraLogger.logErrorTrace("\t UDP thread Broadcast Address create NG:"
						+ e.getMessage());
				return;
			}
		}

		// 送信するstring型のデータを作成.
		String sendData = sendMessage + "," + listenPort + ",";
		// The payload is sendMessage,listenPort,mac, e.g. "msg,61234,0a:1b:22:33:44:55", so the
		// device learns which TCP port is listening.
		if (true == isValidMac(macAddress)) {
			sendData += macAddress;
			targetMac = macAddress;
		} else {
			// A null or invalid MAC is replaced by the all-zero MAC string, and the replacement is
			// logged only when a MAC was given.
			String broadCastAddress = "00:00:00:00:00:00"; 
			sendData += broadCastAddress;
			targetMac = broadCastAddress;
			if (null != macAddress) {
				CameraLogger.logTrace("sendSearchUdpMessage()"
						+ " MAC Address was changed from \"" + macAddress + "\" to \""
						 + targetMac + "\"");
			}
		}

		DatagramSocket udpSocket = null;
		// 自身ポートを設定する.
		for (int i = 10, j; 0 != i; i--) {
			// ポート番号を乱数で決める.
			j = randomPort();
			// Up to 10 random local ports are tried, and broadcast is enabled so that sending to
			// the broadcast address is allowed.
			try {
				udpSocket = new DatagramSocket(j);
				udpSocket.setBroadcast(true);
				break;
			} catch (SocketException e) {
				CameraLogger.logTrace("sendSearchUdpMessage()");
				CameraLogger.logErrorTrace("\t UDP thread SocketException (port:"
						+ j + ") " + e.getMessage());
				if (null != udpSocket) {
					udpSocket.close();
					udpSocket = null;
				}
			}
		}
		// A failed bind reports onSearchError, while a failed broadcast lookup above only logs.
		if (null == udpSocket) {
			CameraLogger.logTrace("sendSearchUdpMessage()");
			CameraLogger.logErrorTrace("\t UDP thread  udpSocket create NG ");
			if(null != listener) {
				listener.onSearchError();
			}
			return;
		}
		// 送信パケット作成.
		try {
			byte[] messageByte = sendData.getBytes("UTF-8");
			DatagramPacket messagePacket = new DatagramPacket(
					messageByte, sendData.length(), destIP, destPort);
			// パケットの内容をUDPで送信.
			udpSocket.send(messagePacket);
			CameraLogger.logTrace("sendSearchUdpMessage() UDP message send:"
					+ sendData); 
		} catch (IOException e) {
			CameraLogger.logTrace("sendSearchUdpMessage()");
			CameraLogger.logErrorTrace("\t UDP message send NG :"
					+ e.getMessage());
			CameraLogger.logErrorTrace("\t   IP Address:"
					+ destIP.getHostAddress());
			CameraLogger.logErrorTrace("\t   Message   :" + sendData);
		}

		// 終了.
		udpSocket.close();
		// UDPスレッド情報をクリア.
		udpThread = null;
		CameraLogger.logTrace("sendSearchUdpMessage() finish");
    }

	public synchronized void stopSearch() {
		// Synchronized with startSearch. It can block for about 10 s (1000 × 10 ms) while waiting
		// for the receive thread to clear tcpPort and tcpThread; an interrupt ends the wait early.
		CameraLogger.logTrace("stopSearch() start");
		// UDPスレッド停止(現状だと何も割り当てない.
		if (null != udpThread) {
			// Only the field is cleared; a send thread that is already running still finishes its
			// single send.
			udpThread = null;
		}
		// 受信用TCPスレッドの終了処理.
		CameraLogger.logTrace("stopSearch() 1");
		// The stop line is sent from a separate thread, and the loop below then waits for the
		// receive thread to react to it.
		if (null != tcpThread) {
			// 終了用スレッド作っちゃいます.
			stopThread = new Thread(new Runnable() {
				@Override
				public void run() {
					haltTcpReceiveThread();
				}
			});
			// スレッドスタート.
			try {
				stopThread.start();
			} catch (IllegalThreadStateException e) {
				CameraLogger.logTrace("stopSearch()");
				CameraLogger.logErrorTrace("\t Stop search  IllegalThreadStateException"
							+ e.getMessage());
			}
		}
		// スレッドがnullになるの待っちゃいます. 10msec*1000回まで.
		int forTime = 0;
		CameraLogger.logTrace("stopSearch() 2");
		for (; forTime < 1000
				&& (tcpPort >= 0 || null != tcpThread); forTime++) {
				try {
					TimeUnit.MILLISECONDS.sleep(10);
				} catch (InterruptedException e) {
					CameraLogger.logTrace("stopSearch()");
					CameraLogger.logErrorTrace("\t Stop search  InterruptedException" + e.getMessage());
					break;
				}
		}
		CameraLogger.logTrace("stopSearch() finish");
	}

	public synchronized void startSearch(Context context, int destPort,
			String sendMessage, String ipAddress, String macAddress) {
		// Stops any previous search, stores and checks the parameters, starts the receive thread,
		// waits for its port and then starts the send thread; the caller is blocked during these
		// waits.
		CameraLogger.logTrace("startSearch() start");

		// A receive thread that has not yet bound a port is dropped here, so stopSearch neither
		// sends a stop line nor waits for one.
		if (null != tcpThread && tcpPort < 0) {
			tcpThread = null;
		}

		// 検索スレッドが食い込んで来ないようにここで停止する
		stopSearch();
		this.context = context;
		this.destPort = destPort;
		this.sendMessage = sendMessage;
		this.ipAddress = ipAddress;
		this.macAddress = macAddress;
		CameraLogger.logTrace("startSearch() 0");
		// 検出アプリへ接続する為のポート番号,宛先MACアドレス,宛先ポート番号,送信するデータの妥当性チェック.
		if (0 >= this.destPort) {
			// The parameters are stored before they are checked, so a rejected call still replaces
			// the previous ones.
			CameraLogger.logTrace("startSearch()");
			CameraLogger.logErrorTrace("\t arg error : destPort="
					+ this.destPort);
			if(null != listener) {
				listener.onSearchError();
			}
			return;
		}
		// サーチするワード、文字列がヌル文字ではないか確認する.
		if (TextUtils.isEmpty(this.sendMessage)) {
			CameraLogger.logTrace("startSearch()");
			CameraLogger.logErrorTrace("\t arg error : sendMessage="
					+ this.sendMessage);
			if(null != listener) {
				listener.onSearchError();
			}
			return;
		}
		// 初期探索スレッドが生成されているという事は、既に実行中なので、
		// リクエストを無視する.
		CameraLogger.logTrace("startSearch() 1");
		if (null == tcpThread) {
			// 初期探索スレッド作成.
			tcpThread = new Thread(new Runnable() {
				@Override
				public void run() {
					recvSearchTcpMessage();
				}
			});
			// スレッドスタート.
			try {
				// If tcpThread was already set, no new receive thread is created and the existing
				// port is reused.
				tcpThread.start();
			} catch (IllegalThreadStateException e) {
				CameraLogger.logTrace("startSearch()");
				CameraLogger.logErrorTrace("\t Start search(recv)  IllegalThreadStateException"
							+ e.getMessage());
				tcpThread = null;
				return;
			}
		}
		// ここでTCP受信ポートを取得する
		int forTime = 0;
		CameraLogger.logTrace("startSearch() 2");
		// Polls every 10 ms for up to 500 tries (about 5 s) for a bound port; if the receive
		// thread clears tcpThread after failing to bind, the method returns without a probe. On
		// timeout the send thread still starts and then stops at its own port check.
		for (; forTime < 500 && tcpPort <= 0; forTime++) {
			if (null != tcpThread) {
				try {
					TimeUnit.MILLISECONDS.sleep(10);
				} catch (InterruptedException e) {
					CameraLogger.logTrace("startSearch()");
					CameraLogger.logErrorTrace("\t InterruptedException" + e.getMessage());
					break;
				}
			} else {
				return;
			}
		}
		
		// UDP送信を行う.
		CameraLogger.logTrace("startBaseSearch() 3");
		// A send thread still recorded in udpThread is not replaced, so no second probe starts
		// while one is pending.
		if (null == udpThread) {
			udpThread = new Thread(new Runnable() {
				@Override
				public void run() {
					sendSearchUdpMessage();
				}
			});
			try {
				udpThread.start();
			} catch (IllegalThreadStateException e) {
				CameraLogger.logTrace("startSearch()");
				CameraLogger.logErrorTrace("\t Start search(send)  IllegalThreadStateException"
							+ e.getMessage());
				udpThread = null;
			}
		}
		CameraLogger.logTrace("startSearch() finish");
	}

	/**
	 * Set this before startSearch so its errors and results are delivered; a null listener
	 * disables all callbacks.
	 */
	public void setListener(SearchListener listener) {
		this.listener = listener;
	}
}
