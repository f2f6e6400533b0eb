/*
 * Manages camera thumbnail images as JPEG files and serves them back as bitmaps. Per-camera and
 * per-preset thumbnails live under the app files directory, named from base id, MAC and a
 * ten-digit index. Recording thumbnails live in a cache-directory folder, named from the id and
 * the URL-encoded recording path. Saves write the new file and then delete that camera's older
 * files, and the request methods ask for thumbnails whose files are missing before pruning files
 * of cameras no longer registered. The lazily created singleton holds the shared in-memory LRU
 * cache for recording thumbnails and the lock for age-based cleanup, and two AsyncTask subclasses
 * run decoding and saving off the calling thread.
 */
package com.zennolor.jp.apcpbdhdcam.security.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailManager {
	/**
	 * Fields are base id, MAC address and thumbnail index padded with zeros to ten digits, e.g.
	 * ("B1", "M9", 42) gives "B1_M9_0000000042.jpg"; parseFileName and matchesTimestamp rely on
	 * this exact layout.
	 */
	private static final String THUMBNAIL_HD_CAMERA_PRESET_IMAGE_FORMAT_STRING = "%s_%s_%010d.jpg";
	private static final String THUMBNAIL_HD_CAMERA_PRESET_THUMBNAIL_FOLDER = "HDCameraPresetThumbnail";
	private static final String THUMBNAIL_HD_CAMERA_IMAGE_FORMAT_STRING = "%s_%s_%010d.jpg";
	/**
	 * Resolved under the app cache directory by getRecordingThumbnailFolder, unlike the two
	 * thumbnail folders, which resolve under the files directory.
	 */
	private static final String THUMBNAIL_RECORDINGS_FOLDER = "HdcamerasRecThumbnail";
	private static final String THUMBNAIL_HD_CAMERA_THUMBNAIL_FOLDER = "HDCameraThumbnail";
	/**
	 * One file per id, e.g. id "X" gives "thumbnailX.jpg"; with no underscore in the id such names
	 * split into fewer than three parts, so the id, serial and index matchers skip them.
	 */
	private static final String THUMBNAIL_FORMAT_STRING = "thumbnail%s.jpg";
	/**
	 * Target height in pixels for scaleMatrix.
	 */
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	private static ThumbnailManager instance;
	/**
	 * Taken only by cleanOldThumbnails; no other method here synchronizes on it.
	 */
	private final Object lock = new Object();
	/**
	 * One eighth of the maximum heap, measured in KiB to match sizeOf; a 256 MiB heap gives 262144
	 * / 8 = 32768 KiB.
	 */
	private final static int cacheSize = ((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8;
	/**
	 * Entries are evicted least-recently-used first once the sum of sizeOf values exceeds
	 * cacheSize, so both must use the same unit.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return sizeOfBitmap(key, bitmap);
		}

		protected int sizeOfBitmap(String key, Bitmap bitmap) {
			// Integer division in KiB: a 100x100 ARGB_8888 bitmap (40000 bytes) counts as 39, and
			// anything under 1024 bytes counts as 0.
			return bitmap.getByteCount() / 1024;
		}
	};

	private ThumbnailManager() {
	}

	/**
	 * Synchronized so concurrent first calls create only one instance; the static task classes
	 * reach the manager through this method.
	 */
	public synchronized static ThumbnailManager getInstance() {
		if (instance == null) {
			instance = new ThumbnailManager();
		}
		return instance;
	}

	// Thumbnail file names have the form <baseVianaId>_<macAddress>_<index>.jpg
	private List<String> parseFileName(File file) {
		final List<String> vianaIdAndMac = new ArrayList<String>();
		if (file == null || !file.isFile()) {
			return vianaIdAndMac;
		}

		final String fileName = file.getName();
		// "B1_M9_0000000042.jpg" gives three parts and is kept; "a.jpg" gives one part, and an id
		// or MAC containing "_" gives more than three, so such names come back as an empty list
		// and never match any camera.
		final String[] splittedResult = fileName.split("_");
		if (splittedResult.length != 3) {
			return vianaIdAndMac;
		}
		Collections.addAll(vianaIdAndMac, splittedResult);

		return vianaIdAndMac;
	}

	private boolean matchesTimestamp(File file, long timestamp) {
		if (file == null) {
			return false;
		}
		// An index of zero means the camera has no thumbnail, so it never matches a file.
		if (0 == timestamp) {
			return false;
		}

		List<String> vianaIdAndMac = parseFileName(file);
		if (vianaIdAndMac.size() != 3) {
			return false;
		}

		// Pads the index the same way the save format does, so 42 becomes "0000000042.jpg" and is
		// compared with the whole third part, extension included.
		String timestampString = String.format(Locale.getDefault(), "%010d", timestamp);
		timestampString += ".jpg";
		return timestampString.equals(vianaIdAndMac.get(2));
	}

	private boolean matchesCameraId(File file, String baseViannaId) {
		if (file == null) {
			return false;
		}

		// An empty id matches nothing, even a file whose first part is empty.
		if (TextUtils.isEmpty(baseViannaId)) {
			return false;
		}
		List<String> vianaIdAndMac = parseFileName(file);
		if (vianaIdAndMac.size() != 3) {
			return false;
		}

		return baseViannaId.equals(vianaIdAndMac.get(0));
	}

	/**
	 * Builds the same file name as getRecordingThumbnailFile but does not create the folder; false
	 * when encoding yields null or the folder is null.
	 */
	public boolean hasRecordingThumbnail(String filePath, String cameraID, File recordingThumbnailFolder) {
		String thumbnailFileFullPath = encodeFileName(filePath, cameraID);
		if (TextUtils.isEmpty(thumbnailFileFullPath) || recordingThumbnailFolder == null) {
			return false;
		}
		File thumbnailFile = new File(recordingThumbnailFolder, thumbnailFileFullPath);
		return thumbnailFile.exists();
	}

	private boolean matchesSerial(File file, String cameraMacAddress) {
		if (file == null) {
			return false;
		}

		// An empty MAC matches nothing, so a camera without a MAC never claims a stored file.
		if (TextUtils.isEmpty(cameraMacAddress)) {
			return false;
		}
		List<String> vianaIdAndMac = parseFileName(file);
		if (vianaIdAndMac.size() != 3) {
			return false;
		}

		return cameraMacAddress.equals(vianaIdAndMac.get(1));
	}

	/**
	 * Builds a DCIM path named "HD Camera<n>_<date digits>_<HHmmss>.jpg"; the file itself is not
	 * created here.
	 */
	private File createDcimFile(int cameraNo) {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		Date date = new Date();
		Context context = ModelInterface.getInstance().getAppContext();
		String nowDate = DateUtils.formatDateTime(context, date.getTime(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
		// Only "/" is removed, so a locale whose numeric date uses "." or "-" keeps those
		// characters in the name.
		nowDate = nowDate.replaceAll("/", "");

		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss", Locale.getDefault());
		String time = sdf.format(date);
		String title = "HD Camera" + cameraNo + "_" + nowDate + "_" + time;
		String fileName = title + ".jpg";


		return new File(dcim, fileName);
	}

	/**
	 * Uses the selected camera of the base id; loadThumbnail falls back to the default drawable
	 * when no camera is found.
	 */
	public Bitmap loadCurrentThumbnail() {
		final CameraSettings cameraSettings = CameraSettings.getInstance();
		final String baseVianaId = cameraSettings.getBaseVianaId();
		final int selectedCameraNo = cameraSettings.getSelectedCameraNumber();
		final CameraInfo data = cameraSettings.findCameraByIndex(baseVianaId, selectedCameraNo);
		return loadThumbnail(data);
	}

	/**
	 * Returns null when decoding the drawable runs out of memory; the error is printed and not
	 * rethrown.
	 */
	public Bitmap getDefaultCameraThumbnail() {
		Bitmap defaultCameraThumbnail = null;

		try {
			CameraLogger.logTrace("Recording thumbnail getHdcamerasDefaultCameraThumbnail");
			Resources res = ModelInterface.getInstance().getAppContext().getResources();
			defaultCameraThumbnail = BitmapFactory.decodeResource(res, R.drawable.thumbnail_default);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return defaultCameraThumbnail;
	}

	/**
	 * Same as loadCurrentThumbnail but looks up the in-use id and in-use camera number instead of
	 * the selected ones.
	 */
	public Bitmap loadAlternateThumbnail() {
		final CameraSettings cameraSettings = CameraSettings.getInstance();
		final String baseVianaId = cameraSettings.getInUseVianaId();
		final CameraInfo data = cameraSettings.findCameraByIndex(baseVianaId, cameraSettings.getInUseCameraNo());
		return loadThumbnail(data);
	}

	/**
	 * Reads the single file written by saveThumbnail for this id; null when the folder or the file
	 * is missing.
	 */
	public Bitmap loadThumbnailFor(String macAddress) {
		File thumbnailFile = getThumbnailFileById(macAddress);
		if (thumbnailFile != null && thumbnailFile.exists()) {
			return BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
		}
		return null;
	}

	/**
	 * readImageBytes never returns null, so a rejected payload arrives here as a zero-length array
	 * rather than causing an exception.
	 */
	public Bitmap decodeImage(WebSocketMessage message) {
		byte[] imageData = readImageBytes(message);

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private File getThumbnailFolder() {
		return new File(getAppFilesPath(), THUMBNAIL_HD_CAMERA_THUMBNAIL_FOLDER);
	}

	/**
	 * Accepts the binary payload only when data.fileSize is present, positive and equal to the
	 * payload length, e.g. fileSize 2048 with a 2047-byte payload gives an empty array.
	 */
	private byte[] readImageBytes(WebSocketMessage message) {
		final byte[] empty = new byte[0];
		try {
			final JSONObject data = message.getRequestJson().getJSONObject("data");
			if (!data.isNull("fileSize")) {
				int responseSize = data.getInt("fileSize");
				if (responseSize > 0) {
					final byte[] dataStartingAtImage = message.getBinaryPayloadCopy();
					if (dataStartingAtImage == null) {
						return empty;
					}
					if (dataStartingAtImage.length != responseSize) {
						return empty;
					}
					return dataStartingAtImage;
				}
			}
		} catch (JSONException e) {
			CameraLogger.logErrorTrace("JSON parse error");
		}
		return empty;
	}

	/**
	 * Saving runs in ThumbnailSaveTask; the recording path it returns is shown as a status message
	 * once the task completes.
	 */
	public void decodeThumbnailAsync(WebSocketMessage message) {
		new ThumbnailSaveTask().execute(message);
	}

	/**
	 * Returns 0 when saved, 1 when JPEG compression reports failure and -2 for a null bitmap, a
	 * missing DCIM folder or an unopenable output.
	 */
	public int saveToGallery(@Nullable Bitmap bitmap, int cameraNo) {
		int result = -2;

		if (bitmap == null) {
			String errorText = "Argument is null.";
			CameraLogger.logErrorTrace(errorText);
			return result;
		}

		// From Android Q the image is inserted through MediaStore into the DCIM relative path, so
		// no direct file path is opened.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String dir = Environment.DIRECTORY_DCIM;
			String fileName = createRecordingFileName(cameraNo);

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, dir);

			Context context = ModelInterface.getInstance().getAppContext();
			ContentResolver resolver = context.getContentResolver();
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			OutputStream outputStream = null;
			try {
				outputStream = resolver.openOutputStream(uri);
				int edge = bitmap.getHeight();
				// The bitmap from createBitmap spans the whole width and height; it is compressed
				// at quality 100 and then recycled if it is not already.
				Bitmap trimBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), edge);
				boolean isSaved = trimBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

				if (!trimBitmap.isRecycled()) {
					trimBitmap.recycle();
				}
				if (!isSaved) {
					result = 1;
				} else {
					// A failed flush is ignored, so the result stays 0 once compression succeeded.
					result = 0;
					try {
						outputStream.flush();
					} catch (IOException e) {
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Before Q the file is written directly into the public DCIM folder, creating that
			// folder first if needed.
			File dcimFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			if (!dcimFolder.exists()) {
				if (!dcimFolder.mkdir()) {
					String errorText = "Failed to make Hdcameras Thumbnail folder.";
					CameraLogger.logErrorTrace(errorText);
					return result;
				} else {
					CameraLogger.logTrace("Hdcameras Thumbnail folder not exist. Make directory.");
				}
			}
			File file = createDcimFile(cameraNo);

			if (file == null) {
				return result;
			}

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				int edge = bitmap.getHeight();
				Bitmap trimBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), edge);
				boolean isSaved = trimBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				if (!trimBitmap.isRecycled()) {
					trimBitmap.recycle();
				}
				if (!isSaved) {
					result = 1;
				} else {
					result = 0;
					try {
						out.flush();
					} catch (IOException e) {
					}
					// Asks the media scanner to index the new file so it shows up in the gallery.
					MediaScannerConnection.scanFile(ModelInterface.getInstance().getAppContext(),
							new String[]{file.getAbsolutePath()}, null, null);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}

	/**
	 * Only resolves the path; getRecordingThumbnailFile creates the folder on demand.
	 */
	public File getRecordingThumbnailFolder() {
		return new File(ModelInterface.getInstance().getAppContext().getCacheDir().getAbsolutePath(),
				THUMBNAIL_RECORDINGS_FOLDER);
	}

	/**
	 * Returns the target file for a recording's thumbnail, creating the folder if absent; null for
	 * an empty path or id, a failed mkdir or an encoding error.
	 */
	public File getRecordingThumbnailFile(String filePath, String baseViannaId) {

		File recordingThumbnailFolder = getRecordingThumbnailFolder();

		if (recordingThumbnailFolder == null || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(baseViannaId)) {
			CameraLogger.logTrace("Recording Thumbnail folder not exist or filePath null or vianaId null");
			return null;
		}


		if (!recordingThumbnailFolder.exists()) {
			if (!recordingThumbnailFolder.mkdir()) {
				String errorText = "Failed to make Recording Thumbnail folder.";
				CameraLogger.logErrorTrace(errorText);
				return null;
			} else {
				CameraLogger.logTrace("Recordingc Thumbnail folder not exist. Make diretory.");
			}
		}

		String encodedFileName;
		try {
			// URL-encoding turns "/" into "%2F", so "/rec/a.mp4" with id "B1" becomes
			// "B1_%2Frec%2Fa.mp4" and stays a single file directly in the folder.
			encodedFileName = baseViannaId + "_" + URLEncoder.encode(filePath, "UTF-8");
			CameraLogger.logTrace("getHdcamerasRecThumbnailFile filePath = " + encodedFileName);
		} catch (UnsupportedEncodingException e) {
			CameraLogger.logErrorTrace("encode filePath error");
			return null;
		}

		return new File(recordingThumbnailFolder, encodedFileName);
	}

	/**
	 * With the same id this yields the same absolute path that loadRecordingThumbnail uses as its
	 * cache key, so it can be passed to getCachedBitmap.
	 */
	public String getRecordingThumbnailPath(String filePath, String cameraID) {
		String thumbnailFileFullPath = encodeFileName(filePath, cameraID);
		File thumbnailFile = new File(getInstance().getRecordingThumbnailFolder(), thumbnailFileFullPath);
		return thumbnailFile.getAbsolutePath();
	}

	/**
	 * True only when one file matches the camera's base id, MAC and current thumbnail index
	 * together.
	 */
	private boolean hasThumbnail(CameraInfo data) {
		if (data == null || TextUtils.isEmpty(data.getCameraMacAddress())) {
			return false;
		}
		if (0 == data.getThumbnailIndex()) {
			return false;
		}

		for (File file : listThumbnailFiles()) {
			if (matchesCameraId(file, data.getBaseVianaId()) && matchesSerial(file, data.getCameraMacAddress()) && matchesTimestamp(file, data.getThumbnailIndex())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends one request for each camera that has a nonzero index but no matching file, then prunes
	 * files of cameras no longer listed for this id.
	 */
	public void requestMissingThumbnails(String baseViannaId) {

		final CameraInfo[] allCameraData = CameraSettings.getInstance().getCameraArray(baseViannaId);
		if (allCameraData == null || allCameraData.length < 1) {
			return;
		}

		for (final CameraInfo data : allCameraData) {
			if (0 == data.getThumbnailIndex()) {
				continue;
			}
			if (hasThumbnail(data)) {
				continue;
			}
			JSONObject requestData = new JSONObject();
			try {
				requestData.put("cameraNo", data.getCameraNo());
				ViewManager.getInstance().createRequestWithData(baseViannaId, 30202, requestData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Runs after the request loop; it deletes only files whose MAC is not registered, and
		// leaves alone files still awaiting a response.
		removeStaleThumbnails(baseViannaId);
	}

	/**
	 * Presets 1 to 4 are checked per camera; a preset is requested only when its position is set,
	 * its index is nonzero and no matching file exists.
	 */
	public void requestMissingPresetThumbnails(String baseViannaId) {

		final CameraInfo[] allCameraData = CameraSettings.getInstance().getCameraArray(baseViannaId);

		if (allCameraData == null || allCameraData.length < 1) {
			return;
		}

		for (final CameraInfo data : allCameraData) {

			for (int i = 1; i <= 4; i++) {

				if (!data.isPositionSet(i)) {
					continue;
				}


				if (0 == data.getThumbnailIndexAt(i)) {
					continue;
				}
				if (hasPresetThumbnail(data, i)) {
					continue;
				}

				JSONObject requestData = new JSONObject();
				try {
					requestData.put("positionNo", i);
					ViewManager.getInstance().createRequestWithData(baseViannaId, 30205, requestData);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

		}

		// Cleanup covers each of the four preset folders for this id, whether or not any request
		// was sent.
		for (int i = 1; i <= 4; i++) {
			removeStalePresetThumbnails(baseViannaId, i);
		}
	}

	private boolean hasPresetThumbnail(CameraInfo data, int presetNo) {
		if (data == null || TextUtils.isEmpty(data.getCameraMacAddress())) {
			return false;
		}
		if (0 == data.getThumbnailIndexAt(presetNo)) {
			return false;
		}

		for (File file : listPresetFiles(presetNo)) {
			if (matchesCameraId(file, data.getBaseVianaId()) && matchesSerial(file, data.getCameraMacAddress()) && matchesTimestamp(file, data.getThumbnailIndexAt(presetNo))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects this id's files in the preset folder, removes from that list the first file
	 * matching each camera's MAC and current preset index, and deletes whatever remains.
	 */
	private void removeStalePresetThumbnails(String baseViannaId, int presetNo) {

		final CameraInfo[] allCameraData = CameraSettings.getInstance().getCameraArray(baseViannaId);


		if (allCameraData == null) {
			return;
		}

		List<File> files = listPresetFiles(presetNo);
		List<File> vianaIdMatches = new ArrayList<File>();
		for (File file : files) {
			if (matchesCameraId(file, baseViannaId)) {
				vianaIdMatches.add(file);
			}
		}


		for (final CameraInfo data : allCameraData) {
			String macAddress = data.getCameraMacAddress();
			long thumbnailIndex = data.getThumbnailIndexAt(presetNo);

			Iterator<File> iterator = vianaIdMatches.iterator();
			while (iterator.hasNext()) {
				File next = iterator.next();
				// The break keeps at most one file per camera; a second file with the same MAC and
				// index stays in the list and is deleted.
				if (matchesSerial(next, macAddress) && matchesTimestamp(next, thumbnailIndex)) {

					iterator.remove();
					break;
				}
			}

		}

		// Files of other ids were never added to the list, so they are untouched.
		for (File file : vianaIdMatches) {
			if (!file.delete()) {
				CameraLogger.logTrace("Failed to delete deregistered Preset thumbnail.");
			}
		}
	}

	/**
	 * Unlike the preset version, a file is kept on MAC alone, so one file per registered MAC
	 * survives whatever its index; files of unregistered MACs are deleted.
	 */
	private void removeStaleThumbnails(String baseViannaId) {

		final CameraInfo[] allCameraData = CameraSettings.getInstance().getCameraArray(baseViannaId);

		if (allCameraData == null) {
			return;
		}

		List<File> files = listThumbnailFiles();
		List<File> vianaIdMatches = new ArrayList<File>();
		for (File file : files) {
			if (matchesCameraId(file, baseViannaId)) {
				vianaIdMatches.add(file);
			}
		}


		for (final CameraInfo data : allCameraData) {
			String macAddress = data.getCameraMacAddress();

			Iterator<File> iterator = vianaIdMatches.iterator();
			while (iterator.hasNext()) {
				File next = iterator.next();
				if (matchesSerial(next, macAddress)) {

					iterator.remove();
					break;
				}
			}

		}

		for (File file : vianaIdMatches) {
			if (!file.delete()) {
				CameraLogger.logTrace("Failed to delete deregistered thumbnail.");
			}
		}
	}

	/**
	 * Never returns null; a missing or empty folder gives an empty list, and subdirectories are
	 * listed too but parseFileName rejects them.
	 */
	private List<File> listThumbnailFiles() {
		List<File> thumbnailFiles = new ArrayList<File>();
		File thumbnailFolder = getThumbnailFolder();
		if (!thumbnailFolder.exists()) {
			return thumbnailFiles;
		}

		File[] files = thumbnailFolder.listFiles();
		if (files == null) {
			return thumbnailFiles;
		} else if (files.length < 1) {
			return thumbnailFiles;
		}
		Collections.addAll(thumbnailFiles, files);
		return thumbnailFiles;
	}

	/**
	 * Same as listThumbnailFiles but for the per-preset folder of presetNo.
	 */
	private List<File> listPresetFiles(int presetNo) {

		List<File> thumbnailFiles = new ArrayList<File>();
		File thumbnailFolder = getPresetFolder(presetNo);
		if (!thumbnailFolder.exists()) {
			return thumbnailFiles;
		}

		File[] files = thumbnailFolder.listFiles();
		if (files == null) {
			return thumbnailFiles;
		} else if (files.length < 1) {
			return thumbnailFiles;
		}
		Collections.addAll(thumbnailFiles, files);
		return thumbnailFiles;
	}

	/**
	 * Deletes every underscore-format thumbnail of this id whatever its MAC or index;
	 * "thumbnail<id>.jpg" files from saveThumbnail are skipped.
	 */
	public void removeThumbnailsFor(String baseViannaId) {
		for (File file : listThumbnailFiles()) {
			if (matchesCameraId(file, baseViannaId)) {
				if (!file.delete()) {
					CameraLogger.logTrace("Failed to delete deregistered thumbnail.");
				}
			}
		}
	}

	/**
	 * Covers preset folders 1 to 4 only.
	 */
	public void removePresetThumbnailsFor(String baseViannaId) {

		for (int i = 1; i <= 4; i++) {
			for (File file : listPresetFiles(i)) {
				if (matchesCameraId(file, baseViannaId)) {
					if (!file.delete()) {
						CameraLogger.logTrace("Failed to delete deregistered Preset thumbnail.");
					}
				}
			}
		}
	}

	/**
	 * Deletes recording thumbnails by age while holding lock, so two concurrent cleanups do not
	 * overlap.
	 */
	public void cleanOldThumbnails() {

		synchronized (lock) {
			// ten days in milliseconds
			final long cleanLimit = 864000000L;
			File recordingThumbnailsFolder = getRecordingThumbnailFolder();
			if (recordingThumbnailsFolder == null) {
				CameraLogger.logTrace("HD Camera Thumbnail folder not exist or no file exist.");
				return;
			} else {
				File[] thumbnailFileList = recordingThumbnailsFolder.listFiles();
				if (thumbnailFileList == null) {
					CameraLogger.logTrace("HD Camera Thumbnail folder not exist or no file exist.");
					return;
				} else {
					long now = System.currentTimeMillis();
					for (File file : thumbnailFileList) {
						// Directories are skipped, and with the limit a file modified eleven days
						// ago is deleted while one modified nine days ago is kept; delete failures
						// are not checked.
						if (file.isFile() && (file.lastModified() + cleanLimit) < now) {
							file.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * Submits from a new thread onto the shared AsyncTask pool; a full pool throws
	 * RejectedExecutionException, which is logged and the load skipped.
	 */
	public void loadThumbnailInBackground(RecordItem cameraData) {
		Runnable mTask = new Runnable() {
			@Override
			public void run() {
				try {
					new ThumbnailLoadTask(cameraData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (RejectedExecutionException e) {
					CameraLogger.logTrace("decodeBitmapThumbnail RejectedExecutionException");
					e.printStackTrace();
					return;
				}
			}
		};
		Thread thumbTh = new Thread(mTask);
		thumbTh.start();
	}

	/**
	 * Same naming as createDcimFile but returns only the name, used as the MediaStore display
	 * name; a camera 2 save at 14:05:09 gives a name ending "_140509.jpg".
	 */
	private String createRecordingFileName(int cameraNo) {
		Date date = new Date();
		Context context = ModelInterface.getInstance().getAppContext();
		String nowDate = DateUtils.formatDateTime(context, date.getTime(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
		nowDate = nowDate.replaceAll("/", "");

		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss", Locale.getDefault());
		String time = sdf.format(date);
		String title = "HD Camera" + cameraNo + "_" + nowDate + "_" + time;
		return title + ".jpg";
	}

	/**
	 * Decodes the image from the message, writes it as the recording thumbnail and returns the
	 * response's filePath; null for a null message, undecodable bytes, no target file or failed
	 * compression.
	 */
	private String saveThumbnailFromResponse(WebSocketMessage message) {
		String imagePath = null;
		Bitmap imageBitmap = null;
		if (message == null) {
			String errorText = "Argument is null.";
			CameraLogger.logErrorTrace(errorText);
			return null;
		}
		byte[] imageData = readImageBytes(message);
		if (imageData != null && imageData.length > 0) {
			imageBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

		}
		if (imageBitmap == null) {
			String errorText = "Bimap is null.";
			CameraLogger.logErrorTrace(errorText);
			return null;
		} else {

			JSONObject data = message.getResponseData();
			// optString gives "" when filePath is absent, which getRecordingThumbnailFile rejects,
			// so the method then returns null.
			imagePath = data.optString("filePath");
			// The message's device id takes the place of the base id in the file name, so
			// loadRecordingThumbnail finds it only when the RecordItem's base id is that same
			// value.
			File thumbnailFile = getRecordingThumbnailFile(imagePath, message.getDeviceId());
			if (thumbnailFile == null) {
				return null;
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(thumbnailFile);
				int edge = imageBitmap.getHeight();
				Bitmap trimBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), edge);
				boolean isSaved = trimBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				if (!trimBitmap.isRecycled()) {
					trimBitmap.recycle();
				}
				// Only a compression failure clears the path; the stream is closed in finally
				// either way.
				if (!isSaved) {
					imagePath = null;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return imagePath;
	}

	/**
	 * Returns null when no base id is set; otherwise a missing camera or thumbnail gives the
	 * placeholder image rather than the default camera image.
	 */
	@Nullable
	public Bitmap loadCurrentPresetThumbnail(int pNo) {
		final CameraSettings cameraSettings = CameraSettings.getInstance();
		final String baseVianaId = cameraSettings.getBaseVianaId();
		if (baseVianaId == null) {
			return null;
		}
		final int selectedCameraNo = cameraSettings.getSelectedCameraNumber();
		final CameraInfo data = cameraSettings.findCameraByIndex(baseVianaId, selectedCameraNo);
		Bitmap bitmap = loadPresetThumbnailOrPlaceholder(data, pNo);
		return bitmap;
	}

	/**
	 * data must be non-null, since its base id is read before any check; a null base id gives
	 * null.
	 */
	@Nullable
	public Bitmap loadPresetThumbnailOf(int pNo, CameraInfo data) {
		if (data.getBaseVianaId() == null) {
			return null;
		}
		Bitmap bitmap = loadPresetThumbnail(data, pNo);
		return bitmap;
	}

	/**
	 * Order: default image when there is no camera or index, then the exact indexed file, then the
	 * last matching file in listing order, then the default; null only when decoding fails.
	 */
	public Bitmap loadThumbnail(CameraInfo data) {
		if (data == null || data.getThumbnailIndex() == 0) {
			return getDefaultCameraThumbnail();
		}
		File thumbnailFile = getThumbnailFile(data);

		if (thumbnailFile == null || !thumbnailFile.exists()) {
			List<File> prevFiles = findThumbnailFiles(data);
			if (prevFiles.size() < 1) {
				return getDefaultCameraThumbnail();
			}
			// File.listFiles does not sort, so this is simply the last matching entry, whatever
			// its index.
			thumbnailFile = prevFiles.get(prevFiles.size() - 1);

		}
		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns null when decoding the placeholder drawable runs out of memory.
	 */
	public Bitmap getPlaceholderBitmap() {
		Bitmap thumbnailPlaceholder = null;

		try {
			CameraLogger.logTrace("Recording Preset thumbnail getHdcamerasDefaultPresetThumbnail");
			Resources res = ModelInterface.getInstance().getAppContext().getResources();
			thumbnailPlaceholder = BitmapFactory.decodeResource(res, R.drawable.img_thumbnail_placeholder);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return thumbnailPlaceholder;
	}

	/**
	 * The gate checks the camera's main thumbnail index, while the file name uses the preset's own
	 * index from getThumbnailIndexAt.
	 */
	public Bitmap loadPresetThumbnail(CameraInfo data, int pNo) {
		if (data == null || data.getThumbnailIndex() == 0) {
			return getDefaultCameraThumbnail();
		}
		File thumbnailFile = getPresetThumbnailFile(data, pNo);

		if (thumbnailFile == null || !thumbnailFile.exists()) {
			List<File> prevFiles = findPresetThumbnailFiles(data, pNo);
			if (prevFiles.size() >= 1) {
				thumbnailFile = prevFiles.get(prevFiles.size() - 1);
			} else {
				return getDefaultCameraThumbnail();
			}
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Same lookup as loadPresetThumbnail, with the placeholder drawable instead of the default
	 * camera image on every fallback.
	 */
	public Bitmap loadPresetThumbnailOrPlaceholder(CameraInfo data, int pNo) {

		if (data == null || data.getThumbnailIndex() == 0) {
			return getPlaceholderBitmap();
		}
		File thumbnailFile = getPresetThumbnailFile(data, pNo);
		if (thumbnailFile == null || !thumbnailFile.exists()) {
			List<File> prevFiles = findPresetThumbnailFiles(data, pNo);
			if (prevFiles.size() >= 1) {
				thumbnailFile = prevFiles.get(prevFiles.size() - 1);
			} else {
				return getPlaceholderBitmap();
			}
		}
		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Matches base id and MAC only, so files with any index are returned; savePresetThumbnail uses
	 * this to find files to delete.
	 */
	private List<File> findPresetThumbnailFiles(@Nullable CameraInfo data, int pNo) {
		List<File> thumbnailFiles = new ArrayList<File>();
		if (data == null || TextUtils.isEmpty(data.getBaseVianaId())) {
			return thumbnailFiles;
		}
		if (TextUtils.isEmpty(data.getCameraMacAddress())) {
			return thumbnailFiles;
		}

		for (File thumbnailFile : listPresetFiles(pNo)) {
			if (matchesCameraId(thumbnailFile, data.getBaseVianaId())) {
				if (matchesSerial(thumbnailFile, data.getCameraMacAddress())) {
					thumbnailFiles.add(thumbnailFile);
				}
			}
		}
		return thumbnailFiles;
	}

	/**
	 * Same as findPresetThumbnailFiles but over the camera thumbnail folder.
	 */
	private List<File> findThumbnailFiles(@Nullable CameraInfo data) {
		List<File> thumbnailFiles = new ArrayList<File>();
		if (data == null || TextUtils.isEmpty(data.getBaseVianaId())) {
			return thumbnailFiles;
		}
		if (TextUtils.isEmpty(data.getCameraMacAddress())) {
			return thumbnailFiles;
		}

		for (File thumbnailFile : listThumbnailFiles()) {
			if (matchesCameraId(thumbnailFile, data.getBaseVianaId())) {
				if (matchesSerial(thumbnailFile, data.getCameraMacAddress())) {
					thumbnailFiles.add(thumbnailFile);
				}
			}
		}
		return thumbnailFiles;
	}

	/**
	 * Same encoding as getRecordingThumbnailFile without creating the folder; UTF-8 is a charset
	 * every Java platform must support, so the null branch is not expected.
	 */
	private String encodeFileName(String filePath, String baseViannaId) {
		String encodedFileName;
		try {
			encodedFileName = baseViannaId + "_" + URLEncoder.encode(filePath, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			CameraLogger.logErrorTrace("encode filePath error");
			return null;
		}
		return encodedFileName;
	}

	/**
	 * Returns the path even when the file does not exist; null only when the thumbnail folder is
	 * missing.
	 */
	private File getThumbnailFileById(String CameraId) {
		File thumbnailFolder = getThumbnailFolder();
		if (!thumbnailFolder.exists()) {
			CameraLogger.logTrace("HD Camera Thumbnail folder not exist.");
			return null;
		} else {
			String thumbnailFileFullPath = String.format(THUMBNAIL_FORMAT_STRING, CameraId);
			return new File(thumbnailFolder, thumbnailFileFullPath);

		}

	}

	/**
	 * Returns null when the folder is missing, so callers that save must create the folder first.
	 */
	@Nullable
	private File getThumbnailFile(CameraInfo data) {
		File thumbnailFolder = getThumbnailFolder();
		if (!thumbnailFolder.exists()) {
			CameraLogger.logTrace("HD Camera Thumbnail folder not exist.");
			return null;
		} else {
			String thumbnailFileFullPath = String.format(Locale.getDefault(), THUMBNAIL_HD_CAMERA_IMAGE_FORMAT_STRING, data.getBaseVianaId(), data.getCameraMacAddress(), data.getThumbnailIndex());
			return new File(thumbnailFolder, thumbnailFileFullPath);

		}

	}

	/**
	 * Same as getThumbnailFile but in the preset's folder and with the preset's index.
	 */
	@Nullable
	private File getPresetThumbnailFile(CameraInfo data, int pNo) {

		File thumbnailFolder = getPresetFolder(pNo);
		if (!thumbnailFolder.exists()) {
			CameraLogger.logTrace("HD Camera Preset Thumbnail folder not exist.");
			return null;
		} else {
			String thumbnailFileFullPath = String.format(Locale.getDefault(), THUMBNAIL_HD_CAMERA_PRESET_IMAGE_FORMAT_STRING, data.getBaseVianaId(),
					data.getCameraMacAddress(), data.getThumbnailIndexAt(pNo));
			return new File(thumbnailFolder, thumbnailFileFullPath);

		}

	}

	/**
	 * Preset 3 resolves to "<files dir>/HDCameraPresetThumbnail/3"; the nested path is why
	 * savePresetThumbnail uses mkdirs.
	 */
	private File getPresetFolder(int pNo) {
		return new File(getAppFilesPath(), THUMBNAIL_HD_CAMERA_PRESET_THUMBNAIL_FOLDER + "/" + pNo);
	}

	private String getAppFilesPath() {
		return ModelInterface.getInstance().getAppContext().getFilesDir().getAbsolutePath();
	}

	/**
	 * Scales the bitmap toward 100 px height and writes it as "thumbnail<mac>.jpg" for the current
	 * HD camera; returns 0 saved, 1 compression failed, -2 otherwise.
	 */
	public int saveThumbnail(Bitmap bitmap) {
		int error = -2;
		CameraLogger.logTrace("saveHdcamThumbnail");
		if (bitmap == null) {
			CameraLogger.logErrorTrace("Bitmap is null!");
			return error;
		}

		FileOutputStream out = null;
		try {
			File thumbnailFolder = getThumbnailFolder();
			if (!thumbnailFolder.exists()) {
				String message = "HD Camera Thumbnail folder not exist. Make directory.";
				CameraLogger.logTrace(message);
				// A failed mkdirs is only logged; getThumbnailFileById then returns null and the
				// method returns -2.
				boolean mkdirs = thumbnailFolder.mkdirs();
				if (mkdirs) {
					message = String.format("%s%s%s", "Created the directory ", thumbnailFolder.getAbsolutePath(), " success");
				} else {
					message = "The directory is exists";
				}
				CameraLogger.logTrace(message);
			}
			Matrix matrix = new Matrix();
			scaleMatrix(bitmap, matrix);
			int edge = bitmap.getHeight();

			// The matrix from scaleMatrix is applied with filtering, so the saved image is
			// downscaled when taller than 100 px.
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), edge, matrix, true);

			String macAddress = CameraSettings.getInstance().getHdCameraInfo().macAddress;

			File hdcamImageFile = getThumbnailFileById(macAddress);

			if (hdcamImageFile == null) {
				return error;
			}
			out = new FileOutputStream(hdcamImageFile);
			boolean isSaved = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			if (!isSaved) {
				error = 1;
			} else {
				error = 0;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return error;
	}


	/**
	 * Writes the camera's indexed thumbnail and, on success, deletes that camera's other files;
	 * returns 0 saved, 1 compression failed, -2 on bad input, folder or stream failure.
	 */
	public int saveCameraThumbnail(final Bitmap bitmap, CameraInfo data) {
		int error = -2;
		String message = "";
		if (bitmap == null || data == null) {
			message = "Argument is null.";
			CameraLogger.logErrorTrace(message);
			return error;
		}
		File thumbnailFolder = getThumbnailFolder();
		if (!thumbnailFolder.exists()) {
			if (!thumbnailFolder.mkdir()) {
				message = "Failed to make Hdcameras Thumbnail folder.";
				CameraLogger.logErrorTrace(message);
				return error;
			} else {
				CameraLogger.logTrace("Hdcameras Thumbnail folder not exist. Make directory.");
			}
		}

		File file = getThumbnailFile(data);
		if (file == null) {
			return error;
		}

		// Listed before writing so the new file is not confused with older ones; if it already
		// existed it appears here and is skipped by the path check below.
		List<File> prevFiles = findThumbnailFiles(data);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			int edge = bitmap.getHeight();
			Bitmap scale = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), edge);
			boolean isSaved = scale.compress(Bitmap.CompressFormat.JPEG, 100, out);
			if (!scale.isRecycled()) {
				scale.recycle();
			}
			if (!isSaved) {
				error = 1;
			} else {
				error = 0;

				for (File prevFile : prevFiles) {
					// Keeps the file just written, so afterwards only the current index's file
					// remains for this base id and MAC.
					if (!prevFile.getPath().equals(file.getPath()) && !prevFile.delete()) {
						CameraLogger.logTrace("Failed to delete old thumbnail .");
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return error;
	}


	/**
	 * Same flow as saveCameraThumbnail in the preset's folder, with mkdirs because the folder is
	 * nested one level below the files directory.
	 */
	public int savePresetThumbnail(final Bitmap bitmap, CameraInfo data, int pNo) {

		int error = -2;
		String message = "";
		if (bitmap == null || data == null) {
			message = "Argument is null.";
			CameraLogger.logErrorTrace(message);
			return error;
		}
		File thumbnailFolder = getPresetFolder(pNo);
		if (!thumbnailFolder.exists()) {
			if (!thumbnailFolder.mkdirs()) {
				message = "Failed to make Hdcameras Preset Thumbnail folder.";
				CameraLogger.logErrorTrace(message);
				return error;
			} else {
				CameraLogger.logTrace("Hdcameras Preset Thumbnail folder not exist. Make directory.");
			}
		}

		File file = getPresetThumbnailFile(data, pNo);
		if (file == null) {
			return error;
		}

		List<File> prevFiles = findPresetThumbnailFiles(data, pNo);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			int edge = bitmap.getHeight();
			Bitmap scale = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), edge);
			boolean isSaved = scale.compress(Bitmap.CompressFormat.JPEG, 100, out);
			if (!scale.isRecycled()) {
				scale.recycle();
			}
			if (!isSaved) {
				error = 1;
			} else {
				error = 0;

				for (File prevFile : prevFiles) {
					if (!prevFile.getPath().equals(file.getPath()) && !prevFile.delete()) {
						CameraLogger.logTrace("Failed to delete old thumbnail .");
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return error;
	}

	/**
	 * Scale is 100 / height rounded to two decimals: 480 px gives 0.21, about 101 px tall, while
	 * heights of 100 or less give 1.00 or more and are left unscaled.
	 */
	private void scaleMatrix(Bitmap bitmap, Matrix matrix) {
		BigDecimal height = new BigDecimal(bitmap.getHeight());
		float scale = HUNDRED.divide(height, 2, BigDecimal.ROUND_HALF_UP).floatValue();
		if (scale < 1) {
			matrix.postScale(scale, scale);
		}
	}

	/**
	 * A null key returns null; LruCache.get also marks the entry as most recently used.
	 */
	public Bitmap getCachedBitmap(String key) {
		if (key != null) {
			CameraLogger.logTrace("mMemoryCache.get " + key + " " + memoryCache.toString() + " size:" + memoryCache.size());
			return memoryCache.get(key);
		}
		return null;
	}

	/**
	 * An existing entry is kept and the new bitmap is dropped, so the first decode of a path stays
	 * cached until evicted.
	 */
	private void cacheBitmap(String key, Bitmap bitmap) {
		Bitmap cachedBitmap = getCachedBitmap(key);
		if (cachedBitmap == null) {
			if ((key != null) && (bitmap != null)) {
				CameraLogger.logTrace("mMemoryCache.put " + key + " " + memoryCache.toString() + " size:" + memoryCache.size());
				memoryCache.put(key, bitmap);
			}
		}
	}

	/**
	 * True when there is nothing to delete, so callers treat a missing file as success.
	 */
	public boolean deleteThumbnail(String macAddress) {
		File thumbFile = getThumbnailFileById(macAddress);
		if (thumbFile == null || !thumbFile.exists()) {
			return true;
		}
		String message = "Delete HD Camera thumbnail file. macaddress = ";
		CameraLogger.logTrace(message + macAddress);

		return thumbFile.delete();
	}

	/**
	 * java.io.File.delete removes only an empty directory, so this returns false while thumbnails
	 * remain inside.
	 */
	public boolean deleteThumbnailFolder() {
		File thumbnailFolder = getThumbnailFolder();
		if (!thumbnailFolder.exists()) {
			return true;
		}
		String message = "Delete HD Camera thumbnail folder.";
		CameraLogger.logTrace(message);


		return thumbnailFolder.delete();
	}

	/**
	 * Loads a recording's thumbnail into the memory cache off the calling thread and reports the
	 * recording path when it succeeds.
	 */
	public static class ThumbnailLoadTask extends AsyncTask<Void, Void, String> {

		private RecordItem cameraData;

		ThumbnailLoadTask(RecordItem cameraData) {
			this.cameraData = cameraData;
		}

		@Override
		protected String doInBackground(Void... params) {
			return decodeThumbnail(params);
		}

		@Override
		protected void onPostExecute(String s) {
			notifyThumbnailLoaded(s);
		}

		protected String decodeThumbnail(Void... params) {
			// Runs on the background thread; the result is the recording path, or null when no
			// thumbnail was loaded.
			return ThumbnailManager.getInstance().loadRecordingThumbnail(cameraData);

		}

		/**
		 * Called from onPostExecute on the main thread; a null result shows nothing.
		 */
		protected void notifyThumbnailLoaded(String s) {
			super.onPostExecute(s);
			if (s != null) {
				ViewManager.getInstance().showStatusMessage(s);
			}
		}
	}

	/**
	 * Saves a thumbnail received in a message off the calling thread and shows the saved recording
	 * path on completion.
	 */
	public static class ThumbnailSaveTask extends AsyncTask<WebSocketMessage, Void, String> {

		@Override
		protected String doInBackground(WebSocketMessage... params) {
			return loadThumbnailInBackground(params);
		}

		@Override
		protected void onPostExecute(String s) {
			notifyThumbnailSaved(s);
		}

		protected String loadThumbnailInBackground(WebSocketMessage... params) {
			if (params != null && params.length > 0) {
				// Only the first message is processed; extra arguments are ignored.
				return ThumbnailManager.getInstance().saveThumbnailFromResponse(params[0]);

			}
			return null;
		}

		protected void notifyThumbnailSaved(String s) {
			super.onPostExecute(s);
			if (s != null) {
				ViewManager.getInstance().showStatusMessage(s);
			}
		}
	}

	/**
	 * On success caches the decoded bitmap under the thumbnail's absolute path and returns the
	 * recording's file path; null when there is no data, no file or no decodable image.
	 */
	private String loadRecordingThumbnail(RecordItem cameraData) {
		String message = "";
		File thumbnailFile = null;

		if (cameraData == null) {
			message = "cameraData null";
			CameraLogger.logTrace(message);
			return null;
		} else {
			// getRecordingThumbnailFile also creates the folder when absent, so a load can leave
			// an empty folder behind.
			thumbnailFile = getRecordingThumbnailFile(cameraData.getFilePath(), cameraData.getBaseVianaId());
		}

		if (thumbnailFile == null || !thumbnailFile.exists()) {
			message = "thumbnailFile null or Folder thumbnailFile not exits";
			CameraLogger.logTrace(message);
			return null;
		} else {
			message = "thumbnailFile :" + thumbnailFile.getAbsolutePath();
			CameraLogger.logTrace(message);
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());

				if (bitmap == null) {
					message = "Recording thumbnail can not taken from file";
					CameraLogger.logTrace(message);
				} else {
					message = "Recording thumbnail taken from file";
					CameraLogger.logTrace(message);
					cacheBitmap(thumbnailFile.getAbsolutePath(), bitmap);
					return cameraData.getFilePath();
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
}
