/*
 * Declares the Java side of a native call object and the enums that turn native integer or string
 * codes into Java values. State, MediastreamState and CancelReason each map an int through fromInt
 * by scanning values(). State and MediastreamState throw on an unknown code, while CancelReason
 * falls back to NON. LineType is matched by its string instead of by an int.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

/**
 * HdvcmCallをバインドするためのJava側コンテキスト。
 */
public interface HdvcmCall
{
	/**
	 * 通話状態一覧。
	 * </p>通話状態の変化を監視する場合に使用する。
	 */
	public static enum State
	{
		/**
		 * These ints are the native state codes. fromInt matches on them, not on the ordinal, so a
		 * new constant needs its own unique code.
		 */
		IDLE( 0, "Idle"),
		INCOMING_RECEIVED( 1, "IncomingReceived"),
		OUTGOING_INIT( 2, "OutgoingInit"),
		OUTGOING_PROGRESS( 3, "OutgoingProgress"),
		OUTGOING_RINGING ( 4, "OutgoingRinging"),
		OUTGOING_EARLY_MEDIA( 5, "OutgoingEarlyMedia"),
		CONNECTED( 6, "Connected"),
		STREAMS_RUNNING( 7, "StreamsRunning"),
		PAUSING( 8, "Pausing"),
		PAUSED( 9, "Paused"),
		RESUMING( 10, "Resuming"),
		REFERED( 11, "Refered"),
		ERROR( 12, "Error"),
		CALL_END( 13, "CallEnd"),
		PAUSED_BY_REMOTE( 14, "PausedByRemote"),
		CALL_UPDATED_BY_REMOTE( 15, "CallUpdatedByRemote"),
		CALL_INCOMING_EARLY_MEDIA( 16, "CallIncomingEarlyMedia"),
		CALL_UPDATED( 17, "CallUpdated"),
		CALL_RELEASED( 18, "CallReleased"),
		CALL_INFO_COMPLETE(19, "CallInfoComplete");

		private final int mValue;
		private final String mStringValue;

		private State(int value, String str)
        {
            mValue = value;
            mStringValue = str;
        }

        /**
         * Linear search over the 20 constants: for example, 7 returns STREAMS_RUNNING and 20
         * throws IllegalArgumentException.
         */
        public static State fromInt(int value)
        {
        	for (State state : State.values())
        	{
        		if (state.mValue == value)
        		{
        			return state;
        		}
        	}
        	throw new IllegalArgumentException("state not found [" + value + "]");
        }
	}

	/**
     * 通話状態取得。
     */
    public HdvcmCall.State getState();
    public enum MediastreamState
    {
        MIC_OPEN_ERROR(0, "Mic open error"),
        CAMERA_OPEN_ERROR(1, "Camera open error");

        protected final int mValue;
        private final String mStringValue;

        private MediastreamState(int value, String str)
        {
            mValue = value;
            mStringValue = str;
        }

        /**
         * Same lookup as State.fromInt: 0 gives MIC_OPEN_ERROR, 1 gives CAMERA_OPEN_ERROR, and any
         * other code throws.
         */
        static public MediastreamState fromInt(int value)
        {
        	for (MediastreamState state : MediastreamState.values())
        	{
        		if (state.mValue == value)
        		{
        			return state;
        		}
        	}
        	throw new IllegalArgumentException("value not found [" + value + "]");
        }
    }

    public HdvcmCall.CancelReason getCancelReason();


    /**
     * Has no fromInt. The getString text is the value exchanged with native code in
     * HdvcmCallImpl's setLineType and getLineType.
     */
    public static enum LineType
    {
    	RING(0, "ring"),
    	NO_RING(1, "no-ring"),
		INTERCOM(2, "Intercom"),
    	START_HOLD_ALARM(3, "StartHoldAlarm");

    	public final int mValue;
    	public final String mStringValue;

    	private LineType(int value, String str)
    	{
    		mValue = value;
    		mStringValue = str;
    	}

    	/**
    	 * Returns the text that HdvcmCallImpl.getLineType compares; every constant's text is
    	 * non-empty.
    	 */
    	public String getString()
    	{
    		return mStringValue;
    	}
    }

    public HdvcmCall.LineType getLineType();

    public void setLineType(HdvcmCall.LineType type);

	public static enum CancelReason
	{
        /**
         * Codes are matched exactly by fromInt. NON doubles as the fallback, so an unknown native
         * code cannot be told apart from none.
         */
        NON(35534, "none"),
		CALL_BLOCK(35530, "call block"),
        STOP_HOLD_ALERM(35531, "stop hold alerm"),
		RESTRICT(35532, "restrict"),
		HOLD(35533, "hold"),
		BUSY(35142, "busy");

		protected final int mValue;
		private final String mStringValue;

        private CancelReason(int value, final String str)
        {
            mValue = value;
            mStringValue = str;
        }

        /**
         * Never throws: for example, 35530 gives CALL_BLOCK and 1 gives NON.
         */
        static public CancelReason fromInt(int value)
        {
        	for (CancelReason cr : CancelReason.values())
        	{
        		if (cr.mValue == value)
        		{
        			return cr;
        		}
        	}
        	return NON;
        }
	}

    /**
     * カメラが有効になっているかを返す。
     */
    public boolean cameraEnabled();

    /**
     * カメラを有効または無効に設定する。
     * <p>trueを設定すると、カメラがオンとなる。
     */
    public void enableCamera(boolean b);

    /**
     * 有効な通話パラメータを複製して返す。
     */
    public HdvcmCallParams getCurrentParamsCopy();

    /**
     * 着信/発信の方向を返す。
     */
    public CallDirection getDirection();

    /**
     * リモートアドレスを取得する。無い場合はnull。
     */
    public HdvcmAddress getRemoteAddress();

    /**
     * エコーキャンセルを有効または無効にする。
     * <p>trueを設定すると、エコーキャンセルが有効になる。
     */
    public void enableEchoCancellation(boolean bEnable);

    /**
     * 通話の経過時間を取得する。
     */
    public int getDuration();

     /**
     * オーディオモードを設定する。
     *
     * @param bAudioMode オーディオモード
     */
    public void setAudioMode(boolean bAudioMode);

}
