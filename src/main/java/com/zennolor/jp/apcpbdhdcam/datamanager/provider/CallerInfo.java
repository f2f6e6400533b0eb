package com.zennolor.jp.apcpbdhdcam.datamanager.provider;

/**
 * 通話相手の情報
 */
public final class CallerInfo
{
    private CallerInfo()
    {
    }

    /**
     * 通話相手に一致した連絡先。personId は連絡先ID(0以下なら連絡先なし)。
     */
    public static class ContactInfo
    {
        public String name;
        public int phoneType;
        public String phoneLabel;
        public long personId;
        public String lookupKey;
        public String phoneNumber;
    }
}
