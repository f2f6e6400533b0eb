/*
 * Checks whether a UDP round trip to a remote host works by sending a payload and waiting for any
 * reply, on a worker thread. startConnect copies the addresses and payload into fields, sets the
 * result to connecting and starts a thread whose run binds a socket, connects it to the remote
 * address, then repeats send and receive with growing timeouts. The result field is shared between
 * the caller and the worker; endConnect clears the thread reference, which lets startConnect run
 * again, and reports the final result to the listener. Static helpers convert between byte arrays
 * and hex or colon-separated text.
 */
package com.zennolor.remotemanager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Remote Manager UDP Checker
 *
 */
public class RemoteManagerUdpChecker implements Runnable {
	/**
	 * [RemoteManagerUdpChecker] Callback function definition.<br>
	 * <br>
	 * Get connect result</br>
	 * @param result			Connect result(See below)</br>
	 * 			{@link RemoteManagerUdpChecker#RESULT_TIMEOUT}</br>
	 *  		{@link RemoteManagerUdpChecker#RESULT_OK}</br>
	 *          {@link RemoteManagerUdpChecker#RESULT_NETWORK_ERROR}</br>
	 */
	public interface UdpCheckerListener {
		void onUdpCheckerResult(int result);
	}

	/** udpチェック 接続の結果が指定されていない値 */
	public static final int RESULT_NONE = 0;
	/** udpチェック 接続中 */
	public static final int RESULT_CONNECTING = 1;
	/** udpチェック 接続完了（正常） */
	public static final int RESULT_OK = 2;
	/** udpチェック 通信失敗エラー */
	public static final int RESULT_NETWORK_ERROR = -1;
	/** udpチェック タイムアウトエラー */
	public static final int RESULT_TIMEOUT = -2;

	/** Receive timeouts in milliseconds per attempt; 0 ends the attempts with a timeout. */
	private final int mTimeoutTable[] = new int[] {
			500,
			750,
			1000,
			2000,
			0
	};

	private Thread mSendThread = null;
	private String mLocalAddress = null;
	private String mRemoteAddress = null;
	private int mRemotePort = 0;
	private byte[] mSendData = null;
	private UdpCheckerListener mCallback = null;

	private int mResult = RESULT_NONE;

	//--------------------------------------------------------------------------
	// Create
	//--------------------------------------------------------------------------

	public static DatagramSocket createUdpSocket(String addressLocal) {
		String errorMsg = null;
		DatagramSocket socket = null;

		try {
			// Port 0 lets the system choose a free local port.
			InetSocketAddress socketAddress = new InetSocketAddress(addressLocal, 0);
			// The socket is created unbound so that address reuse can be enabled before bind,
			// which only has effect when set first.
			socket = new DatagramSocket(null);

			socket.setReuseAddress(true);
			socket.bind(socketAddress);

			return socket;
		} catch (SocketException e) {
			errorMsg = e.toString();
		} catch (IllegalArgumentException e) {
			errorMsg = e.toString();
		}

		// Either exception lands here; the message is logged and null tells the caller that no
		// socket exists.
		Logging.log(3, errorMsg);

		if (socket != null) {
			socket.close();
		}

		return null;
	}

	//--------------------------------------------------------------------------
	// Flow
	//--------------------------------------------------------------------------
	public int getResult() {
		return mResult;
	}

	public void initResult() {
		mResult = RESULT_NONE;
	}

	public boolean isConnecting() {
		return getResult() == RESULT_CONNECTING;
	}

	public boolean isSuccess() {
		return getResult() == RESULT_OK;
	}

	private void endConnect(int result) {
		Logging.log(3, "[UDP] endConnect result=" + result);

		// Clearing the thread reference is what lets a later startConnect call start a new check;
		// the listener is then called on the worker thread.
		mSendThread = null;

		if (mCallback != null) {
			mCallback.onUdpCheckerResult(result);
		}
	}

