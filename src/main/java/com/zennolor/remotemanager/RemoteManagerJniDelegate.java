/*
 * Declares the callbacks that native code invokes on a Java delegate: session state changes, kick
 * responses and requests, certificate verification errors, relay start, stop and disconnect, and a
 * group of p2pmw callbacks that each receive one of the nested data holders. The holders are plain
 * classes with public fields and arrays preallocated at fixed lengths. The relay holders also
 * create their nested session entries up front, so every slot is non-null from construction. Their
 * toString methods build JSON-like summaries, with Converter turning zero-terminated byte fields
 * into UTF-8 text and key bytes into hex.
 */
package com.zennolor.remotemanager;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Jni interface
 * 
 * @brief WARNING!
 * Please DO NOT alter callback function name. It should match with native code.
 */
public interface RemoteManagerJniDelegate {

	/** @param sessionId Session Id */
	public void onReceiveChangeState(int sessionId, int state);
	
	/**
	 * @param sessionId Session Id
	 */
	public void onReceiveKickResponse(int sessionId, int result);
	
	/**
	 * Callback function.
	 * Handle Kick request notification.
	 * 
	 * @param info Kick request information
	 */
	public void onReceiveKickRequest(WssKickReqInfo info);
	
	/** Callback function.
	 *  Handle certificate verify error notification.
	 */
	public void onReceiveSSLError(String errStr);
	
	/**
	 * @param relayServerID  RelayServer ID(start from 0).
	 * @param relayServerNum RelayServer's Number 
	 * @param port           RelayServer Port.  
	 * Callback function
	 */
	public void onCallbackStartRelay(int relayServerID, int relayServerNum, int port);

	/**
	 * @param relayServerID  RelayServer ID(start from 0).
	 * @param relayServerNum RelayServer's Number 
	 * Callback function
	 */
	public void onCallbackStopRelay(int relayServerID, int relayServerNum);

	/**
	 * @param relayServerID  RelayServer ID(start from 0).
	 * @param relayServerNum RelayServer's Number 
	 * Callback function
	 */
	public void onCallbackDisconnectRelay(int relayServerID, int relayServerNum);

	
	public void p2pmwNotifyFinishCB(ST_P2PMM_NotifyFinish notifyFinish);
	public void p2pmwFinishReqCB(ST_P2PMM_FinishCfm finishCfm);

	public void p2pmwNotifyInitCB(ST_P2PMM_NotifyInitCfm initCfm);
	public void p2pmwConnectReqCB(ST_P2PMM_ConnectCfm connectCfm);
	public void p2pmwNetworkStatCB(ST_P2PMM_NetworkStatCfm networkStatCfm);

