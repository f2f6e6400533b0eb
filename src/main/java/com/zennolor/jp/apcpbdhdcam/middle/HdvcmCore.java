package com.zennolor.jp.apcpbdhdcam.middle;

import java.util.List;

/**
 * Core call, stream and registration API. The factory's createHdvcmCore returns an HdvcmCoreImpl
 * as this type.
 */
public interface HdvcmCore {

    /**
     * NAT traversal result. NA (-1) is the starting value. NA's code does not match its ordinal
     * (2), so map codes only through fromInt, never by ordinal.
     */
    public enum NatState {
        /** Traversal success.(WifiP2P successful in case of Wifi direct.) */
        TRAVERSAL_OK(0, "TraversalOk"),
        /** Traversal failed.(pure Wifi connection only) */
        TRAVERSAL_FAILURE(1, "TraversalFailure"),
        /** Not applicable.(initial value.) */
        NA(-1, "NA");

        private final int mValue;
        private final String mStringValue;

        private NatState(int value, String stringValue) {
            mValue = value;
            mStringValue = stringValue;
        }

        /**
         * Linear scan over values(). Only 0, 1 and -1 map. Any other code, such as 2, throws
         * IllegalArgumentException rather than returning null.
         */
        public static NatState fromInt(int value) {
            for (NatState state : NatState.values()) {
                if (state.mValue == value) {
                    return state;
                }
            }
            // The message carries the rejected code, e.g. "state not found [2]".
            throw new IllegalArgumentException("state not found [" + value + "]");
        }

        /**
         * Returns the label, not the constant name: TRAVERSAL_OK prints "TraversalOk", so
         * valueOf(toString()) does not round-trip.
         */
        @Override
        public String toString() {
            return mStringValue;
        }
    }

    void setMediaEncryption(MediaEncryption menc);

    void setBandwidth(int bw);

    void setFramerate(int value);

    void setVideoStreamParam(String codec, String werCapability, int framerateCapability, int bitrateCapability, int width, int height, int framerate, int bitrate);

    void setVideoStreamSessionParam(int width, int height, int framerate, int bitrate);

    void resetVideoCrypt();

    boolean setVideoCrypt(long ssrc, byte[] localKey, byte[] remoteKey, byte[] cypherSuite);

    void resetAudioCrypt();
    boolean setAudioCrypt(long ssrc, byte[] localKey, byte[] remoteKey, byte[] cypherSuite);

    boolean startAudioVpq(int crypto, String address, int port, byte flag);

    void cancelAudioVpq();

    boolean startVideoVpq(int crypto, String address, int port, byte flag);

    void cancelVideoVpq();

    HdvcmCallParams createDefaultCallParameters();

    void streamControl(int state);

    void setViewInfo(int index, float x, float y, float w, float h, boolean nocrop);
    void getCurrentViewInfo(int index, float[] value);
    List<HdvcmCall> getCurrentCalls();

    void initVideoPacketLossRate(int kbps);
    float getVideoPacketLossRate();

    /**
     * Message kinds. Every constant carries the code 0.
     */
    enum MessageType {
        /** Handset registration start */
        REGISTRATION_HANDSET_START(0, "registration handset start"),
        /** Transfer phonebook start */
        TRANSFER_PHONEBOOK_START(0, "transfer phonebook start"),
        /** Transfer phonebook contacts end */
        TRANSFER_PHONEBOOK_CONTACTS_END(0, "transfer phonebook contacts end"),
        /** Transfer phonebook photos end */
        TRANSFER_PHONEBOOK_PHOTOS_END(0, "transfer phonebook photos end"),
        /** Transfer phonebook cancel */
        TRANSFER_PHONEBOOK_CANCEL(0, "transfer phonebook cancel");

        protected final int mValue;
        private final String mStringValue;
        MessageType(int value, String stringValue) {
            mValue = value;
            mStringValue = stringValue;
        }
        /**
         * Since all codes are 0, fromInt(0) returns the first declared constant,
         * REGISTRATION_HANDSET_START. Any other code throws IllegalArgumentException.
         */
        public static MessageType fromInt(int value) {
            for(MessageType state : MessageType.values()){
                if(state.mValue == value){
                    return state;
                }
            };
            throw new IllegalArgumentException("MessageType not found [" + value +  "]");
        }
        public static void setHandsetInfo(HandsetInfo info) {}
        public static HandsetInfo getHandsetInfo() {
            return new HandsetInfo("", "");
        }
        public void setPhoneBookInfo(PhoneBookInfo info) {}
        public static PhoneBookInfo getPhoneBookInfo() {
            return new PhoneBookInfo(null, false, false);
        }
    }

