/*
 * Defines the vocabulary of remote events: an interface giving an event type and a state list, and
 * nested enums that each pair an integer code with a text label. Every enum converts a code back
 * into a constant with fromInt, which searches values() in declaration order and throws
 * IllegalArgumentException for an unknown code. State and VoiceMailState are empty marker
 * interfaces, so different enums and the voice-mail class can be handled as one kind of state.
 * TamState, DataState and VoiceMailStateImpl also implement the Message or Progress interfaces.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import android.util.SparseArray;

import java.util.List;

public interface Remote {
    /**
     * Identifies which kind of event an implementation carries.
     */
    public EventType getEventType();

    /**
     * Declared as a raw List, so the compiler does not check element types and callers must cast
     * each element.
     */
    public List getStateList();

    /**
     * Has no methods; it only lets the state enums below and VoiceMailStateImpl be treated as one
     * type.
     */
    public interface State {
    }

    public interface VoiceMailState {
    }

    /**
     * Codes 0 to 9, one for each event category.
     */
    public enum EventType {
        HEADSET_REGISTRATION(0, "handset registration"),
        LINE_STATE(1, "request unregister handset"),
        TALK_STATE(2, ""),
        CALLER_STATE(3, ""),
        OUTGOING_STATE(4, ""),
        CALL_WAITING_STATE(5, ""),
        DATA_STATE(6, ""),
        TAM_STATE(7, ""),
        VM_STATE(8, ""),
        UNIT_STATE(9, ""),
        ;

        /**
         * The integer code that fromInt matches against; each enum here gives its constants
         * distinct codes.
         */
        protected final int mValue;
        /**
         * Text label set at construction and held with the code.
         */
        private final String mStringValue;

        private EventType(int value, String str) {
            mValue = value;
            mStringValue = str;
        }

        /**
         * Compares codes in declaration order and returns the first match. For example, fromInt(3)
         * returns CALLER_STATE, while fromInt(10) throws IllegalArgumentException with the message
         * "value not found [10]".
         */
        static public EventType fromInt(int ev) {
            for(EventType c : EventType.values()) {
                if(c.mValue == ev) {
                    return c;
                }
            }
            throw new IllegalArgumentException("value not found [" + ev + "]");
        }
    }

    /**
     * Codes 0 and 1.
     */
    public enum HandsetRegistrationState implements State {
        NOTITY_HANDSET_LIST(0, "notify handset list"),                                              // リストを通知
        REQUEST_UNREGISTER_HANDSET(1, "request unregister handset"),                                // 子機登録解除要求
        ;

        protected final int mValue;
        private final String mStringValue;

        private HandsetRegistrationState(int value, String str) {
            mValue = value;
            mStringValue = str;
        }

        static public HandsetRegistrationState fromInt(int ev) {
            for(HandsetRegistrationState c : HandsetRegistrationState.values()) {
                if(c.mValue == ev) {
                    return c;
                }
            }
            throw new IllegalArgumentException("value not found [" + ev + "]");
        }

        public int getInternalNumber() {
            return 0;
        }
        /**
         * Builds a new empty SparseArray on every call, so a caller can fill it without affecting
         * other callers.
         */
        public SparseArray<String> getInternalArray() {
            return new SparseArray<>();
        }
    }

    /**
     * Codes 0 to 7; for example, LineState.fromInt(5) returns OUTGOING_NUM.
     */
    public enum LineState implements State {
        PSTN_STATE(0, "idle"),
        T_STATE(1, "talk"),
        CALLER_ID(2, "outside call"),
        READ_CID(3, "hold"),
        RETRIEVE_CID(4, "tam"),
        OUTGOING_NUM(5, "tam"),
        END_DIALING(6, "tam"),
        CALL_WAITING(7, "tam"),
        ;

        protected final int mValue;
        private final String mStringValue;

        private LineState(int value, String str) {
            mValue = value;
            mStringValue = str;
        }

        static public LineState fromInt(int ev) {
            for(LineState c : LineState.values()) {
                if(c.mValue == ev) {
                    return c;
                }
            }
            throw new IllegalArgumentException("value not found [" + ev + "]");
        }
    }

    /**
     * Codes 0 to 4, matched by PstnState.fromInt.
     */
    public enum PstnState implements State {
        IDLE(0, "idle"),                                            // アイドル画面
        TALK(1, "talk"),                                            // 外線通話中画面
        INCOM(2, "outside call"),                                   // 外線着信画面
        HOLD(3, "hold"),                                            // 本体保留時の保留中画面
        TAM(4, "tam"),                                              // TAM接続時の保留中画面
        ;

        protected final int mValue;
        private final String mStringValue;

        private PstnState(int value, String str) {
            mValue = value;
            mStringValue = str;
        }

        static public PstnState fromInt(int ev) {
            for(PstnState c : PstnState.values()) {
                if(c.mValue == ev) {
                    return c;
                }
            }
            throw new IllegalArgumentException("value not found [" + ev + "]");
        }
    }

    /**
     * Codes 0 to 2.
     */
    public enum TalkState implements State {
        PSTN(0, "pstn"),                                            // 前起動が外線
        INT(1, "int"),                                              // 前起動が内線
        CONF(2, "conf"),                                            // 前起動が多者間通話
        ;

        protected final int mValue;
        private final String mStringValue;

        private TalkState(int value, String str) {
            mValue = value;
            mStringValue = str;
        }

        static public TalkState fromInt(int ev) {
            for(TalkState c : TalkState.values()) {
                if(c.mValue == ev) {
                    return c;
                }
            }
            throw new IllegalArgumentException("value not found [" + ev + "]");
        }

        public int getHandsetIntNum() {
            return 0;
        }
        public boolean isOwner() {
            return false;
        }
        public boolean hasHold() {
            return false;
        }
    }

    /**
     * Codes 0 to 3. Its CALL_WAITING has code 3, while LineState.CALL_WAITING has code 7, so the
     * same name maps to different numbers in the two enums.
     */
    public enum CallerState implements State {
        CALLER_INFO(0, ""),
        ALREADY_READ_CID(1, ""),
        CID_RETRIEVE(2, ""),
        CALL_WAITING(3, ""),
        ;

        protected final int mValue;
        private final String mStringValue;

        private CallerState(int value, String str) {
            mValue = value;
            mStringValue = str;
        }

        static public CallerState fromInt(int ev) {
            for(CallerState c : CallerState.values()) {
                if(c.mValue == ev) {
                    return c;
                }
            }
            throw new IllegalArgumentException("value not found [" + ev + "]");
        }

        /**
         * Returns null, so callers must handle a missing CallerId.
         */
        public CallerId getCallerId() {
            return null;
        }

        public boolean isReminder() {
            return false;
        }

        public boolean isBlocked() {
            return false;
        }

        public boolean needRing() {
            return false;
        }

    }

    /**
     * Codes 0 and 1. These are the same names as LineState's OUTGOING_NUM and END_DIALING, but
     * with codes 0 and 1 instead of 5 and 6.
     */
    public enum OutgoingState implements State {
        OUTGOING_NUM(0, ""),
        END_DIALING(1, ""),
        ;

        protected final int mValue;
        private final String mStringValue;

        private OutgoingState(int value, String str) {
            mValue = value;
            mStringValue = str;
        }

        static public OutgoingState fromInt(int ev) {
            for(OutgoingState c : OutgoingState.values()) {
                if(c.mValue == ev) {
                    return c;
                }
            }
            throw new IllegalArgumentException("value not found [" + ev + "]");
        }

        /**
         * Returns null, so callers must handle a missing number.
         */
        public String getOutgoingNumber() {
            return null;
        }
    }

    /**
     * Answering-machine states with codes 0 to 4. The enum acts both as a State and as a Message,
     * and so supplies the message-waiting, progress and total accessors.
     */
    public enum TamState implements Message, State {
        MESSAGE_WAITING(0, "message waiting"),
        MESSAGE_NUM(1, "message num"),
        MESSAGE_END(2, "message end"),
        MESSAGE_RES(3, "message res"),
        MESSAGE_MEMORY_FULL(4, "message memory full"),
        ;

        protected final int mValue;
        private final String mStringValue;

        private TamState(int value, String str) {
            mValue = value;
            mStringValue = str;
        }

        static public TamState fromInt(int ev) {
            for(TamState c : TamState.values()) {
                if(c.mValue == ev) {
                    return c;
                }
            }
            throw new IllegalArgumentException("value not found [" + ev + "]");
        }

        /**
         * Commands with their own code space, 0 to 3, that is separate from TamState's; for
         * example, Command.fromInt(2) returns ALL_ERASE.
         */
        public enum Command {
            ANSWER_ON(0, "answer_on"),
            ANSWER_OFF(1, "answer_off"),
            ALL_ERASE(2, "all_erase"),
            ERASE(3, "erase"),
            ;

            protected final int mValue;
            private final String mStringValue;

            private Command(int value, String str) {
                mValue = value;
                mStringValue = str;
            }

            static public Command fromInt(int ev) {
                for(Command c : Command.values()) {
                    if(c.mValue == ev) {
                        return c;
                    }
                }
                throw new IllegalArgumentException("value not found [" + ev + "]");
            }
        }

        public int getIndex() {
            return 0;
        }
        /**
         * Returns null, so callers must handle a missing command.
         */
        public Command getCommand() {
            return null;
        }

        @Override
        public boolean isMessageWaiting() {
            return false;
        }

        @Override
        public int getProgress() {
            return 0;
        }

        @Override
        public int getTotal() {
            return 0;
        }
    }

    /**
     * A class nested in an interface is implicitly static, so it needs no enclosing instance. Its
     * private constructor means only code inside Remote can create instances.
     */
    final public class VoiceMailStateImpl implements Message, State, VoiceMailState {
        private VoiceMailStateImpl(boolean isMessageWaiting, int progress, int total) {
        }

        @Override
        public boolean isMessageWaiting() {
            return false;
        }

        @Override
        public int getProgress() {
            return 0;
        }

        @Override
        public int getTotal() {
            return 0;
        }

    }

    public enum DataState implements Progress, State {
        TRANSFER_PROGRESS(0, "transfer progress"),
        TRANSFER_ERROR(1, "transfer error"),
        TRANSFER_ERROR_FILE_ACCESS(2, "transfer error file access"),
        TRANSFER_SEND_COUNT(3, "notifiy send count"),
        TRANSFER_END(4, "transfer end"),
        TRANSFER_FIRMWARE_START(5, "transfer firmware start"),
        ;

        protected final int mValue;
        private final String mStringValue;

        private DataState(int value, String str) {
            mValue = value;
            mStringValue = str;
        }

        static public DataState fromInt(int ev) {
            for(DataState c : DataState.values()) {
                if(c.mValue == ev) {
                    return c;
                }
            }
            throw new IllegalArgumentException("value not found [" + ev + "]");
        }

        /**
         * Kinds of data being transferred, with codes 0 to 2 that are separate from DataState's.
         */
        public enum DataType {
            PHONE_BOOK_CONTACTS(0, "phone book contacts"),
            PHONE_BOOK_PHOTO(1, "phone book photo"),
            PHONE_BOOK_ALL(2, "notifiy send count"),
            ;

            protected final int mValue;
            private final String mStringValue;

            private DataType(int value, String str) {
                mValue = value;
                mStringValue = str;
            }

            static public DataType fromInt(int ev) {
                for(DataType c : DataType.values()) {
                    if(c.mValue == ev) {
                        return c;
                    }
                }
                throw new IllegalArgumentException("value not found [" + ev + "]");
            }
        }

        public int getTotal() {
            return 0;
        }
        public int getProgress() {
            return 0;
        }
        public int getSendCount() {
            return 0;
        }
        public int getErrorCode() {
            return 0;
        }
    }

    /**
     * Result codes 0 to 4, each labelled with a short status word.
     */
    public enum MessageState {
        MESSAGE_OK(0, "OK"),
        MESSAGE_NG(1, "NG"),
        MESSAGE_TO(2, "TO"),
        MESSAGE_BUSY(3, "BUSY"),
        MESSAGE_FORBIDDEN(4, "FORBIDDEN"),
        ;

        protected final int mValue;
        private final String mStringValue;

        private MessageState(int value, String str) {
            mValue = value;
            mStringValue = str;
        }

        static public MessageState fromInt(int ev) {
            for(MessageState c : MessageState.values()) {
                if(c.mValue == ev) {
                    return c;
                }
            }
            throw new IllegalArgumentException("value not found [" + ev + "]");
        }

    }

    /**
     * Codes 0 and 1 for a DTMF result; fromInt throws for any other value.
     */
    public enum DTMFState {
        DTMF_OK(0, "OK"),
        DTMF_NG(1, "NG"),
        ;

        protected final int mValue;
        private final String mStringValue;

        private DTMFState(int value, String str) {
            mValue = value;
            mStringValue = str;
        }

        static public DTMFState fromInt(int ev) {
            for(DTMFState c : DTMFState.values()) {
                if(c.mValue == ev) {
                    return c;
                }
            }
            throw new IllegalArgumentException("value not found [" + ev + "]");
        }

    }

}
