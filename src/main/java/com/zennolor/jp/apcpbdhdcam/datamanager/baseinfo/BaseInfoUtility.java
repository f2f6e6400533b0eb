package com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;

import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;

/**
 * clsName: BaseInfoUtility <br>
 * description: BaseInfoテーブルの取得・設定・カウント処理 <br>
 */
public class BaseInfoUtility {

	/**************************************************************************************************/
	/* Common */
	/**************************************************************************************************/
	/** DBアクセス統括メソッド定義(Update処理) <br>
	 * description: <br>
	 * 		メソッド概要: DBアクセス統括メソッド <br>
	 * @param values = 設定するデータのセット
	 * @param selection = 	実行するテーブル内処理の指定
	 * 						nullの場合はすべてのレコードに対して処理を行う
	 * 						文字列内に引数指定がある場合は、引数指定部分を"?"で指定する
	 * 						※テーブルから設定するデータのカラム名は正しく指定すること
	 * @param selectionArgs = 	引数指定
	 *							selection引数内に引数指定がある場合は、その引数科目順に格納する
	 *							※数、順番は正しく指定すること
	 * description end <br> */
	public static int updateRecords(ContentResolver contentResolver, ContentValues values, String selection, 
			String[] selectionArgs) {
		int updateCount = 0;
		// Returns the number of rows the provider reports as updated. A null selection updates
		// every row in the table.
		updateCount = contentResolver.update(
				BaseInfoTable.contentUri, 
				values, 
				selection, 
				selectionArgs);
		return updateCount;
	}

	/** DBアクセス統括メソッド定義(Query処理) <br>
	 * description: <br>
	 * 		メソッド概要: DBアクセス統括メソッド <br>
	 * @param projection = 取得するデータのカラム名
	 *						nullの場合はすべてのカラムを取得する
	 * @param selection = 	実行するテーブル内処理の指定
	 * 						nullの場合はすべてのレコードに対して処理を行う
	 * 						文字列内に引数指定がある場合は、引数指定部分を"?"で指定する
	 * 						※テーブルから設定するデータのカラム名は正しく指定すること
	 * @param selectionArgs = 	引数指定
	 *							selection引数内に引数指定がある場合は、その引数科目順に格納する
	 *							※数、順番は正しく指定すること
	 * description end <br> */
	public static Cursor queryRecords(ContentResolver contentResolver, String[] projection, String selection, 
			String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		// Returns whatever the resolver returns, which may be null. The caller owns the cursor and
		// must close it. A null projection returns all columns, and a null selection matches all
		// rows.
		cursor = contentResolver.query(
				BaseInfoTable.contentUri, 
				projection, 
				selection, 
				selectionArgs, 
				sortOrder);
		return cursor;
	}

	/**************************************************************************************************/
	/* Get data part */
	/**************************************************************************************************/
	/** BaseInfo取得インターフェイス <br>
	 * description: <br>
	 * 		メソッド概要: BaseInfo取得インターフェイス <br>
	 * @param ContentResolver = コンテントプロバイダの取得 <br>
	 * @param baseIndex = 設定を取得する枠Index <br>
	 * @return BaseInfo = 取得した設定内容（該当レコードが無い場合null） <br>
	 * 						(項目：
	 * 							BaseNum = 枠数値 <br>
	 * 							BaseName = 機種名称 <br>
	 * 							BaseType = 機種コード <br>
	 * 							BaseVersion = 機種のバージョン <br>
	 * 							IpAddress = IPアドレス <br>
	 * 							MacAddress = MACアドレス <br>
	 * 							OwnNum = 機器固有番号 <br>
	 * 							OwnName = 機器固有名称 <br>
	 * 						） <br>
	 * description end <br> */
	public static BaseInfo getBaseInfo(ContentResolver contentResolver, int baseIndex){

		BaseInfo baseInfo = null;

		// loadBaseInfo has already logged and closed the cursor before rethrowing. These handlers
		// wrap once more, so the type stays the same but the message carries nested toString text.
		try {
			// Passing null as the default makes getBaseInfo return null when no row matches or the
			// cursor is null.
			baseInfo = loadBaseInfo(contentResolver, baseIndex, baseInfo);

		} catch(NullPointerException e){
			/** ContentResolver or Cursor.getString() result is null. */
			throw new NullPointerException(e.toString());
		} catch(IllegalArgumentException e){
			/** Projection argument of query is null. */
			throw new IllegalArgumentException(e.toString());
		} catch(SQLiteException e){
			/** Column name of projection or selection is not exist. */
			throw new SQLiteException(e.toString());
		} catch(CursorIndexOutOfBoundsException e){
			/** Column name of projection or selection is not exist. */
			throw new CursorIndexOutOfBoundsException(e.toString());
		}
		return baseInfo;
	}