	@Override
	public void run() {
		Logging.log(3, "[UDP] start");

		//----------------------------------------------------------------------
		// create
		//----------------------------------------------------------------------

		Logging.log(3, "[UDP] create");
		DatagramSocket socket = createUdpSocket(mLocalAddress);

		if (socket == null) {
			mResult = RESULT_NETWORK_ERROR;
			endConnect(mResult);
			return;
		}

		//----------------------------------------------------------------------
		// local
		//----------------------------------------------------------------------
		InetAddress socketLocalAddress = socket.getLocalAddress();
		int socketLocalPort = socket.getLocalPort();

		Logging.log(3, "[UDP] addressLocal=" + (socketLocalAddress != null ? socketLocalAddress.getHostAddress() : "null"));
		Logging.log(3, "[UDP] portLocal=" + socketLocalPort);

		//----------------------------------------------------------------------
		// connect
		//----------------------------------------------------------------------
		Logging.log(3, "[UDP] connect");

		try {
			// A connected datagram socket sends packets that carry no address to this remote
			// endpoint, which the send below relies on.
			socket.connect(new InetSocketAddress(mRemoteAddress, mRemotePort));

			InetAddress socketServerAddress = socket.getInetAddress();
			int socketServerPort = socket.getPort();

			Logging.log(3, "[UDP] addressServer=" + socketServerAddress.getHostAddress());
			Logging.log(3, "[UDP] portServer=" + socketServerPort);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mResult = RESULT_NETWORK_ERROR;
		} catch (SocketException e) {
			e.printStackTrace();
			mResult = RESULT_NETWORK_ERROR;
		}

		//----------------------------------------------------------------------
		// request and reply
		//----------------------------------------------------------------------
		int loopCount = mTimeoutTable.length;
		// If connect failed the loop is skipped entirely, so the socket is closed and the network
		// error reported straight away.
		if (RESULT_NETWORK_ERROR == mResult) {
			loopCount = 0;
		}

		for (int i=0; i<loopCount; i++) {
			int timeout = mTimeoutTable[i];

			// The table ends with 0, so after four receive timeouts (500, 750, 1000 and 2000 ms,
			// up to 4250 ms in total) the result becomes a timeout.
			if (timeout <= 0) {
				mResult = RESULT_TIMEOUT;
				break;
			}

			try {
				socket.setSoTimeout(timeout);

				//--------------------------------------------------------------
				// send
				//--------------------------------------------------------------
				Logging.log(3, "[UDP] send");

				// The payload is sent again on every attempt, so a lost request or reply is
				// retried with the next, longer timeout.
				DatagramPacket sendPacket = new DatagramPacket(mSendData, mSendData.length);
				byte[] sendBuff = sendPacket.getData();
				int sendLength = sendPacket.getLength();
				String sendDstr = byteArray2String(sendBuff);

				Logging.log(3, "[UDP] ==========");
				Logging.log(3, "[UDP] length=" + sendLength);
				Logging.log(3, "[UDP] dstr=" + sendDstr);
				Logging.log(3, "[UDP] ==========");

				socket.send(sendPacket);
			} catch (SocketException e) {
				e.printStackTrace();
				mResult = RESULT_NETWORK_ERROR;
				break;
			} catch (IOException e) {
				e.printStackTrace();
				mResult = RESULT_NETWORK_ERROR;
				break;
			}

			//------------------------------------------------------------------
			// receive
			//------------------------------------------------------------------

			Logging.log(3, "[UDP] recieve");
			// Replies longer than 256 bytes are truncated to this buffer, and the reported length
			// is then 256.
			byte receiveBuff[] = new byte[256];
			Arrays.fill(receiveBuff, (byte)0x00);

			DatagramPacket recievePacket = new DatagramPacket(receiveBuff, receiveBuff.length);

			try {
				int count = (i+1);
				Logging.log(3, "[UDP] receive count " + count);
				socket.receive(recievePacket);

				InetAddress receiveSenderAddress = recievePacket.getAddress();
				int receiveSenderPort = recievePacket.getPort();

				byte receiveBytes[] = recievePacket.getData();
				int receiveLength = recievePacket.getLength();
				String receiveDstr = byteArray2String(receiveBytes, receiveLength);

				// The echo comparison is only logged: any datagram that arrives counts as success,
				// whether or not it matches the payload.
				boolean valid = Arrays.equals(mSendData, Arrays.copyOf(receiveBytes, receiveLength));

				Logging.log(3, "[UDP] ==========");
				Logging.log(3, "[UDP] sender=" + (receiveSenderAddress != null ? receiveSenderAddress.getHostAddress() : "null"));
				Logging.log(3, "[UDP] port=" + receiveSenderPort);
				Logging.log(3, "[UDP] length=" + receiveLength);
				Logging.log(3, "[UDP] dstr=" + receiveDstr);
				Logging.log(3, "[UDP] valid=" + valid);
				Logging.log(3, "[UDP] ==========");

				mResult = RESULT_OK;
				break;
			} catch (SocketTimeoutException e) {
				// A timeout is not an error: the loop moves on to the next table entry.
				Logging.log(4, "[UDP] SocketTimeoutException");
			} catch (IOException e) {
				e.printStackTrace();
				mResult = RESULT_NETWORK_ERROR;
				break;
			}
		}// end of for

		//----------------------------------------------------------------------
		// disconnect
		//----------------------------------------------------------------------
		socket.close();

		// The result is reported once per run, after the socket is closed, whichever branch ended
		// the loop.
		endConnect(mResult);

		Logging.log(3, "[UDP] End");
	}

