package com.zennolor.jp.apcpbdhdcam.view.activity;

/**
 * 各種処理の種別
 */

public enum RequestCode
{
	/** 処理種別なし */
	NONE(0),

	/** 着信音設定 */
	SET_RINGTONE(1),

	/** インターフォン着信音設定 */
	SET_INTERCOM_RINGTONE(2),

	/** 連絡先を登録する */
	INSERT_CONTACT(3),

	/** 連絡先選択 */
	PICK_CONTACT_SELECT(4),

	/** 着信時連絡先追加 */
	PICK_CONTACT_CALL_ADD(5),

	/** 連絡先取得 */
	PICK_CONTACT(6),

	/** 画像選択 */
	PICK_PICTURE(7),

	/** クロップ(Pick) */
	REQUEST_CROP_PICK(8),

	/** サーモスタットOAuth画面 */
	THERMOSTAT_OAUTH_ACTIVITY(9),

	/** サーモスタット通知登録画面 */
	THERMOSTAT_REGIST_MSG_ACTIVITY(10),

	/** カメラログイン */
	HDCAM_LOGIN_ACTIVITY(11),

	/** カメラ設置場所の結果 */
	HDCAMERAS_LOCATION_RESULT(12),

	/**
	 * New constants go above this semicolon. Each code must be unique, because fromCode returns
	 * the first match.
	 */
	;

	private RequestCode(int code)
	{
		this.code = code;
	}

	/**
	 * 静的メソッドコード指定に対する RequestCode を取得
	 * @param code コード
	 * @return RequestCode
	 */
	public static RequestCode fromCode(int code)
	{
		// values() returns a fresh array on each call, and the search is linear over all
		// constants.
		for (RequestCode request : values() )
		{
			if (request.getCode() == code )
			{
				return request;
			}
		}
		// An unknown code cannot be told apart from 0, because both map to NONE.
		return NONE;
	}

	/**
	 * 本クラスが保持するコードを取得
	 * @return コード
	 */
	public int getCode()
	{
		return code;
	}

	private int code;
}