	/** Content Providerコマンド実行<br>
	 * description: <br>
	 * 		メソッド概要: Content Providerコマンド実行 <br>
	 * @param ContentResolver = コンテントプロバイダの取得 <br>
	 * @param BaseInfo = 該当レコードが無い場合に返す値 <br>
	 * @return BaseInfo = 取得したデータの内容 <br>
	 * description2: <br>
	 * 		補足1: コマンド実行（テーブル：BaseTable、項目：All、条件：Number=?、ソート：No） <br>
	 *			列順；[Number→1][Name→2][Type→3][Version→4][IpAddress→5][MacAddress→6][OwnNumber→7][OwnName→8]
	 * description2 end <br>
	 * description end <br> */
	public static BaseInfo loadBaseInfo(ContentResolver contentResolver, int baseIndex, BaseInfo baseInfo){
		/** Value setting */
		Cursor cursor = null;
		try {
			/** DBアクセス統括メソッドを利用し、処理実行 */
			cursor = queryRecords(
					contentResolver, 
					null, 
					"number=?", 
					new String[] { String.valueOf(baseIndex) }, 
					null);
			// A null cursor is logged as an error, and the default passed in is returned
			// unchanged.
			if(cursor != null){
				// The count is checked before moving, so an empty result leaves the passed-in
				// default untouched instead of reading from a missing row.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					baseInfo = new BaseInfo();
					// Column positions follow the table's full column order because the projection
					// is null, and column 0 is never read. Adding or reordering table columns
					// shifts all eight reads.
					baseInfo.type = cursor.getInt(1);
					baseInfo.name = cursor.getString(2);
					baseInfo.number = cursor.getString(3);
					baseInfo.version = cursor.getString(4);
					baseInfo.ipAddress = cursor.getString(5);
					baseInfo.macAddress = cursor.getString(6);
					baseInfo.ownExtension = cursor.getInt(7);
					baseInfo.ownName = cursor.getString(8);
					/** Log */
					DataManagerLogger.logInfo("BaseInfoUtility", "Index    [" + baseInfo.type + "]");
					DataManagerLogger.logInfo("BaseInfoUtility", "Name     [" + baseInfo.name + "]");
					DataManagerLogger.logInfo("BaseInfoUtility", "Type     [" + baseInfo.number + "]");
					DataManagerLogger.logInfo("BaseInfoUtility", "Version  [" + baseInfo.version + "]");
					DataManagerLogger.logInfo("BaseInfoUtility", "IP Addr  [" + baseInfo.ipAddress + "]");
					DataManagerLogger.logInfo("BaseInfoUtility", "MAC Addr [" + baseInfo.macAddress + "]");
					DataManagerLogger.logInfo("BaseInfoUtility", "Own Num  [" + baseInfo.ownExtension + "]");
					DataManagerLogger.logInfo("BaseInfoUtility", "Own Name [" + baseInfo.ownName + "]");

				}else{
					/** Cursor.getCount() result is 0. */
					/** [Warning]Warning Definition: This is warning condition. */
					DataManagerLogger.logWarning("BaseInfoUtility", "0102", "getBaseInfo", 
							new String[]{"baseIndex[" + baseIndex + "]"}, "Cursor.getCount result is 0.");
				}
				cursor.close();
			}else{
				/** Cursor is null. */
				/** [Error]Error Definition: This is error condition. */
				DataManagerLogger.logError("BaseInfoUtility", "0103", "getBaseInfo", 
						new String[]{"baseIndex[" + baseIndex + "]"}, "Cursor is null.");
			}
		} catch(NullPointerException e){
			/** ContentResolver or Cursor.getString() result is null. */
			if(cursor != null){
				// The close after the normal path is skipped when an exception leaves the try, so
				// each handler closes the cursor itself before rethrowing.
				cursor.close();
			}
			/** Error definition:[NullPointerException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "NullPointerException", "getBaseInfo", 
					new String[]{"baseIndex[" + baseIndex + "]"}, "ContentResolver or Cursor.getString result is null.");
			// This is rethrown as a new exception of the same type whose message is the original's
			// toString. The original is not attached as the cause, so its stack trace is not
			// carried forward.
			throw new NullPointerException(e.toString());
		} catch(IllegalArgumentException e){
			/** Projection argument of query is null. */
			if(cursor != null){
				cursor.close();
			}
			/** Error definition:[IllegalArgumentException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "IllegalArgumentException", "getBaseInfo", 
					new String[]{"baseIndex[" + baseIndex + "]"}, "Projection argument of query is null.");
			throw new IllegalArgumentException(e.toString());
		} catch(SQLiteException e){
			/** Column name of projection or selection is not exist. */
			if(cursor != null){
				cursor.close();
			}
			/** Error definition:[SQLiteException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "SQLiteException", "getBaseInfo", 
					new String[]{"baseIndex[" + baseIndex + "]"}, "Column name of projection or selection is not exist.");
			throw new SQLiteException(e.toString());
		} catch(CursorIndexOutOfBoundsException e){
			/** Column name of projection or selection is not exist. */
			if(cursor != null){
				cursor.close();
			}
			/** Error definition:[CursorIndexOutOfBoundsException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "CursorIndexOutOfBoundsException", "getBaseInfo", 
					new String[]{"baseIndex[" + baseIndex + "]"}, "Column name of projection or selection is not exist.");
			throw new CursorIndexOutOfBoundsException(e.toString());
		}
		return baseInfo;
	}

	/** Get Base Info List<br>
	 * description: <br>
	 * 		メソッド概要: Get Base Info List <br>
	 * @param ContentResolver = コンテントプロバイダの取得 <br>
	 * @return baseInfos	= 取得したBaseInfoオブジェクトの配列 <br>
	 *						　取得結果が無い場合は空の配列が返される <br>
	 * description2: <br>
	 * 		補足1：接続機器全ての機器リストを返す。 <br>
	 * description2 end <br>
	 * 		補足2：コマンド実行（テーブル：BaseTable、項目：All、条件：No、ソート：No）<br>
	 *			列順；［Number→1］［Name→2］［Type→3］　　　　　　　　　　　<br>
	 *			　　［Version→4］［IpAddress→5］［MacAddress→6］［OwnNumber→7］　<br>
	 *			　　［OwnName→8］ <br>
	 * description end <br> */
	public static BaseInfo[] getBaseInfoList(ContentResolver contentResolver){
		BaseInfo[] baseInfos			= null;
		BaseInfo baseInfo				= null;
		Cursor cursor					= null;
		int count						= 0;
		int i							= 0;
		/** All List */
		try{
			cursor = queryRecords(
					contentResolver, 
					null, 
					null, 
					null, 
					null);
			if(cursor != null){
				/** Get Count */
				count = cursor.getCount();
				// Both checks must pass before rows are read. This method never returns null
				// except by throwing: an empty result or a null cursor yields a zero-length array.
				if ((count > 0) && (cursor.moveToFirst() == true)) {
					/** Count setting */
					baseInfos = new BaseInfo[count];

					do{
						baseInfo = new BaseInfo();
						// These are the same positional reads as in loadBaseInfo and
						// getRegisteredBaseInfoList. All three copies must change together if the
						// column order changes.
						baseInfo.type = cursor.getInt(1);
						baseInfo.name = cursor.getString(2);
						baseInfo.number = cursor.getString(3);
						baseInfo.version = cursor.getString(4);
						baseInfo.ipAddress = cursor.getString(5);
						baseInfo.macAddress = cursor.getString(6);
						baseInfo.ownExtension = cursor.getInt(7);
						baseInfo.ownName = cursor.getString(8);
						/** Log */
						DataManagerLogger.logInfo("BaseInfoUtility", "Index    [" + baseInfo.type + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "Name     [" + baseInfo.name + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "Type     [" + baseInfo.number + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "Version  [" + baseInfo.version + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "IP Addr  [" + baseInfo.ipAddress + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "MAC Addr [" + baseInfo.macAddress + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "Own Num  [" + baseInfo.ownExtension + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "Own Name [" + baseInfo.ownName + "]");

						// i counts rows read, and the array was sized from getCount, so rows and
						// slots match one for one.
						baseInfos[i] = baseInfo;
						i ++;
					}while(cursor.moveToNext() == true);
				} else {
					baseInfos = new BaseInfo[0];
					/** Cursor.getCount() result is 0. */
					/** [Warning]Warning Definition: This is warning condition. */
					DataManagerLogger.logWarning("BaseInfoUtility", "0102", "getBaseInfoList", 
							null, "Cursor.getCount result is 0.");
				}
			}else{
				baseInfos = new BaseInfo[0];
				/** Cursor is null. */
				/** [Error]Error Definition: This is error condition. */
				DataManagerLogger.logError("BaseInfoUtility", "0103", "getBaseInfoList", 
						null, "Cursor is null.");
			}
		} catch(NullPointerException e){
			/** ContentResolver or Cursor.getString() result is null. */
			throw e;
		} catch(IllegalArgumentException e){
			/** Projection argument of query is null. */
			throw e;
		} catch(SQLiteException e){
			/** Column name of projection or selection is not exist. */
			throw e;
		} catch(CursorIndexOutOfBoundsException e){
			/** Column name of projection or selection is not exist. */
			throw e;
		} finally {
			// The finally block closes the cursor on every path, including the rethrows above,
			// which pass the same exception instance on unchanged.
			if(cursor != null){
				cursor.close();
			}
		}
		return baseInfos;
	}

	/** Get Registered Base Info List<br>
	 * description: <br>
	 * 		メソッド概要: Get Registered Base Info List <br>
	 * @param contentResolver = コンテントプロバイダの取得 <br>
	 * @param registered = 　登録済み（true）、登録無し（false） <br>
	 * @return baseInfos = 取得したBaseInfoオブジェクトの配列 <br>
	 *						　取得結果が無い場合は空の配列が返される <br>
	 * description2: <br>
	 * 		補足1：接続機器ステータスが登録済み（または登録無し）の機器リストを返す。 <br>
	 * description2 end <br>
	 * 		補足2：コマンド実行（テーブル：BaseTable、項目：All、条件：MacAddress、ソート：No）<br>
	 *			列順；［Number→1］［Name→2］［Type→3］　　　　　　　　　　　<br>
	 *			　　［Version→4］［IpAddress→5］［MacAddress→6］［OwnNumber→7］　<br>
	 *			　　［OwnName→8］ <br>
	 * description end <br> */
	public static BaseInfo[] getRegisteredBaseInfoList(ContentResolver contentResolver, boolean registered){
		BaseInfo[] baseInfos			= null;
		BaseInfo baseInfo				= null;
		Cursor cursor					= null;
		int count						= 0;
		String parameter				= null;
		int i							= 0;
		/** All List */

		try{
			// Both branches compare the MAC address against "" as well as NULL, to match the empty
			// string that clearAllBaseInfo writes.
			if(registered == true){
				/** 接続機器一覧取得用のMacAddress検索条件（IS NOT NULL） */
				if(parameter == null){
					parameter = "";
					// Binding "" to macaddress!=? drops rows cleared by clearAllBaseInfo, and IS
					// NOT NULL drops rows never set. The second test is needed because != alone
					// never matches a NULL value in SQL.
					cursor = queryRecords(
							contentResolver, 
							null, 
							"macaddress!=? AND macaddress IS NOT NULL", 
							new String[] { parameter }, 
							null );
				}else{
					cursor = queryRecords(
							contentResolver, 
							null, 
							"macaddress IS NOT NULL", 
							null, 
							null );
				}
			} else {
				/** 接続無し機器リスト一覧取得用のMacAddress検索条件（IS NULL） */
				if(parameter == null){
					parameter = "";
					// This is the inverse of the registered condition. Rows whose MAC address is
					// "" or NULL both come back, so cleared rows and never-set rows are listed
					// together as unregistered.
					cursor = queryRecords(
							contentResolver, 
							null, 
							"macaddress==? OR macaddress IS NULL", 
							new String[] { parameter }, 
							null);
				}else{
					cursor = queryRecords(
							contentResolver, 
							null, 
							"macaddress IS NULL", 
							null, 
							null);
				}
			}
			if(cursor != null){
				/** Get Count */
				count = cursor.getCount();
				if ((count > 0) && (cursor.moveToFirst() == true)) {
					/** Count setting */
					baseInfos = new BaseInfo[count];

					do{
						baseInfo = new BaseInfo();
						// These are the same positional reads as in loadBaseInfo and
						// getBaseInfoList, and depend on the same full-column order.
						baseInfo.type = cursor.getInt(1);
						baseInfo.name = cursor.getString(2);
						baseInfo.number = cursor.getString(3);
						baseInfo.version = cursor.getString(4);
						baseInfo.ipAddress = cursor.getString(5);
						baseInfo.macAddress = cursor.getString(6);
						baseInfo.ownExtension = cursor.getInt(7);
						baseInfo.ownName = cursor.getString(8);
						/** Log */
						DataManagerLogger.logInfo("BaseInfoUtility", "Index    [" + baseInfo.type + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "Name     [" + baseInfo.name + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "Type     [" + baseInfo.number + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "Version  [" + baseInfo.version + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "IP Addr  [" + baseInfo.ipAddress + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "MAC Addr [" + baseInfo.macAddress + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "Own Num  [" + baseInfo.ownExtension + "]");
						DataManagerLogger.logInfo("BaseInfoUtility", "Own Name [" + baseInfo.ownName + "]");

						baseInfos[i] = baseInfo;
						i ++;
					}while(cursor.moveToNext() == true);
				} else {
					baseInfos = new BaseInfo[0];
					/** Cursor.getCount() result is 0. */
					/** [Warning]Warning Definition: This is warning condition. */
					DataManagerLogger.logWarning("BaseInfoUtility", "0102", "getBaseInfoList", 
							new String[]{"registered[" + registered + "]"}, "Cursor.getCount result is 0.");
				}
			}else{
				baseInfos = new BaseInfo[0];
				/** Cursor is null. */
				/** [Error]Error Definition: This is error condition. */
				DataManagerLogger.logError("BaseInfoUtility", "0103", "getBaseInfoList", 
						new String[]{"registered[" + registered + "]"}, "Cursor is null.");
			}
		} catch(NullPointerException e){
			/** ContentResolver or Cursor.getString() result is null. */
			throw e;
		} catch(IllegalArgumentException e){
			/** Projection argument of query is null. */
			throw e;
		} catch(SQLiteException e){
			/** Column name of projection or selection is not exist. */
			throw e;
		} catch(CursorIndexOutOfBoundsException e){
			/** Column name of projection or selection is not exist. */
			throw e;
		} finally {
			// The cursor is closed on every path here as well, since the handlers above rethrow
			// without closing.
			if(cursor != null){
				cursor.close();
			}
		}
		return baseInfos;
	}

	/**************************************************************************************************/
	/* Set data part */
	/**************************************************************************************************/
	/** BaseInfo設定インターフェイス <br>
	 * description: <br>
	 * 		メソッド概要: BaseInfo設定インターフェイス <br>
	 * @param ContentResolver = コンテントプロバイダの取得 <br>
	 * @param baseIndex = 設定する枠Index <br>
	 * @param item = 設定値を格納した構造体 <br>
	 * @return 更新件数が1件の場合true、枠Indexが一致しない場合false <br>
	 * description2: <br>
	 * 		補足1: DBアクセス統括メソッドを利用し、機能実装を行います。
	 * description2 end <br>
	 * description end <br> */
	public static boolean setBaseInfo(ContentResolver contentResolver, int baseIndex, BaseInfo item){
		ContentValues values = new ContentValues();
		boolean ret = false;
		int count = 0;
		try {
			// The row is written only when baseIndex matches item.type; otherwise this returns
			// false and writes nothing. A null item also ends in the NullPointerException branch,
			// because item.type is read inside the try.
			if(baseIndex == item.type) {
				/** Set value */
				values.put("number", item.type);
				values.put("name", item.name);
				values.put("type", item.number);
				values.put("version", item.version);
				values.put("ipaddress", item.ipAddress);
				values.put("macaddress", item.macAddress);
				values.put("ownextensionnumber", item.ownExtension);
				values.put("ownname", item.ownName);
				/** DBアクセス統括メソッドを利用し、処理実行 */
				count = updateRecords(
						contentResolver, 
						values, 
						"number=?", 
						new String[] { String.valueOf(baseIndex) } );
				// Returns true only for exactly one updated row. Zero means no row has that
				// number. More than one still returns false, even though those rows were written.
				if(count == 1) {
					ret = true;
				}
			}
		} catch(NullPointerException e){
			/** ContentResolver is null. */
			/** Error definition:[NullPointerException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "NullPointerException", "setBaseInfo", 
					new String[]{"baseIndex[" + baseIndex + "]"}, "ContentResolver is null.");
			throw new NullPointerException(e.toString());
		} catch(IllegalArgumentException e){
			/** Projection argument of query is null. */
			/** Error definition:[IllegalArgumentException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "IllegalArgumentException", "setBaseInfo", 
					new String[]{"baseIndex[" + baseIndex + "]"}, "Projection argument of query is null.");
			throw new IllegalArgumentException(e.toString());
		} catch(SQLiteException e){
			/** Column name of projection or selection is not exist. */
			/** Error definition:[SQLiteException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "SQLiteException", "setBaseInfo", 
					new String[]{"baseIndex[" + baseIndex + "]"}, "Column name of projection or selection is not exist.");
			throw new SQLiteException(e.toString());
		}
		return ret;
	}

	/**************************************************************************************************/
	/* Count part */
	/**************************************************************************************************/
	/** 登録基本情報の枠番号取得インターフェイス <br>
	 * description: <br>
	 * 		メソッド概要: MACアドレスが登録済みのBaseInfoの枠番号を取得 <br>
	 * @param contentResolver = コンテントプロバイダの取得 <br>
	 * @return numbers = 枠番号の配列（該当無しの場合null） <br>
	 * description2: <br>
	 * 		補足1: DBアクセス統括メソッドを利用し、機能実装を行います。
	 * description2 end <br>
	 * description end <br> */
	public static int[] getBaseInfoNumbers(ContentResolver contentResolver){
		Cursor cursor = null;
		String selection = null;
		String parameter = "";
		int[] numbers = null;
		try {
			// With parameter "", the selection becomes "macaddress!=? AND macaddress IS NOT NULL"
			// bound to "". This selects the same rows as getRegisteredBaseInfoList(true), so the
			// numbers returned here agree with that list.
			String add_cond = "macaddress IS NOT NULL";
			/** 接続機器一覧取得条件 */
			if(parameter != null){
				selection = "macaddress!=? AND " + add_cond;
			}else{
				selection = add_cond;
			}
			/** DBアクセス統括メソッドを利用し、処理実行 */
			cursor = queryRecords(
					contentResolver,
					new String[] { "number" }, 
					selection,
					(parameter == null) ? null : new String[] { parameter },
					null);
			if(cursor != null){
				if(cursor.moveToFirst() == true){
					// The array is sized from getCount, so each row fills one slot. Unlike the
					// list getters, this method returns null rather than an empty array when no
					// row matches or the cursor is null.
					numbers = new int[cursor.getCount()];
					int i = 0;
					do{
						// Column 0 is number, the only column in this projection.
						numbers[i] = cursor.getInt(0);
						DataManagerLogger.logInfo("BaseInfoUtility", "Count    [" + numbers[i] + "]");
						i ++;
					}while(cursor.moveToNext() == true);
				}else{
					/** Cursor.getCount() result is 0. */
					DataManagerLogger.logError("BaseInfoUtility", "0102", "getBaseInfoCount", 
							null, "Cursor.getCount result is 0.");
				}
				// The cursor is closed here only on the normal path; the handlers below close it
				// when an exception is thrown.
				cursor.close();
			}else{
				/** Cursor is null. */
				/** [Error]Error Definition: This is error condition. */
				DataManagerLogger.logError("BaseInfoUtility", "0103", "getBaseInfoCount", 
						null, "Cursor is null.");
			}
		} catch(NullPointerException e){
			/** ContentResolver or Cursor.getString() result is null. */
			if(cursor != null){
				cursor.close();
			}
			/** Error definition:[NullPointerException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "NullPointerException", "getBaseInfoCount", 
					null, "ContentResolver or Cursor.getString result is null.");
			throw new NullPointerException(e.toString());
		} catch(IllegalArgumentException e){
			/** Projection argument of query is null. */
			if(cursor != null){
				cursor.close();
			}
			/** Error definition:[IllegalArgumentException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "IllegalArgumentException", "getBaseInfoCount", 
					null, "Projection argument of query is null.");
			throw new IllegalArgumentException(e.toString());
		} catch(SQLiteException e){
			/** Column name of projection or selection is not exist. */
			if(cursor != null){
				cursor.close();
			}
			/** Error definition:[SQLiteException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "SQLiteException", "getBaseInfoCount", 
					null, "Column name of projection or selection is not exist.");
			throw new SQLiteException(e.toString());
		} catch(CursorIndexOutOfBoundsException e){
			/** Column name of projection or selection is not exist. */
			if(cursor != null){
				cursor.close();
			}
			/** Error definition:[CursorIndexOutOfBoundsException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "CursorIndexOutOfBoundsException", "getBaseInfoCount", 
					null, "Column name of projection or selection is not exist.");
			throw new CursorIndexOutOfBoundsException(e.toString());
		}
		return numbers;
	}

	/** 登録基本情報数カウントインターフェイス <br>
	 * description: <br>
	 * 		メソッド概要: BaseInfo情報数カウントインターフェイス <br>
	 * @param contentResolver = コンテントプロバイダの取得 <br>
	 * @return count = MACアドレスが登録済みのBaseInfo数 <br>
	 * description2: <br>
	 * 		補足1: DBアクセス統括メソッドを利用し、機能実装を行います。
	 * description2 end <br>
	 * description end <br> */
	public static int getBaseInfoCount(ContentResolver contentResolver){
		Cursor cursor = null;
		String selection = null;
		String parameter = "";
		int count = 0;
		try {
			// This builds the same selection and binding as getBaseInfoNumbers, so the count
			// matches the length of that array and of the registered list.
			String add_cond = "macaddress IS NOT NULL";
			/** 接続機器一覧取得条件 */
			if(parameter != null){
				selection = "macaddress!=? AND " + add_cond;
			}else{
				selection = add_cond;
			}
			/** DBアクセス統括メソッドを利用し、処理実行 */
			cursor = queryRecords(
					contentResolver,
					new String[] { "COUNT(*)" }, 
					selection,
					(parameter == null) ? null : new String[] { parameter },
					null);
			if(cursor != null){
				if(cursor.moveToFirst() == true){
					// A COUNT(*) projection yields exactly one row, so column 0 holds the count.
					// If that row cannot be reached, the count stays 0.
					count = cursor.getInt(0);
					DataManagerLogger.logInfo("BaseInfoUtility", "Count    [" + count + "]");
				}else{
					/** Cursor.getCount() result is 0. */
					DataManagerLogger.logError("BaseInfoUtility", "0102", "getBaseInfoCount", 
							null, "Cursor.getCount result is 0.");
				}
				// The cursor is closed on the normal path only; the handlers below cover
				// exceptions.
				cursor.close();
			}else{
				/** Cursor is null. */
				/** [Error]Error Definition: This is error condition. */
				DataManagerLogger.logError("BaseInfoUtility", "0103", "getBaseInfoCount", 
						null, "Cursor is null.");
			}
		} catch(NullPointerException e){
			/** ContentResolver or Cursor.getString() result is null. */
			if(cursor != null){
				cursor.close();
			}
			/** Error definition:[NullPointerException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "NullPointerException", "getBaseInfoCount", 
					null, "ContentResolver or Cursor.getString result is null.");
			throw new NullPointerException(e.toString());
		} catch(IllegalArgumentException e){
			/** Projection argument of query is null. */
			if(cursor != null){
				cursor.close();
			}
			/** Error definition:[IllegalArgumentException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "IllegalArgumentException", "getBaseInfoCount", 
					null, "Projection argument of query is null.");
			throw new IllegalArgumentException(e.toString());
		} catch(SQLiteException e){
			/** Column name of projection or selection is not exist. */
			if(cursor != null){
				cursor.close();
			}
			/** Error definition:[SQLiteException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "SQLiteException", "getBaseInfoCount", 
					null, "Column name of projection or selection is not exist.");
			throw new SQLiteException(e.toString());
		} catch(CursorIndexOutOfBoundsException e){
			/** Column name of projection or selection is not exist. */
			if(cursor != null){
				cursor.close();
			}
			/** Error definition:[CursorIndexOutOfBoundsException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "CursorIndexOutOfBoundsException", "getBaseInfoCount", 
					null, "Column name of projection or selection is not exist.");
			throw new CursorIndexOutOfBoundsException(e.toString());
		}
		return count;
	}

	/** 接続機器情報クリア処理 <br>
	 * description: <br>
	 * 		メソッド概要: 接続機器情報クリア処理 <br>
	 * @param contentResolver = コンテントプロバイダの取得 <br>
	 * @return ret  = 実行結果（更新件数が36件の場合true）<br>
	 * description2: <br>
	 * 		補足1: テーブル全てのレコードを一括で更新する<br>
	 * description end <br> */
	public static boolean clearAllBaseInfo(ContentResolver contentResolver){
		ContentValues values = new ContentValues();
		int count = -1;
		boolean ret = false;
		try {
			/** Set value */
			values.put("name", "" );
			values.put("type", "" );
			values.put("version", "" );
			values.put("ipaddress", "" );
			// The MAC address is cleared to an empty string, not NULL. That is why every
			// registered-device query excludes both "" and NULL: a cleared row counts as
			// unregistered in getRegisteredBaseInfoList, getBaseInfoNumbers and getBaseInfoCount.
			values.put("macaddress", "" );
			// The own extension number is reset to 21, not to an empty value. The number column is
			// left out of the values, so every row keeps its number through a clear.
			values.put("ownextensionnumber", Long.valueOf(21L) );
			values.put("ownname", "" );

			/** DBアクセス統括メソッドを利用し、処理実行 */
			count = updateRecords(contentResolver, values, null, null );

			/** BaseInfoの更新枠数が36枠の場合　*/
			if (count == 36) {
				// Returns true only when exactly 36 rows were updated. The null selection touches
				// every row, so a table of any other size gives false even though all its rows
				// were cleared.
				ret = true;
			}

		} catch(NullPointerException e){
			/** ContentResolver is null. */
			/** Error definition:[NullPointerException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "NullPointerException", "clearAllBaseInfo", 
					null, "ContentResolver is null.");
			throw new NullPointerException(e.toString());
		} catch(IllegalArgumentException e){
			/** Projection argument of query is null. */
			/** Error definition:[IllegalArgumentException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "IllegalArgumentException", "clearAllBaseInfo", 
					null, "Projection argument of query is null.");
			throw new IllegalArgumentException(e.toString());
		} catch(SQLiteException e){
			/** Column name of projection or selection is not exist. */
			/** Error definition:[SQLiteException] This is error condition. */
			DataManagerLogger.logError("BaseInfoUtility", "SQLiteException", "clearAllBaseInfo", 
					null, "Column name of projection or selection is not exist.");
			throw new SQLiteException(e.toString());
		}
		return ret;
	}
}
