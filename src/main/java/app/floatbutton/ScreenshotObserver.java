/*
 * Watches the internal and external image stores for changes. When the newest image looks like a
 * fresh screenshot, it sends that image to the Unity object "GameManager" as a Base64 string. The
 * constructor registers both observers on a private handler thread, so queries, waiting and
 * decoding run off the UI thread. Changes are dropped while the public ignoreChanges flag is true,
 * which it is at start. Each accepted change queries the newest image row in that store and passes
 * it to handleMedia, which checks the image's age and path, then decodes it and sends it.
 */
package app.floatbutton;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Base64;

import app.util.AppHelper;
import app.util.ImageUtils;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;

public class ScreenshotObserver {
  /**
   * Lower-case substrings; a path that contains any one of them counts as a screenshot.
   */
  private static final String[] SCREENSHOT_KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap"};
  private ContentObserver internalObserver;
  private ContentObserver externalObserver;
  private HandlerThread observerThread;
  private Handler handler;
  private Activity activity;
  /**
   * The columns read from each row. _id is used to build the content URI, _data is read as the
   * path, and date_added is used for the age check.
   */
  private static final String[] PROJECTION = {"_id", "_data", "datetaken", "date_added"};
  /**
   * Starts as true, so nothing is reported until outside code sets it to false. onChange checks it
   * on every notification.
   */
  public boolean ignoreChanges = true;

  public ScreenshotObserver(Activity activity) {
    this.activity = activity;
    registerObservers();
  }

  /**
   * Matches on the lower-cased path alone; dateTaken is not used. A null path never counts as a
   * screenshot.
   */
  private boolean isScreenshotPath(String path, long dateTaken) {
    if (path == null)
      return false;
    path = path.toLowerCase();
    for (String keyword : SCREENSHOT_KEYWORDS) {
      if (path.contains(keyword))
        return true;
    }
    return false;
  }

  // Queries the most recently taken image and hands it to handleMedia.
  private void queryLatestImage(Uri uri) {
    Cursor cursor = null;
    try {
      // Before Android R the limit is appended to the sort-order string. From R onward, the sort
      // and the limit go in a query Bundle.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        AppHelper.log("screenShot", "use sql");
        cursor = activity.getContentResolver().query(uri, PROJECTION, null, null, "datetaken desc limit 1");
      } else {
        AppHelper.log("screenShot", "use bundle");
        Bundle queryArgs = new Bundle();
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"datetaken"});
        // Descending, so the newest image comes first.
        queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
        queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
        cursor = activity.getContentResolver().query(uri, PROJECTION, queryArgs, null);
      }
      // A null cursor or an empty result means nothing is handled. Any exception from the query or
      // from handling is printed and dropped, and the finally block closes the cursor in either
      // case.
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          int dataIndex = cursor.getColumnIndex("_data");
          int dateTakenIndex = cursor.getColumnIndex("datetaken");
          int dateAddedIndex = cursor.getColumnIndex("date_added");
          String path = cursor.getString(dataIndex);
          long dateTaken = cursor.getLong(dateTakenIndex);
          long dateAdded = cursor.getLong(dateAddedIndex);
          // Appending the row id to the store URI gives the content URI that handleMedia reads
          // from on newer Android versions.
          Uri contentUri = ContentUris.withAppendedId(uri, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
          handleMedia(path, dateTaken, dateAdded, contentUri);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null && !cursor.isClosed())
        cursor.close();
    }
  }

  private void handleMedia(final String path, long dateTaken, long dateAdded, Uri contentUri) {
    String message;
    // Age is checked first; a row that is not recent is only logged.
    if (!isRecent(dateAdded)) {
      message = "invaild time:" + dateAdded;
    } else {
      // Checks the path up to seven times with a 100 ms sleep between checks. waited must reach
      // 600 before the give-up test passes. If no check matches, the method returns early with its
      // own log line. The sleeps run on the observer thread.
      long waited = 0;
      while (true) {
        if (isScreenshotPath(path, dateTaken))
          break;
        if (waited > 500L) {
          AppHelper.log("screenShot.handleMedia", "Not screenshot event");
          return;
        }
        waited += 100;
        try {
          Thread.sleep(100L);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      AppHelper.log("screenShot.handleMedia", path + " " + dateTaken + " " + dateAdded);
      Bitmap bitmap = null;
      // From Android Q onward, the image is read through its content URI; older versions read the
      // file path directly.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        final ContentResolver resolver = this.activity.getContentResolver();
        try (InputStream stream = resolver.openInputStream(contentUri)) {
          bitmap = ImageUtils.decodeStream(stream);
        } catch (Exception e) {
          AppHelper.log("screenShot.handleMedia", "InputStream exception:" + contentUri);
          e.printStackTrace();
        }
      } else {
        bitmap = ImageUtils.readBitmapFile(path);
      }
      if (bitmap != null) {
        // Base64.DEFAULT inserts line breaks into the output.
        UnityPlayer.UnitySendMessage("GameManager", "GetDisScreenShotCallback", Base64.encodeToString(ImageUtils.bitmapToBytes(bitmap), Base64.DEFAULT));
        return;
      }
      // A failed decode falls through to the shared log line below.
      message = "bitmap is null";
    }
    AppHelper.log("screenShot.handleMedia", message);
  }

  // date_added is in seconds; accept only images added within the last two seconds.
  private boolean isRecent(long dateAdded) {
    // The difference is absolute, so a date_added up to a second in the future also passes.
    // Example: with now at 1000, a date_added of 999 passes, while 998 gives a difference of 2 and
    // fails.
    long now = System.currentTimeMillis() / 1000L;
    long difference = Math.abs(now - dateAdded);
    return difference < 2L;
  }

  /**
   * Called from the constructor. Each call starts a new handler thread and registers fresh
   * observers for both stores; the true argument includes descendant URIs.
   */
  public void registerObservers() {
    observerThread = new HandlerThread("Screenshot_Observer");
    observerThread.start();
    handler = new Handler(observerThread.getLooper());
    internalObserver = new ImageObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
    externalObserver = new ImageObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
    activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
    activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
  }

  /**
   * quitSafely lets notifications that are already queued finish before the thread's looper stops.
   */
  public void unregisterObservers() {
    activity.getContentResolver().unregisterContentObserver(internalObserver);
    activity.getContentResolver().unregisterContentObserver(externalObserver);
    observerThread.quitSafely();
  }

  /**
   * One observer per store: onChange runs on the handler's thread and queries the store it was
   * created for.
   */
  private class ImageObserver extends ContentObserver {
    private Uri uri;

    public ImageObserver(Uri uri, Handler handler) {
      super(handler);
      this.uri = uri;
    }

    /**
     * Changes caused by this app itself are also delivered.
     */
    @Override
    public boolean deliverSelfNotifications() {
      return true;
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      if (ignoreChanges)
        return;
      AppHelper.log("screenShot.onChange", uri.toString());
      queryLatestImage(uri);
    }
  }
}
