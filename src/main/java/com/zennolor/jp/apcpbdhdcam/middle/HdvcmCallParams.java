package com.zennolor.jp.apcpbdhdcam.middle;

/**
 * HdvcmCallParamsをバインドするためのネイティブ層へのインターフェース。
 */
public interface HdvcmCallParams
{
	/**
	 * コーデックのメディア暗号化方式を返す。
	 */
    public HdvcmCore.MediaEncryption getMediaEncryption();

	/**
	 * メディア（映像・音声）で使用される推定の合計帯域幅を取得する。
	 */
    public int getBandwidth();

    /**
	 * リモートから送られてくる映像の実質的なFPSを返す。
	 */
    public float getDownloadFps();

    /**
     * TerminatedNameを取得する。
     */
    public String getTerminatedName();

    //FlashのON/OFFを切り替える。
    public void enableFlash(boolean flash);

    //映像表示先のウィンドウを設定する
    public void setVideoWindow( Object wnd);

    //タム系コマンドを利用するために
    public void setTamCommand(HdvcmManager.CommandType type);

}
