/*
 * Mirrors log messages to logcat under one fixed tag and, when file output is enabled, appends
 * timestamped lines to one shared file. openLogFile must run before any line reaches disk; until
 * then writeFile only reports an error to logcat. log drops messages below a static minimum level,
 * then writes to logcat and, if setFileOutput(true) was called, to a buffered stream. logSplit
 * cuts long text into 1000-character pieces and passes each through log. Stream access is
 * serialized on mLockObject, and sync and closeLogFile push buffered bytes out to the file.
 */
package com.zennolor.remotemanager;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Locale;

public class Logging {

	////////////
	// 定数
	////////////
	private static final String TAG = "_rmtmngLogging_";
	public static final int INFO  = android.util.Log.INFO;
	public static final int DEBUG = android.util.Log.DEBUG;
	public static final int ERROR = android.util.Log.ERROR;
	public static final int WARN  = android.util.Log.WARN;
	public static final int VERBOSE = android.util.Log.VERBOSE;

	////////////
	// メンバ変数
	////////////
	private static BufferedOutputStream	mOut;
	private static FileOutputStream		mOutputFile;
	/**
	 * Messages below this level are dropped; Android orders VERBOSE < DEBUG < INFO < WARN < ERROR,
	 * so the default DEBUG drops only VERBOSE.
	 */
	private static int					mOutputLevel = Log.DEBUG;
	/**
	 * Gates file writes separately from whether a stream is open; true with no open file makes
	 * each logged message emit a logcat error instead.
	 */
	private static boolean				mWritable = false;
	private static final Object			mLockObject = new Object();		// オープン、クローズ時の排他制御用オブジェクト
	
	// ログファイルのクローズ
	public static void closeLogFile() {
		synchronized(mLockObject) {
			// Does nothing when no file is open, so a second call has no effect.
			if ( null != mOut ) {
				// ファイルへフラッシュする
				sync();
				// ストリームを閉じる
				try {
					mOut.close();
					mOut = null;
					mOutputFile.close();
					mOutputFile = null;
				} catch(IOException e) {
					e.printStackTrace();
					Log.e(TAG,"closeLogFile() Error");
				}
			}
		} //< synchronized
	}
	
	// ログファイルの削除
	public static void deleteLogFile(String targetPath) {
		synchronized(mLockObject) {
			boolean status;
			File targetFile = new File(targetPath);
			// A missing file is not treated as an error; only a failed delete is logged.
			if ( targetFile.exists() ) {
				status = targetFile.delete();
				if ( !status ) {
					Log.e(TAG,"deleteLogFile( " + targetPath + " ) Error");
				}
			}
		} //< synchronized
	}
	
	// ログレベルを取得する
	public static int getLogLevel() {
		return mOutputLevel;
	}
	
	// 該当するファイルが存在するか ( 0 byte でない場合にtrueを返す)
	public static boolean isExistLogFile( String path ) {
		boolean ret = false;
		File targetFile = new File(path);
		// An existing but empty file counts as absent.
		if ( targetFile.exists() && targetFile.length() > 0 ) {
			ret = true;
		}
		return ret;
	}
	
	// ログレベルからログレベル文字列(D,E など)を返す
	private static String levelChar( int level ) {
		// Levels other than the five constants are tagged "?" in file lines.
		String strCharLevel = "?";
		switch(level) {
		case VERBOSE:
			strCharLevel = "V";
			break;
		case DEBUG:
			strCharLevel = "D";
			break;
		case INFO:
			strCharLevel = "I";
			break;
		case WARN:
			strCharLevel = "W";
			break;
		case ERROR:
			strCharLevel = "E";
			break;
		default:
			break;
		}
		return strCharLevel;
	}
	
	/**
	 * Logcat書き込み、ファイル書き込み
	 * 
	 * @param level
	 * @param msg
	 */
	public static void log(int level, String msg) {
		log(level, msg, true);
	}
	
	/**
	 * Logcat書き込み
	 * 
	 * @param level
	 * @param msg
	 * @param write_to_file
	 */
	public static void log(int level, String msg, boolean write_to_file ) {
		
		// Example: with level WARN (5), a DEBUG (3) call returns here because 5 > 3.
		if (mOutputLevel > level) {
			return;
		}

		// A null message becomes an empty line here, whereas logSplit writes the text "null".
		if ( msg == null ) {
			msg = "";
		}
		
		// 自前の Logcat に書き込み
		switch(level) {
		case VERBOSE:
			Log.v(TAG, msg);
			break;
		case DEBUG:
			Log.d(TAG, msg);
			break;
		case INFO:
			Log.i(TAG, msg);
			break;
		case WARN:
			Log.w(TAG, msg);
			break;
		case ERROR:
			Log.e(TAG, msg);
			break;
		}
		
		// ファイルに書き込み
		if ( mWritable ) {
			if ( write_to_file ) {
				writeFile( level, msg );
			}
		}

	}
	
