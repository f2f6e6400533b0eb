/*
 * Drops messages below the current level and hands the rest to the camera logger by severity. It
 * also appends them to an open log file as UTF-8 lines, each with a month-day time stamp and a
 * level letter. File lines appear only after openLogFile succeeds and setFileOutput(true) is
 * called, and they reach the disk through sync or closeLogFile.
 */
package org.quaberix.p2pmwlib;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * Static logger that forwards to CameraLogger. When file output is on and a file is open, it also
 * appends timestamped lines. All file state is guarded by mLockObject.
 */
public class Logging {
	/**
	 * Levels rise with severity, and log drops any level below mOutputLevel; for example VERBOSE
	 * (2) is dropped under the default DEBUG (3).
	 */
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;

	private static BufferedOutputStream mOut = null;	
	private static FileOutputStream mOutputFile = null;
	
	private static int mOutputLevel = DEBUG;
	
	private static boolean mWritable = false;
	
	private static Object mLockObject = new Object();
	
	public static void closeLogFile() {
		synchronized (mLockObject) {
			if ( mOut != null ) {
				// Flushes the buffer and forces it to disk before closing, so the last buffered
				// lines are not lost.
				sync();
				try {
					mOut.close();
					mOut = null;
					mOutputFile.close();
					mOutputFile = null;
				} catch (IOException e) {
					e.printStackTrace();
					CameraLogger.error("Logging : closeLogFile() Error");
				}
			}
		}
	}
	
	public static void deleteLogFile(String logpath) {
		synchronized (mLockObject) {
			File file = new File(logpath);
			if ( file.exists() ) {
				if ( !file.delete() ) {
					CameraLogger.error("Logging : deleteLogFile( " + logpath + " ) Error");
				}
			}
		}
	}
	
	public static int getLogLevel() {
		return mOutputLevel;
	}
	
	/**
	 * A file that exists but is empty counts as absent.
	 */
	public static boolean isExistLogFile(String logpath) {
		boolean isExist = false;
		File file = new File(logpath);
		if ( file.exists() ) {
			if ( file.length() > 0 ) {
				isExist = true;
			}
		}			
		return isExist;
	}
	
	/**
	 * A level outside the five constants shows as '?' in the file.
	 */
	private static String levelChar(int level) {
		String result = "?";
 		switch(level) {
		case VERBOSE:
			result = "V";
			break;
		case DEBUG:
			result = "D";
			break;
		case INFO:
			result = "I";
			break;
		case WARN:
			result = "W";
			break;
		case ERROR:
			result = "E";
			break;
		default:
			break;
		}
		return result;
	}
	
	public static void log(int level, String msg) {
		log( level, msg, true );
	}
	
	/**
	 * With isPrebuild false the message goes only to CameraLogger, never to the file.
	 */
	public static void log(int level, String msg, boolean isPrebuild ) {
		// A level outside 2 to 6 that passes this check reaches no camera-logger method, but it
		// can still be written to the file.
		if (mOutputLevel > level) {
			return;
		}
		// A null message becomes empty, so the file still gets a line with its time stamp and
		// level.
		if ( msg == null ){
			msg = "";
		}
		switch(level) {
		case VERBOSE:
			CameraLogger.logVerbose(msg);
			break;
		case DEBUG:
			CameraLogger.debug(msg);
			break;
		case INFO:
			CameraLogger.info(msg);
			break;
		case WARN:
			CameraLogger.warn(msg);
			break;
		case ERROR:
			CameraLogger.error(msg);
			break;
		default:
			break;
		}
		if ( mWritable && isPrebuild ) {
			writeFile( level, msg );
		}
	}
	
	private static String msgFormatting(int level, String msg) {
		String msgSetLF = msg + "\n";
		
		Calendar calNow = Calendar.getInstance();

		int month = calNow.get(Calendar.MONTH);
		int day = calNow.get(Calendar.DATE);
		int hour = calNow.get(Calendar.HOUR_OF_DAY);
		int minute = calNow.get(Calendar.MINUTE);
		int second = calNow.get(Calendar.SECOND);
		int milli = calNow.get(Calendar.MILLISECOND);
		// Calendar.MONTH counts from 0, hence month+1; the year is not written, and the hour uses
		// the 24-hour clock.
		String time = String.format("%02d-%02d %02d:%02d:%02d.%03d", (month+1), day, hour, minute, second, milli);
		
		// The format is time stamp, space, level letter, slash, message and newline, for example
		// "... W/text".
		String msgFormated = time + " " + levelChar(level) + "/" + msgSetLF;
		return msgFormated;
	}
	
    public static void openLogFile(String logpath) {
    	synchronized (mLockObject) {
	    	// A second open while a file is still open only logs a warning, so the current file
	    	// stays in use.
	    	if ( mOut == null ) {
	    		File file = new File(logpath);
	    	    try {
	    	    	if ( !file.exists() ) {
	    	    		file.createNewFile();
	    	    	}
	    	    	// Append mode keeps earlier content when the same path is opened again.
	    	    	mOutputFile = new FileOutputStream(file, true);	
    				mOut = new BufferedOutputStream(mOutputFile);
				} catch (IOException e) {
					e.printStackTrace();
					CameraLogger.error("Logging : openLogFile( " + logpath + " ) Error");
				}
	    	} else {
	    		CameraLogger.warn("Logging : openLogFile : すでにログファイルを開いています。");
	    	}
    	}
    }
    
    /**
     * Controls only the file output; messages reach the camera logger whether this is true or
     * false.
     */
    public static void setFileOutput(boolean writable) {
        mWritable = writable;
    }
    
    public static void setLogLevel(int level) {
        mOutputLevel = level;
    }
    
	/**
	 * ファイルの現在状態を反映させる
	 */
	public static void sync() {
		synchronized (mLockObject) {
			if( mOut != null) {
				try {
					mOut.flush();
					// flush moves buffered bytes into the file, and getFD().sync() then asks the
					// OS to commit them to the storage device.
					mOutputFile.getFD().sync();
				} catch (IOException e) {
					e.printStackTrace();
					CameraLogger.error("Logging : sync() Error : syncに失敗しました");
				}
			}
		}
	}
    
	private static void writeFile(int level, String msg) {
		synchronized (mLockObject) {
			// A write with no open file logs an error instead of throwing, so logging never fails
			// its caller.
			if ( mOut != null ) {
				String msgFormated = msgFormatting(level, msg);
				byte[] writeByte = msgFormated.getBytes(Charset.forName("UTF-8"));
				try {
					// The bytes stay in the buffer until it fills or until sync or closeLogFile
					// runs.
					mOut.write(writeByte);
				} catch (IOException e) {
					CameraLogger.error("Logging : write Error(" + msgFormated+ ")");
					e.printStackTrace();
				}
			} else {
				CameraLogger.error("Logging : write Error : ファイルをオープンしていません。");
			}
		}
	}
}
