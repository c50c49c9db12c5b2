/*
 * Checks that a new screenshot row in MediaStore reaches the game through GetDisScreenShotCallback
 * as a Base64 PNG with the same pixels. It also checks that ignored changes, other file names and
 * old rows send nothing, and that the observer's thread ends when the activity is destroyed. A
 * MediaStoreProvider is registered under "media" before the app starts, so inserts to the external
 * images URI succeed.
 */
package app.floatbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.dordania.Game;
import com.dordania.activity.MainActivity;

import device.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotObserverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;
    private Bitmap image;

    @Before
    public void startWithMediaStore() {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        activity = Game.start();
        image = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        // The single red pixel at (2,1) in the 6x4 blue image makes sameAs fail if the image sent
        // were mirrored or changed in any pixel.
        image.setPixel(2, 1, Color.RED);
    }

    // Saves the image under the name and adds it to the external images, added the given seconds ago.
    private void addImage(String name, long secondsAgo) throws Exception {
        // Each call gets a new folder, and TemporaryFolder deletes it after the test.
        File file = new File(folder.newFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("datetaken", now);
        // date_added is in seconds, so secondsAgo backdates the row by that many seconds; 60 makes
        // it too old to count.
        values.put("date_added", now / 1000 - secondsAgo);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The insert is handled on the "Screenshot_Observer" thread; idling its looper waits for
        // that work before the test asserts.
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (looper.getThread().getName().equals("Screenshot_Observer"))
                shadowOf(looper).idle();
    }

    @Test
    public void newScreenshotReachesTheGameAsTheSameImage() throws Exception {
        // The observer starts out ignoring changes, so the flag is cleared before the image is
        // added.
        activity.screenshotObserver.ignoreChanges = false;
        addImage("Screenshot_20261218.png", 0);
        String sent = Game.received("GetDisScreenShotCallback").get(0);
        // The message body is the PNG in Base64, so decoding it gives back the file's bytes.
        byte[] png = Base64.decode(sent, Base64.DEFAULT);
        assertTrue(image.sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));
    }

    @Test
    public void otherImagesOldRowsAndIgnoredChangesSendNothing() throws Exception {
        // This image is added while changes are still ignored, so it sends nothing.
        addImage("Screenshot_ignored.png", 0);
        activity.screenshotObserver.ignoreChanges = false;
        // A name without the Screenshot_ prefix is logged as not a screenshot.
        addImage("IMG_camera.png", 0);
        assertTrue(Game.logged("screenShot.handleMedia", "Not screenshot event"));
        // A row added 60 seconds back is rejected for its time.
        addImage("Screenshot_old.png", 60);
        assertTrue(Game.logged("screenShot.handleMedia", "invaild time"));
        // None of the three rows reached the game.
        assertEquals(0, Game.received("GetDisScreenShotCallback").size());
    }

    @Test
    public void observerThreadEndsWhenTheActivityIsDestroyed() throws Exception {
        ActivityController<MainActivity> controller = Game.launch();
        // The private observerThread field is read by reflection so the test can wait on the
        // thread itself.
        Thread thread = ReflectionHelpers.getField(controller.get().screenshotObserver, "observerThread");
        controller.destroy();
        // The join waits at most 5 seconds, so a thread that destroy fails to stop makes the test
        // fail instead of hang.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