	/**
	 * Receives a holder that carries both a TCP and a UDP relay description, each paired with a
	 * byte flag saying whether it is present.
	 */
	public void p2pmwRelayRequiredCB(ST_P2PMM_RelayRequiredCfm relayRequiredCfm);

	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	// ST_P2PMM_NotifyFinish
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	static class ST_P2PMM_NotifyFinish {
		public int ulP2PSID;
		public int lP2PStatus;
		public short usNatStatus[] = new short[10];
	}
	
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	// ST_P2PMM_FinishCfm
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	static class ST_P2PMM_FinishCfm {
		public int ulP2PSID;
		public int lP2PStatus;
	}
	
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	// ST_P2PMM_NotifyInitCfm
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	static class ST_P2PMM_NotifyInitCfm {
		public int lP2PStatus;
		public int ulProtocolID;
		public int globalAddr;
		
	}
	

	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	// ST_P2PMM_NetworkStatCfm
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	static class ST_P2PMM_NetworkStatCfm {
		public byte ucUdpAvailable;

		@Override
		public String toString() {
			// Renders e.g. {"ucUdpAvailable":1}; since the field is a signed byte, a raw value
			// above 127 prints as a negative number.
			return String.format(Locale.ENGLISH,
					"{\"ucUdpAvailable\":%d}",
					ucUdpAvailable);
		}
	}
	
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	// ST_P2PMM_ConnectCfm
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	static class ST_P2PMM_ConnectCfm {
		public long ulP2PSID;
		public long lP2PStatus;
		public long addrRemote;
		public long addrVRemote;
		public int portRemote[] = new int[5];
		public long addrVLocal;
		public int  portLocal[] = new int[5]; // local port
		
	}
	
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	// ST_P2PMM_TcpRelaySessionInfo
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	static class ST_P2PMM_TcpRelaySessionInfo {
		public long ulPairingId;
		
		@Override
		public String toString() {
			// Prints the pairing id as at least eight uppercase hex digits, e.g. 26 becomes
			// "0000001A"; a larger long simply prints more digits.
			return String.format(Locale.ENGLISH,
					"{\"ulPairingId\":\"%08X\"}",
					ulPairingId);
					
		}
	}

	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	// ST_P2PMM_TcpRelayInfo
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	static class ST_P2PMM_TcpRelayInfo {
		public byte ucUrl[] = new byte[256];
		public byte ucRemoteKikiId[] = new byte[16];
		public byte ucSignedKikiId[] = new byte[400];
		public long ulSessionInfoNum;
		/**
		 * Three session slots exist, but only the first ulSessionInfoNum of them are printed by
		 * toString.
		 */
		public ST_P2PMM_TcpRelaySessionInfo stSessionInfo[] = new ST_P2PMM_TcpRelaySessionInfo[3];
		
		public ST_P2PMM_TcpRelayInfo() {
			// Filling every slot here means toString can call toString on any slot without a null
			// check.
			for (int i=0; i<stSessionInfo.length; i++) {
				stSessionInfo[i] = new ST_P2PMM_TcpRelaySessionInfo();
			}
		}
		
		public String getUrl()  {
			return Converter.byteFieldToString(ucUrl);
		}
		
		public String getRemoteKikiId() {
			return Converter.byteFieldToString(ucRemoteKikiId);
		}

		public String getSignedKikiId() {
			return Converter.byteFieldToString(ucSignedKikiId);
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(1024);

			// Only the first 13 characters of the signed id are printed, followed by "...", which
			// keeps the long 400-byte field out of the summary.
			sb.append(
					String.format(Locale.ENGLISH,
							"{\"ucUrl\":\"%s\",\"usRemoteKikiId\":\"%s\",\"usSignedKikiId\":\"%s\",\"ulSessionInfoNum\":%d,\"stSessionInfo\":[",
							getUrl(),			
							getRemoteKikiId(),
							getSignedKikiId().substring(0, 13)+"...",
							ulSessionInfoNum
					));
			
			// Entries are joined with commas and none follows the last one, so a count of 2 gives
			// "{...},{...}" and a count of 0 leaves an empty "[]".
			for (int i=0; i<ulSessionInfoNum; i++) {
				sb.append(stSessionInfo[i].toString());
				if (i != ulSessionInfoNum-1) {
					sb.append(",");
				}
			}

			sb.append("]}");

			return sb.toString();
		}
	}
	
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	// ST_P2PMM_UdpRelaySessionInfo
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	static class ST_P2PMM_UdpRelaySessionInfo {
		public long ulPairingId;
		/**
		 * The three 8-byte keys are printed in full as hex by toString through dumpByteField.
		 */
		public byte ucPntXorKeyA[] = new byte[8];
		public byte ucPntXorKeyB[] = new byte[8];
		public byte ucPntXorKeyD[] = new byte[8];
		
		public String getPntXorKeyA() {
			return Converter.dumpByteField(ucPntXorKeyA);
		}

		public String getPntXorKeyB() {
			return Converter.dumpByteField(ucPntXorKeyB);
		}
		
		public String getPntXorKeyD() {
			return Converter.dumpByteField(ucPntXorKeyD);
		}

		@Override
		public String toString() {
			return String.format(Locale.ENGLISH,
					"{\"ulPairingId\":\"%08X\",\"ucPntXorKeyA\":\"%s\",\"ucPntXorKeyB\":\"%s\",\"ucPntXorKeyD\":\"%s\"}",
					ulPairingId,
					getPntXorKeyA(),
					getPntXorKeyB(),
					getPntXorKeyD());
		}
	}

	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	// ST_P2PMM_UdpRelayInfo
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	static class ST_P2PMM_UdpRelayInfo {
		public byte ucIpAddress[] = new byte[16];
		public int usPort;
		public long ulSessionInfoNum;
		/**
		 * Two session slots, filled by the constructor below so every slot is non-null.
		 */
		public ST_P2PMM_UdpRelaySessionInfo stSessionInfo[] = new ST_P2PMM_UdpRelaySessionInfo[2];
		
		public ST_P2PMM_UdpRelayInfo() {
			for (int i=0; i<stSessionInfo.length; i++) {
				stSessionInfo[i] = new ST_P2PMM_UdpRelaySessionInfo();
			}
		}

		public String getIpAddress()  {
			return Converter.byteFieldToString(ucIpAddress);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(1024);

			sb.append(
					String.format(Locale.ENGLISH,
							"{\"ucIpAddress\":\"%s\",\"usPort\":%d,\"ulSessionInfoNum\":%d,\"stSessionInfo\":[",
							getIpAddress(),
							usPort,
							ulSessionInfoNum));

			// Same joining rule as the TCP holder: commas only between entries, empty brackets
			// when the count is 0.
			for (int i=0; i<ulSessionInfoNum; i++) {
				sb.append(stSessionInfo[i].toString());
				if (i != ulSessionInfoNum-1) {
					sb.append(",");
				}
			}
			
			sb.append("]}");

			return sb.toString();
		}
	}

	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	// ST_P2PMM_RelayRequiredCfm
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	static class ST_P2PMM_RelayRequiredCfm {
		public byte ucHasTcpRelayInfo;
		/**
		 * Both nested holders are created eagerly, so toString always prints both of them whatever
		 * the two flags say.
		 */
		public ST_P2PMM_TcpRelayInfo stTcpRelayInfo = new ST_P2PMM_TcpRelayInfo();
		public byte ucHasUdpRelayInfo;
		public ST_P2PMM_UdpRelayInfo stUdpRelayInfo = new ST_P2PMM_UdpRelayInfo();
		
		@Override
		public String toString() {
			// The flags print as signed numbers, and each nested holder contributes its own
			// JSON-like text unquoted, giving a nested object.
			return String.format(Locale.ENGLISH,
					"{\"ucHasTcpRelayInfo\":%d,\"ucHasUdpRelayInfo\":%d,\"stTcpRelayInfo\":%s,\"stUdpRelayInfo\":%s}",
					ucHasTcpRelayInfo,
					ucHasUdpRelayInfo,
					stTcpRelayInfo.toString(),
					stUdpRelayInfo.toString());
		}
	}
	
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	// Converter
	//:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	@Deprecated
	static class Converter {
	
		/**
		 * Writes two uppercase hex digits per byte with no separator, e.g. {0x0A, (byte)0xFF}
		 * gives "0AFF"; an empty array gives "".
		 */
		public static String dumpByteField(byte data[]) {
			StringBuilder sb = new StringBuilder(data.length*2);
			
			for (int i=0; i<data.length; i++) {
				sb.append(String.format("%02X", data[i]));
			}
			
			return sb.toString();
		}

		/** Decodes the bytes up to the first zero byte (or the whole array) as UTF-8. */
		public static String byteFieldToString(byte data[]) {
			// The length defaults to the whole array and is cut at the first zero byte, so {0x41,
			// 0x42, 0, 0x43} decodes as "AB" and a field with no zero decodes completely.
			int length = data.length;

			for (int i=0; i<data.length; i++) {
				if (data[i] == 0) {
					length = i;
					break;
				}
			}

			// Every Java platform must support UTF-8, so the empty-string fallback left by the
			// catch is not expected to be returned.
			String str = "";
			
			try {
				str = new String(data, 0, length, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			return str;
		}
	}
}