	/**
	 * Constructor
	 * @param callback Connection completion notification
	 */
	public RemoteManagerUdpChecker(UdpCheckerListener callback) {
		mCallback = callback;
	}

	/**
	 * check UDP connection
	 * @param addressLocal      Local Address
	 * @param addressRemote
	 * @param portRemote
	 * @param sendData
	 * @return true: success false: failed
	 */
	public boolean startConnect(String addressLocal, String addressRemote, int portRemote, byte[] sendData) {
		// Only one check runs at a time; a call made while the worker is still active is refused
		// with false.
		if (mSendThread != null) {
			return false;
		}

		Logging.log(3, "[UDP] startConnect addressLocal=" + addressLocal + " addressRemote=" + addressRemote + " portRemote=" + portRemote);

		// Null addresses become empty strings and a null payload becomes an empty array, and the
		// payload is copied so later changes by the caller do not reach the thread.
		mLocalAddress = (addressLocal != null ? addressLocal : "");
		mRemoteAddress = (addressRemote != null ? addressRemote : "");
		mRemotePort = portRemote;
		mSendData = (sendData != null ? Arrays.copyOf(sendData, sendData.length) : new byte[0]);

		mResult = RESULT_CONNECTING;

		mSendThread = new Thread(this);
		mSendThread.start();

		return true;
	}

	//--------------------------------------------------------------------------
	// Converter
	//--------------------------------------------------------------------------

	public static String byteArray2String(byte data[]) {
		// A null array is passed with size 0 and turns into an empty string in the overload below.
		return byteArray2String(data, (data != null ? data.length : 0));
	}

	/**
	 * byte、配列より16進数 文字列を返却する．
	 * @param data バイト配列
	 * @param dataSize 変換対象の配列サイズ
	 * @return 16進数 文字列

	 */
	public static String byteArray2String(byte data[], int dataSize) {
		if (data == null) {
			return "";
		}

		StringBuffer sbuf = new StringBuffer();
		for (byte b : data) {
			// Character.forDigit produces lowercase digits, so byte 0xAB becomes "ab", unlike
			// dumpByteField's uppercase output.
			sbuf.append(Character.forDigit((b >> 4) & 0xf, 16));
			sbuf.append(Character.forDigit(b & 0xf, 16));
			// The counter stops the loop after dataSize bytes, so only the received part of a
			// larger buffer is printed.
			dataSize--;
			if (dataSize <= 0) {
				break;
			}
		}

		return sbuf.toString();
	}
	
	/**
	 * MacAddressをbyte配列にして返却する
	 * 
	 * @param strData １６進数の文字列を想定. "11:22:33:44:55:66"のようなデータを期待することになる 
	 */
	public static byte[] macAddress2ByteArray(String strData) {
		if (strData == null) {
			return new byte[0];
		}

		String[] splitData = strData.split(":");
		byte[] byteArray = new byte[splitData.length];
		
		try {
			for (int i=0; i<byteArray.length; i++) {
				// Each colon-separated part is parsed as hex and narrowed to a byte, e.g. "11:ff"
				// gives {0x11, (byte)0xFF}; if a part is not hex the exception is printed and that
				// byte and all later ones stay 0.
				byteArray[i] = Integer.valueOf(splitData[i], 16).byteValue();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return byteArray;
	}
	
	/**
	 * 16進数 文字列をbyte配列にして返却する
	 * 
	 * @param strData 変換対象の16進数 文字列
	 * @return byte配列
	 */
	public static byte[] hexString2ByteArray(String strData) {
		if (strData == null) {
			return new byte[0];
		}
		
		if (strData.length()%2 != 0) {
			// A leading zero is added to odd-length text, so "abc" is read as "0abc" and gives
			// {0x0A, (byte)0xBC}.
			strData = "0" + strData;
		}
		
		byte[] byteArray = new byte[strData.length()/2];
		
		try {
			for (int i=0; i<byteArray.length; i++) {
				int tmpStart = i*2;
				// On a pair that is not hex the exception is printed and the bytes from there on
				// are left as 0, but the full-length array is still returned.
				byteArray[i] = Integer.valueOf(strData.substring(tmpStart, tmpStart+2), 16).byteValue();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return byteArray;
	}
}