    /**
     * Registration states whose codes 0 to 8 follow declaration order. toInt and fromInt are
     * inverses, e.g. REGISTRATION_OK.toInt() is 3 and fromInt(3) gives REGISTRATION_OK.
     */
    public enum RegistrationState {
        /** Initial state for registrations.*/
        REGISTRATION_NONE(0, "RegistrationNone"),
        /** Registration is initialized.*/
        REGISTRATION_INITIALIZED(1, "RegistrationInitialized"),
        /** Registration is in progress.*/
        REGISTRATION_PROGRESS(2, "RegistrationProgress"),
        /** Registration is successful.*/
        REGISTRATION_OK(3, "RegistrationOk"),
        /** Unregistration succeeded.*/
        REGISTRATION_CLEARED(4, "RegistrationCleared"),
        /** Registration failed.*/
        REGISTRATION_FAILED(5, "RegistrationFailed"),
        /** Registration timeout. */
        REGISTRATION_TO(6, "RegistrationTimeouted"),
        /** Registration forbidden. */
        REGISTRATION_FORBIDDEN(7, "RegistrationForbidden"),
        /** Registration long retry. */
        REGISTRATION_LONG_RETRY(8, "RegistrationLongRetry");

        private final int mValue;
        private final String mStringValue;
        RegistrationState(int value, String stringValue) {
            mValue = value;
            mStringValue = stringValue;
        }
        /**
         * Codes outside 0..8, such as -1 or 9, throw IllegalArgumentException.
         */
        public static RegistrationState fromInt(int value) {
            for(RegistrationState state : RegistrationState.values()){
                if(state.mValue == value){
                    return state;
                }
            };
            throw new IllegalArgumentException("state not found [" + value +  "]");
        }
        /**
         * Prints the label, not the constant name: REGISTRATION_TO gives "RegistrationTimeouted".
         */
        @Override
        public String toString() {
            return mStringValue;
        }
        public int toInt() {
            return mValue;
        }

    }

    boolean IsMediaStreamActive(int type);


    public void setLocalMacAddress(String address);
    void iterate();

    void destroy();

    /**
     * Sets local IP.
     * @param ip the ip address.
     */
    public void setLocalAddress(String ip);

    /**
     * Change the current presence status.
     * @param status
     */
    public void setUserStatus(UserStatus status);

    /**
     * Return true if MIC mute.
     */
    public boolean isMicMuted();

    /**
     * Mute or unmute mic
     * @param onoff
     */
    public void muteMic(boolean onoff);

    /**
     * Gets the first call ever created. This call is the first in the {@link #getCalls()} list.
     * @return {@link HdvcmCall} assumed to be the first call initiated
     *
     * Note: useful combined with accept call.
     *
     */
    public HdvcmCall getCurrentCall();

    /**
     * Returns number of call.
     * @return the number of call.
     */
    public int getCallsNb();

    /**
     * Gets call list.
     * @return An list of {@link HdvcmCall} which first element is the oldest call. caller should not remove call from that list
     */
    public List getCalls();

    /**
     * Update call session.
     * @param call
     * @param params
     */
    public int updateCall(HdvcmCall call, HdvcmCallParams params);

    /**
     * Accept call .
     * @param call
     */
    public void acceptCall(HdvcmCall call);

    /**
     * Creates a {@link HdvcmAddress} from a string.
     *
     * @param uri An address string to interpret
     * @return The corresponding {@link HdvcmAddress} or throw an exception if uri failed to be parsed.
     * @throws HdvcmCoreException
     */
    public HdvcmAddress interpretUrl(String uri) throws HdvcmCoreException;

    /**
     * allow to Initiate an outgoing call.
     * @param address {@link HdvcmAddress} where to send the call.
     * @param params initiate call parameters (see {@link #createDefaultCallParameters()})
     * @param subject
     * @return {@link HdvcmCall} object.
     * @throws HdvcmCoreException
     */
    public HdvcmCall inviteAddressWithParams(HdvcmAddress address, HdvcmCallParams params, String subject) throws HdvcmCoreException;

    /**
     * Is in call.
     * @return true if in a call and false otherwise
     */
    public boolean isIncall();

    /** Terminate the given {@link HdvcmCall} */
    public void terminateCall(HdvcmCall call);

    /** Terminate all the call */
    public void terminateAllCalls();

