package com.zennolor.jp.apcpbdhdcam.model.ifandroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.Bitmap16;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton that builds the crop and pick Intents and writes wallpaper-sized images. Every
 * instance method reads the static context, so getInstance must be called before any of them.
 */
public class GalleryHandler
{

  // =========================================
  // Private member variables
  // =========================================
  private String TAG = "GalleryHandler";

  //The size of the Wallpaper
  private final static int WALLPAPER_WIDTH = 240;
  /**
   * This 240x264 pair drives three things: the crop aspect ratio, the exact-size check and the
   * scaling. Changing one value changes all three.
   */
  private final static int WALLPAPER_HEIGHT = 264;
  private final static String WALLPAPER_TEMP_DIR = "/SmartphoneConnect_tmp_wp";
  //Instance of itself
  private static GalleryHandler sGalleryHandler = null;
  // Context passed to getInstance
  private static Context sContext = null;


  // =========================================
  // Constructor
  // =========================================
  /**
   * <p> Private constructor for the singleton. </p>
   */
  private GalleryHandler()
  {
  }


  // =========================================
  // Public methods
  // =========================================

  public static Intent createRequestCropIntent(Uri input,File outFile)
  {
    // The aspect extras are the wallpaper pixel sizes, so the crop keeps a 240:264 (10:11) ratio.
    // The result is written straight to outFile as PNG.
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setData(input);
    intent.putExtra("aspectX", WALLPAPER_WIDTH);
    intent.putExtra("aspectY", WALLPAPER_HEIGHT);
    intent.putExtra("scale", true);
    intent.putExtra("noFaceDetection", true);
    Uri.fromFile(outFile);
    intent.putExtra("output", Uri.fromFile(outFile));// Set the Uri of output image
    intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());// Set the format of ouput image.(PNG)
    return intent;
  }

  /**
   * <p> Gallery is Startup. </p>
   *
   * @return Intent for Startup Gallery screen
   */
  public static Intent createStartupIntent()
  {
    Intent intentGoToGallery = new Intent();
    intentGoToGallery.setType("image/*");
    intentGoToGallery.setAction(Intent.ACTION_PICK);
    return intentGoToGallery;
  }

  /**
   * <p> Singleton pattern. </p>
   *
   * @return instance<BR>
   */
  public static final synchronized GalleryHandler getInstance(Context context)
  {
    // The context is replaced on every call, even when the instance already exists. The most
    // recent caller's context is the one all methods use.
    sContext = context;
    if (sGalleryHandler == null)
    {
      sGalleryHandler = new GalleryHandler();
    }
    return sGalleryHandler;
  }

  /**
   * <p> Temporary Wallpaper Directory Name</p>
   *
   * @return directory path<BR>
   */
  public static String getTmpWallpaperDir()
  {
    return Environment.getExternalStorageDirectory().getPath() + WALLPAPER_TEMP_DIR;
  }

  /**
   * Creates a timestamped PNG file in the app's external files directory,
   * to be used as the output of the crop Intent.
   *
   * @return The temporary file
   */
  public File createCropFile()
  {
    Date now = Calendar.getInstance().getTime();

    // Twelve digits at one-second resolution, so two calls in the same second produce the same
    // file name. The twelve digits are what the \d{12} pattern in makeTransferFile looks for
    // between prefix and suffix.
    SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
    String currentDate = format.format(now);
    String fileName =  currentDate + ".png";

    String filePath = sContext.getExternalFilesDir(null).getPath();

    File dir = new File(filePath);
    if (!dir.exists())
    {
      dir.mkdirs();
    }

    // Only a path is built here; the file itself is written later by the crop activity.
    File outfile = new File(filePath, fileName);

    return outfile;
  }

  /**
   * <p> Check the size of the selected image.</p>
   *
   * @return true Is the image size of wallpaper
   */
  public boolean isWallpaperSize(String path)
  {
    // Returns true only for exactly 240x264 pixels. When the file cannot be opened, the cause is
    // reported to the view and false is returned.
    FileInputStream fis = null;
    boolean ret = false;

    try
    {
      fis = new FileInputStream(new File(path));
      Bitmap bmp = BitmapFactory.decodeStream(fis);
      if(WALLPAPER_HEIGHT == bmp.getHeight() &&
              WALLPAPER_WIDTH == bmp.getWidth())
        ret = true;
      Log.d(TAG, "isWallpaperSize() Height="+ bmp.getHeight() + " Width="+ bmp.getWidth());
    }
    catch (FileNotFoundException e)
    {
      // Missing storage is checked before free space, so an absent card is never reported as a
      // full one.
      if(!ModelInterface.getInstance().isSdCardPresent(false))
      {
        ViewManager.getInstance().notifyPendingSync();
      }
      else if(ModelInterface.getInstance().getAvailableSize(sContext.getExternalFilesDir(null).getAbsolutePath()) <= 0)
      {
        ViewManager.getInstance().notifyPendingFinish();
      }
      else
      {
        ViewManager.getInstance().notifyFileNotFound();
      }
      e.printStackTrace();
    }

    if (fis != null)
    {
      try
      {
        fis.close();
      }
      catch (IOException e)
      {
        fileAccessError();
        e.printStackTrace();
      }
    }

    Log.d(TAG, "isWallpaperSize() ret="+ ret);
    return ret;
  }

  /**
   * <p> Creating an image to get a request Wallpaper.</p>
   *
   * @return Path of the image file for Wallpaper
   */
  public String makeTransferFile(File file)
  {
    // Scale, write through Bitmap16 into the temporary wallpaper directory under the source name,
    // then rename to prefix + base name + suffix unless the name already has that form.
    Bitmap resizeImg = resizeFile(file);
    if(null == resizeImg)
    {
      return null;
    }
    //Save pictures for Smartphoneconnect
    Bitmap16 bitmap16 = new Bitmap16();
    bitmap16.loadBufferedImage(resizeImg);

    String rntPath = null;
    String wallpaperDir = Environment.getExternalStorageDirectory().getPath() + WALLPAPER_TEMP_DIR;
    File transferDir = new File(wallpaperDir);

    // mkdirs also returns false when the directory already exists; both outcomes carry on.
    if (transferDir.mkdirs())
    {
      Log.d(TAG, String.format("%s%s%s", "Created the directory ",
          transferDir.getAbsolutePath(), " success"));
    }
    else
    {
      Log.d(TAG, "The directory is exists");
    }

    File dst = new File(wallpaperDir, file.getName());
    String dstPath = dst.getPath();
    File renameFile = null;
    try
    {
      bitmap16.saveForDectHandset(dstPath, resizeImg, false);

      //Change the filename to the request Wallpaper.
      String correctName = null;
      String originalFileName = dst.getName();
      // The backslash escapes only the first character of the suffix string. The whole name must
      // be prefix, twelve digits, then suffix.
      Pattern p = Pattern.compile("^" + sContext.getString(R.string.wallpaper_prefix) + "\\d{12}\\" + sContext.getString(R.string.wallpaper_suffix) + "$");
      Matcher m = p.matcher(originalFileName);
      Log.d(TAG, "makeTransferFile() originalFileName="+ originalFileName);
      if(m.matches())
      {
        renameFile = new File(wallpaperDir, originalFileName);
        Log.d(TAG, "makeTransferFile() not rename");
      }
      else
      {
        // Example: "240703140509.png" gives a base of "240703140509", which is then wrapped in the
        // prefix and suffix.
        int dotPos = dst.getName().lastIndexOf('.');
        correctName = sContext.getString(R.string.wallpaper_prefix)+ dst.getName().substring(0,dotPos) + sContext.getString(R.string.wallpaper_suffix);
        renameFile = new File(wallpaperDir, correctName);
        //rename
        if (dst.renameTo(renameFile))
        {
          Log.d(TAG, "makeTransferFile() rename newFileName="+ correctName);
        }
        else
        {
          Log.d(TAG, "makeTransferFile() rename false");
        }
      }
    }
    catch (FileNotFoundException e)
    {
      fileAccessError();
    }
    catch (IOException e)
    {
      fileAccessError();
      e.printStackTrace();
    }

    // renameFile stays null only when writing threw before a target name was chosen, so a null
    // return means nothing was produced.
    if (renameFile == null)
    {
      rntPath = null;
    }
    else
    {
      rntPath = renameFile.getAbsolutePath();
    }

    return rntPath;
  }

  /**
   * <p> Decode the image file and scale it to the wallpaper size.</p>
   *
   * @return Scaled bitmap, or null on failure
   */
  public Bitmap resizeFile(File orgFile)
  {

    // Variables to be used for saving
    InputStream fis = null;

    // Scaling the image
    Bitmap bmp = null;
    try
    {
      fis = new FileInputStream(orgFile);
      // An empty file is rejected before decoding. The stream is already open, and the finally
      // block closes it on this early return too.
      if (orgFile.length() == 0)
      {// If is blank, do not decode the image file
        fileAccessError();
        return null;
      }

      bmp = BitmapFactory.decodeStream(fis);
      if (bmp == null)
      {// If it fails decode the image file
        fileAccessError();
        return null;
      }

      // Stretched to exactly 240x264 without filtering; the source aspect ratio is not kept.
      bmp = Bitmap.createScaledBitmap(bmp, WALLPAPER_WIDTH, WALLPAPER_HEIGHT, false);// Standard definition wallpaper
    }
    catch (FileNotFoundException e)
    {
      // A missing file returns null without calling fileAccessError, unlike the empty and
      // undecodable cases.
      e.printStackTrace();
    }
    catch (OutOfMemoryError e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (fis != null)
      {
        try
        {
          fis.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }

    return bmp;
  }

  /**
   * <p> Save an image for gallery. </p>
   *
   * @return true if the image was saved
   */
  public boolean saveFileForGallery(File orgFile, Bitmap resizeImg)
  {
    boolean rnt = false;
    // The gallery copy goes to the root of external storage, not the temporary directory, and gets
    // the same prefix/suffix renaming.
    String filePath = Environment.getExternalStorageDirectory().getPath();
    File dst = new File(filePath, orgFile.getName());
    String dstPath = dst.getPath();

    // Save the image file for viewing Gallery
    Bitmap16 bitmap16 = new Bitmap16();
    try
    {
      bitmap16.saveForGallery(dstPath, resizeImg);

      int dotPos = dst.getName().lastIndexOf('.');
      String newFileName = sContext.getString(R.string.wallpaper_prefix) + dst.getName().substring(0,dotPos) + sContext.getString(R.string.wallpaper_suffix);
      if (dst.renameTo(new File(filePath, newFileName)))
      {
        Log.d(TAG, "makeTransferFile() rename newFileName="+ newFileName);
      }
      else
      {
        Log.d(TAG, "makeTransferFile() rename false");
      }

      // Update media
      sContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath + "/" + newFileName)));

      rnt = true;
    }
    catch (FileNotFoundException e)
    {
      fileAccessError();
    }
    catch (IOException e)
    {
      fileAccessError();
      e.printStackTrace();
    }

    Log.d(TAG, "saveFileForGallery() rnt="+ rnt + " file=" + dst);
    return rnt;
  }

  /**
   * <p> File access error notification.</p>
   */
  private void fileAccessError()
  {
    // Same check order as isWallpaperSize, but the last branch shows a different warning.
    if (!ModelInterface.getInstance().isSdCardPresent(false))
    {// SD card not inserted
      ViewManager.getInstance().notifyPendingSync();
    }
    else if (0L >= ModelInterface.getInstance().getAvailableSize(sContext.getExternalFilesDir(null).getAbsolutePath()))
    {// No free space
      ViewManager.getInstance().notifyPendingFinish();
    }
    else
    {
      ViewManager.getInstance().showStartMoreWarning();
    }
  }
}
