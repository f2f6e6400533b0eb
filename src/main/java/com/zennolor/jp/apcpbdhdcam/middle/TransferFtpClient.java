/*
 * Uploads files to an FTP server on an AsyncTask background thread and reports the outcome to the
 * HdvcmManager singleton. doInBackground picks a path from which constructor was used. With no
 * DataTransferObject list it runs sendOneFile, whose send call connects, uploads one local file to
 * a given remote path and logs out in one step. With a list it runs sendFiles, which calls connect
 * once, then sendFile for each pending item, then disconnect. The shared field mErrorCode carries
 * failure state: connect, disconnect, sendFile and send each reset it to TRANSFER_ERROR on entry
 * and overwrite it on failure or cancellation, and callers read it right after a failed call.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmManager.DataTransferObject;
import com.zennolor.jp.apcpbdhdcam.middle.Remote.DataState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class TransferFtpClient extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = "TransferFtpClient";

    public static final String FTP_REMOTE_PHOTO_PATH = "/";
    public static final String FTP_REMOTE_WALLPAPER_PATH = "/";
    public static final String FTP_REMOTE_PHONEBOOK_PATH = "/";
    public static final String FTP_REMOTE_MUSIC_PATH = "/";
    /**
     * Connect timeout in milliseconds, used by both connect and send; the data and socket timeouts
     * for uploads are set separately to 15000 ms.
     */
    private static final int FTP_TIMEOUT = 5000;
    public static final String FTP_USERID_DEFAULT = "datftpuser";
    public static final String FTP_USERPASS_DEFAULT = "FTP_PASSWORD_PLACEHOLDER";

    public static final int FTP_PORT_DEFAULT = 21;

    private String mTargetAddress;
    private int mTargetPort;
    private String mUserId;
    private String mUserPass;
    private boolean mPassive;
    private String mLocalFile;
    private String mTargetFile;
    private Context mContext;

    /**
     * Holds a meaningful value only right after a helper has returned, because the next helper
     * call resets it to TRANSFER_ERROR.
     */
    private DataState mErrorCode;

    /**
     * Set to true by sendOneFile and by sendFiles after they notify the manager that the run has
     * ended.
     */
    public boolean done;

    FTPClient mFtp;

    private List<DataTransferObject> mDataTransferObjectList;

    /**
     * Single-file mode: the list stays null, which makes doInBackground choose sendOneFile, and
     * remotePath is passed to storeFile unchanged.
     */
    public TransferFtpClient(String target, int targetPort, String user, String pass, boolean passive, String remotePath, String localFile) {
        mTargetAddress = target;
        mTargetPort = targetPort;
        mUserId = user;
        mUserPass = pass;
        mPassive = passive;
        mTargetFile = remotePath;
        mLocalFile = localFile;
    }

    /**
     * List mode: mTargetFile stays unset because each remote name is built from the item's local
     * path, and the items are updated in place through setTransfered.
     */
    public TransferFtpClient(String target, int targetPort, String user, String pass, boolean passive, List<DataTransferObject> dataTransferObjectList) {
        mTargetAddress = target;
        mTargetPort = targetPort;
        mUserId = user;
        mUserPass = pass;
        mPassive = passive;
        mDataTransferObjectList = dataTransferObjectList;
    }

    /**
     * FTP Connect data transfer
     * @return boolean
     */
    private boolean connect() {
        mErrorCode = DataState.TRANSFER_ERROR;

        try {
            mFtp = new FTPClient();
            mFtp.setConnectTimeout(FTP_TIMEOUT);
            mFtp.connect(mTargetAddress, mTargetPort);
            int retCode = mFtp.getReplyCode();
            // A successful connect call only opens the socket; the server's greeting reply must be
            // a 2xx code before login is attempted.
            if (FTPReply.isPositiveCompletion(retCode)) {
                // LOGIN
                if (mFtp.login(mUserId, mUserPass)) {
                    // BINARY MODE
                    mFtp.setFileType(2);
                    // PASSIVE
                    if (mPassive) {
                        mFtp.enterLocalPassiveMode();
                    } else {
                        mFtp.enterLocalActiveMode();
                    }
                    // mFtp is left connected and logged in, so sendFile and disconnect depend on
                    // this having returned true first.
                    return true;
                } else {
                    throw new Exception("Login fail");
                }
            } else {
                throw new Exception("Connect Status:" + String.valueOf(retCode));
            }
        } catch (SocketException e) {
            mErrorCode = DataState.TRANSFER_ERROR;
            e.printStackTrace();
        } catch (Exception e) {
            mErrorCode = DataState.TRANSFER_ERROR;
            e.printStackTrace();
        }
        return false;
    }


    /**
     * FTP disconnect  data transfer
     * @return boolean
     */
    private boolean disconnect() {
        mErrorCode = DataState.TRANSFER_ERROR;


        try {
            mFtp.logout();
        } catch (IOException e) {
            mErrorCode = DataState.TRANSFER_ERROR;
            e.printStackTrace();
            return false;
        } finally {
            // The socket is closed even when logout throws, but a logout failure still makes the
            // method return false with TRANSFER_ERROR.
            if (mFtp.isConnected()) {
                try {
                    mFtp.disconnect();
                } catch (IOException ioe) {
                }
            }
        }
        return true;
    }

    /**
     * send file
     * @param dataTransferObject data transfer target object
     * @return boolean
     */
    private boolean sendFile(DataTransferObject dataTransferObject) {
        InputStream in = null;
        boolean result = false;


        Log.d(TAG, "sendFile() send start next file filePath=" + dataTransferObject.getDataTransferAbsolutePath());

        try {
            //open file stream
            mErrorCode = DataState.TRANSFER_ERROR;
            in = new FileInputStream(dataTransferObject.getDataTransferAbsolutePath());

            // Only the file name is kept, so a local path such as /sdcard/DCIM/a.jpg is stored as
            // /a.jpg, and two items with the same name go to the same remote file.
            String putFileName = FTP_REMOTE_PHOTO_PATH + new File(dataTransferObject.getDataTransferAbsolutePath()).getName();

            //send data
            mFtp.setDataTimeout(15000);
            mFtp.setSoTimeout(15000);
            result = mFtp.storeFile(putFileName, in);

            // Cancellation is checked only after storeFile has returned. When cancelled, the
            // just-uploaded remote file is deleted and mErrorCode becomes TRANSFER_END, while
            // result keeps storeFile's value.
            if (isCancelled()) {
                Log.d(TAG, "data transfer cancelled. delete file...");
                mFtp.deleteFile(putFileName);
                mErrorCode = DataState.TRANSFER_END;
            }


            //get result
            int retCode = mFtp.getReplyCode();
            if (FTPReply.isPositiveCompletion(retCode)) {
                // Success
            } else {
                throw new Exception("Send Status:" + String.valueOf(retCode));
            }
        } catch (FileNotFoundException e) {
            mErrorCode = DataState.TRANSFER_ERROR_FILE_ACCESS;
            Log.w(TAG, "Local file open error. mLocalFile=" + mLocalFile);
        } catch (IOException e) {
            mErrorCode = DataState.TRANSFER_ERROR_FILE_ACCESS;
            e.printStackTrace();
        } catch (Exception e) {
            mErrorCode = DataState.TRANSFER_ERROR;
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
        }
        return result;
    }

    /**
     *send each file
     * @return DataState
     */
    private DataState sendFiles() {

        DataState ret = null;
        //error code returned when the transfer stops early
        DataState errorCode = null;
        boolean breakLoop = false;

        try {
            //login
            boolean resultConnect = connect();
            if (!resultConnect) {
                breakLoop = true;
                errorCode = mErrorCode;
                ret = mErrorCode;
            } else {
                //send all file
                for (DataTransferObject dataTransferObject : mDataTransferObjectList) {
                    // Items already marked as transferred are skipped, so running again over the
                    // same list retries only the ones that failed or were never sent.
                    if (dataTransferObject.isTarget() && !dataTransferObject.isTransfered()) {
                        boolean resultSend = sendFile(dataTransferObject);
                        dataTransferObject.setTransfered(resultSend);

                        //error check
                        if (!resultSend) {
                            breakLoop = true;

                            //keep the error code of the failed file
                            errorCode = mErrorCode;
                            ret = mErrorCode;
                        } else {
                            //cancelled after the file was sent, finish loop
                            if (mErrorCode == DataState.TRANSFER_END && isCancelled()) {
                                breakLoop = true;
                                errorCode = mErrorCode;
                            } else {
                                //it isn't error, notification progress
                                ret = DataState.TRANSFER_PROGRESS;
                                HdvcmManager.getInstance().onDataTransferNotifiedForManager(DataState.TRANSFER_PROGRESS);
                            }
                        }
                        if (breakLoop) break;
                    }
                }
            }
        } catch (Throwable e) {
            //finish disconnect
            if (mFtp.isConnected()) {
                boolean resultDisconnect = disconnect();
                if (!resultDisconnect) {
                    return mErrorCode;
                } else {
                    //send finish setting
                    ret = DataState.TRANSFER_END;
                }
            }

            //notify the end of the transfer
            HdvcmManager.getInstance().onDataTransferNotifiedForManager(ret);
            done = true;

            throw e;
        }

        //finish disconnect
        if (mFtp.isConnected()) {
            boolean resultDisconnect = disconnect();
            if (!resultDisconnect) {
                // When logout fails this returns early, so the manager is not notified and done is
                // not set.
                return mErrorCode;
            } else {
                //send finish setting

                ret = DataState.TRANSFER_END;
            }
        }


        //notify the end of the transfer
        HdvcmManager.getInstance().onDataTransferNotifiedForManager(ret);
        done = true;

        // A stopped loop returns the code kept at the moment it stopped rather than the
        // TRANSFER_END set after disconnecting.
        if (breakLoop) {
            return errorCode;
        }
        return ret;
    }


    /**
     * send one file
     * @return DataState
     */
    private DataState sendOneFile() {
        DataState ret = DataState.TRANSFER_ERROR;

        try {
            // If cancelled before starting, nothing is sent. The finally block still notifies the
            // manager with TRANSFER_END, while the method itself returns null.
            if (isCancelled()) {
                Log.d(TAG, "data transfer cancelled.");
                ret = DataState.TRANSFER_END;
                return null;
            } else {
                boolean resultSend = send();
                if (resultSend) {
                    //send finish setting
                    ret = DataState.TRANSFER_END;
                } else {
                    ret = mErrorCode;
                }
            }
        } finally {
            //notify the end of the transfer
            HdvcmManager.getInstance().onDataTransferNotifiedForManager(ret);
            done = true;
        }
        return ret;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // The list being null is the only switch between the two modes; params is not read.
        if(mDataTransferObjectList==null){
            sendOneFile();
        }else {
            sendFiles();
        }
        // The Boolean result is always null, so callers learn the outcome only through the manager
        // notification and the done flag.
        return null;

    }

    /**
     * Send FTP Data(switch)
     *
     * @return boolean
     */
    public boolean send() {
        InputStream in = null;
        boolean result = false;
        try {
            //open file stream
            mErrorCode = DataState.TRANSFER_ERROR;
            in = new FileInputStream(mLocalFile);

            // Single-file mode builds and logs in its own client here instead of using connect, so
            // connect and disconnect are not involved in this path.
            mFtp = new FTPClient();
            mFtp.setConnectTimeout(FTP_TIMEOUT);
            mFtp.connect(mTargetAddress, mTargetPort);
            int retCode = mFtp.getReplyCode();
            if (FTPReply.isPositiveCompletion(retCode)) {
                // LOGIN
                if (mFtp.login(mUserId, mUserPass)) {
                    // BINARY MODE
                    mFtp.setFileType(2);
                    // PASSIVE
                    if (mPassive) {
                        mFtp.enterLocalPassiveMode();
                    } else {
                        mFtp.enterLocalActiveMode();
                    }
                    //send data
                    mFtp.setDataTimeout(15000);
                    mFtp.setSoTimeout(15000);
                    result = mFtp.storeFile(mTargetFile, in);


                    if (isCancelled()) {
                        Log.d(TAG, "data transfer cancelled. delete file...");
                        mFtp.deleteFile(mTargetFile);
                        mErrorCode = DataState.TRANSFER_END;
                    }

                    //error
                    retCode = mFtp.getReplyCode();
                    if (FTPReply.isPositiveCompletion(retCode)) {
                        // Success
                    } else {
                        throw new Exception("Send Status:" + String.valueOf(retCode));
                    }

                    //finish disconnect
                    mFtp.logout();
                    mFtp.disconnect();
                } else {
                    throw new Exception("Login fail");
                }
            } else {
                throw new Exception("Connect Status:" + String.valueOf(retCode));
            }
        } catch (FileNotFoundException e) {
            mErrorCode = DataState.TRANSFER_ERROR_FILE_ACCESS;
            Log.w(TAG, "Local file open error. mLocalFile=" + mLocalFile);
        } catch (SocketException e) {
            mErrorCode = DataState.TRANSFER_ERROR;
            e.printStackTrace();
        } catch (IOException e) {
            mErrorCode = DataState.TRANSFER_ERROR_FILE_ACCESS;
            e.printStackTrace();
        } catch (Exception e) {
            mErrorCode = DataState.TRANSFER_ERROR;
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    // Nop
                }
            }
        }
        return result;
    }

}