    /**
     * See {@link #addProxyConfig(HdvcmProxyConfig) } and {@link HdvcmCoreFactory#createProxyConfig(String, String, String, boolean)}.
     *
     * @param proxyCfg the HdvcmProxyConfig.
     */
    public void setDefaultProxyConfig(HdvcmProxyConfig proxyCfg);
    public HdvcmProxyConfig getDefaultProxyConfig();

    /** Resets the default proxy configuration */
    public void clearProxyConfigs();

    /**
     * Adds proxy config to the core.
     *
     * @param proxyCfg the HdvcmProxyConfig to add.
     * @throws HdvcmCoreException
     */
    public void addProxyConfig(HdvcmProxyConfig proxyCfg) throws HdvcmCoreException;

    /**
     *  Adds auth info to the core.
     * @param info the HdvcmAuthInfo to add.
     * @see HdvcmCoreFactory#createAuthInfo(String, String)
     */
    public void addAuthInfo(HdvcmAuthInfo info) throws HdvcmCoreException;
    /** Removes all auth info from the core */
    public void clearAuthInfos();

    /** Sets the given payload type enabled. */
    public void enablePayloadType(PayloadType pt, boolean enable) throws HdvcmCoreException;

    public PayloadType findPayloadType(String mime, int rate);

    public int getMaxCalls();
    public void setMaxCalls(int max);

    void UpdateVolumeConfig();
    boolean isMyself(String callId);
    void Notify2WayTalk();
    void NotifyPushTalk();
    void NotifyStartPlayNewFile();

    //---  VCM --->>
    /**
     * register video window
     */
    void setPreviewWindow(Object o, Object h);
    void setVideoWindow(Object o);

    // Enable / disable audio
    boolean setAudioControl(int sw, int mode);

    // Start Stream
    boolean StartStream(int type, Object address, Object port);
    boolean StartMp4Stream(int type, Object address, String filepath, int width, int height, int mode, boolean audio);

    // Stop stream
    boolean StopStream(int type);

    // Get stream play start time position
    int getStreamPlayStartTimePos();
    // Get a head offset of stream file(sec)
    int getStreamPlayPos();
    // Get current packet file(ts) time (Unix time)
    int getStreamPlayCurrentTimePos();

    void setMicVolume(double vol);

    void setStreamInfo(int type, int x1, int x2, String o1, int y, int w, int h, int rate, int quality, int samplerate, int x3, int x4, int x5, /* for commplete */int x6, int x7);

    void setTemporaryGainAttenuation(/* 0:audio 2:video*/ int streamId, /* 0 - -128 */int gain, /* must 0 */int duration);

    // SRTP用
    void setSrtpInfo(int streamId, int cryptSuite, boolean mediaEncryption, long ssrc, byte[] localKey, int localKeySize, byte[] remoteKey, int remoteKeySize, long remoteRoc);

    // SIP MESSAGE
    void sendMessage(String msg);

    // H.264 streaming
    boolean sendStartAudioStream(int streamId);
    boolean sendStopAudioStream(int streamId);
    public int sendInfo(HdvcmCall call, String encodeStr);
    // <<--- VCM

    /**
     * bit    : 0-7bit  = voice
     *          8-26bit = not use
     *   27    : push talk              (0:can not use 1:can use)
     *   28    : audio streaming        (0:can not use 1:can use)
     *   29    : video streaming        (0:can not use 1:can use)
     *   30    : 2way call / callee     (0:can not use 1:can use)
     *   31    : 2way call / caller     (0:can not use 1:can use)
     */
    public int GetAudioVoiceSwitchStatus();
    public void initSip();

    public boolean isReceivedValidPacket(int streamId);

    public void InitVideoDecodeSuccessRate();
    public int GetVideoDecodeSuccessRate();
    public int GetVideoDecodeSuccessCount();

    /**
     * Only NONE exists, so fromInt accepts 0 and throws IllegalArgumentException for any other
     * code.
     */
    public enum MediaEncryption {

        NONE(0, "None");


        protected final int mValue;
        private final String mStringValue;
        /**
         * Each enum constant is a single shared instance, so a value stored in key is seen by
         * every holder of that constant in the process.
         */
        public String key;

        MediaEncryption(int value, String stringValue) {
            mValue = value;
            mStringValue = stringValue;
        }
        public static MediaEncryption fromInt(int value) {
            for(MediaEncryption state : MediaEncryption.values()){
                if(state.mValue == value){
                    return state;
                }
            };
            throw new IllegalArgumentException("MediaEncryption not found [" + value +  "]");
        }
    }
}