	/**
	 * 対象メッセージをちょうど一行の文字列（改行を除く）ごとに分けて、
	 * logcat に渡します。
	 * 一回の log() に渡すのは、1000 文字までです。
	 * ファイル書き込みにも全て渡す。
	 * @param level 出力レベルを指定します。
	 * @param msg
	 */
	public static void logSplit(int level, String msg ) {
		
		if (mOutputLevel > level) {
			return;
		}

		if ( msg == null ) {
			msg = "null";
		}
		
		// 改行区切りの文字列配列に分ける（Unix 改行文字(\n)を使用）
		String [] sa = msg.split("\n");
		
		// 各文字列を 1000 文字ずつ順に log() に渡す
		for ( String str : sa ) {
			int start = 0;
			int end = 0;
			final int logmax = 1000;
			// Example: a 2500-character line is logged as pieces 0-1000, 1000-2000 and 2000-2500;
			// an empty line logs nothing because the loop never runs.
			while ( start < str.length() ) {
				end = start + logmax;
				if ( end > str.length() ) {
					end = str.length();
				}
				String substr = str.substring(start, end);
				// Each piece goes through log again, so it is filtered again and always offered to
				// the file.
				Logging.log(level, substr, true);
				start = end;
			}
		}
	}
	
	// ログ出力にタイムスタンプをつけるメソッド
	private static String msgFormatting( int level, String msg ) {
		String strMsg = msg + "\n";
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH) + 1; // 月は0から始まる
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY); // 24時間表示
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		int ms  = cal.get(Calendar.MILLISECOND);
		// Produces "MM-dd HH:mm:ss.SSS L/message" plus a newline, with no year; the English locale
		// keeps the digits ASCII.
		String destMsg = String.format(Locale.ENGLISH, "%02d-%02d %02d:%02d:%02d.%03d", month, day, hour, min, sec, ms) + " " + levelChar(level) + "/" + strMsg;
		return destMsg;
	}
	
	// ログファイルのオープン
	public static void openLogFile(String logname) {
		synchronized(mLockObject) {
			// A second open keeps the existing stream and only warns; switching files requires
			// closeLogFile first.
			if ( null == mOut ) {
				File outputFile = new File(logname);
				try {
					// 書き込み先ファイルの生成
					if ( !outputFile.exists() ) {
						outputFile.createNewFile();
					}
					// 追記モードが指定してある
					mOutputFile = new FileOutputStream(outputFile, true);
					mOut = new BufferedOutputStream(mOutputFile);
				} catch(IOException e){
					e.printStackTrace();
					Log.e(TAG,"openLogFile( " + logname + " ) Error");
				}
			}
			else {
				Log.w(TAG,"openLogFile : すでにログファイルを開いています。");
			}
		} //< synchronized
	}

	/**
	 * Only sets the flag; it neither opens nor closes the file.
	 */
	public static void setFileOutput(boolean isWritable) {
		mWritable = isWritable;
	}

	// ログレベルを変更する
	public static void setLogLevel(int outputLevel) {
		mOutputLevel = outputLevel;
	}
	
	/**
	 * <p>
	 * ファイルをフラッシュします
	 * </p>
	 */
	public static void sync() {
		synchronized(mLockObject) {
			// flush moves buffered bytes into the FileOutputStream, and getFD().sync then asks the
			// OS to commit them to storage.
			if ( null != mOut ) {
				try {
					// 1) JVM 内部のメモリからフラッシュする
					mOut.flush();
					// 2) OS 内部へフラッシュする
					mOutputFile.getFD().sync();
				} catch(IOException e){
					e.printStackTrace();
					Log.e(TAG,"sync() Error : syncに失敗しました");
				}
			}
		} //< synchronized
	}
	
	/**
	 * open/close と排他処理
	 */
	private static void writeFile( int level, String msg ) {
		synchronized(mLockObject) {
			// Written bytes stay in the buffer until it fills or sync or closeLogFile runs.
			if ( null != mOut ) {
				// タイムスタンプをつける
				String strWrite = msgFormatting( level, msg );
				// Encoded as UTF-8 regardless of the platform default charset.
				byte[] bytes = strWrite.getBytes(Charset.forName("UTF-8"));
				try {
					// byte で書き込む
					mOut.write(bytes);
				} catch(IOException e){
					Log.e(TAG,"write Error ( " + strWrite + " ) ");
					e.printStackTrace();
				}
			}
			else {
				Log.e(TAG,"write Error : ファイルをオープンしていません。");
			}
		} //< synchronized
	}

}
