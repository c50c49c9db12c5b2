/*
 * Checks the float-button overlay from the game's side. Taps on shop and home become
 * OnClickFloatActionButton messages, the game's calls show, hide and lock the buttons, and
 * dragging the bar moves it without clicking a button. Each test starts the app, shows the overlay
 * with updateLayout(1), idles the main looper and then finds home as id 10000 and shop as id
 * 10001.
 */
package app.floatbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dordania.Game;
import com.dordania.activity.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FloatButtonHelperTest {
    private MainActivity activity;
    private FloatButtonHelper helper;
    private View home;
    private View shop;

    @Before
    public void showButtons() {
        activity = Game.start();
        helper = activity.floatButtonHelper;
        helper.updateLayout(1);
        Game.idle();
        home = activity.findViewById(10000);
        shop = activity.findViewById(10001);
    }

    private List<String> clicks() {
        return Game.received("OnClickFloatActionButton");
    }

    private void answerDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        Game.idle();
        // Resetting drops the answered dialog, so the next getLatestAlertDialog call returns the
        // dialog from the next tap and not this one.
        ShadowDialog.reset();
    }

    @Test
    public void clicksReachTheGame() {
        shop.performClick();
        // Shop reports result 2 at once, without a confirmation.
        assertEquals(List.of("{\"result\":2}"), clicks());

        home.performClick();
        ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Home", dialog.getTitle().toString());
        assertEquals("Go back to the home screen?", dialog.getMessage().toString());
        // Cancelling the dialog sends nothing, so only the earlier shop message remains.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, clicks().size());

        home.performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming adds result 1 after the shop's result 2, because messages are listed oldest
        // first.
        assertEquals(List.of("{\"result\":2}", "{\"result\":1}"), clicks());
    }

    @Test
    public void gameShowsHidesAndLocksButtons() {
        View overlay = (View) home.getParent().getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, home.getVisibility());

        // With only "2" listed, home is GONE, and tapping it opens no dialog.
        helper.setButtons(new String[]{"2"});
        Game.idle();
        assertEquals(View.GONE, home.getVisibility());
        assertEquals(View.VISIBLE, shop.getVisibility());
        home.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With only "1" listed, a shop tap sends nothing to the game.
        helper.setButtons(new String[]{"1"});
        Game.idle();
        shop.performClick();
        assertEquals(0, clicks().size());

        // The unknown id "9" is ignored, and both known buttons are shown again.
        helper.setButtons(new String[]{"1", "2", "9"});
        Game.idle();
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(View.VISIBLE, shop.getVisibility());

        // Layout 0 makes the whole overlay INVISIBLE rather than GONE.
        helper.updateLayout(0);
        Game.idle();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    /**
     * Events are dispatched straight to the view, so x and y are in that view's own coordinates.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void buttonBarDragsAndStillClicks() {
        ViewGroup bar = (ViewGroup) home.getParent();
        touch(bar, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bar, MotionEvent.ACTION_MOVE, 60, 90);
        touch(bar, MotionEvent.ACTION_UP, 60, 90);
        // Worked example: the finger goes down at (10,10) and moves to (60,90), a move of (50,80)
        // that exceeds the touch slop. The bar starts at (0,0), so it lands at (50,80), which lies
        // inside the parent.
        assertEquals(50f, bar.getX(), 0.01f);
        assertEquals(80f, bar.getY(), 0.01f);
        // Once the move is a drag, the bar intercepts the events, so the release never reaches a
        // button and no click is sent.
        assertEquals(0, clicks().size());

        // A down and up at the same point move 0 pixels, inside the slop, so the bar does not
        // intercept and the tap at 10 pixels into shop clicks it.
        float x = shop.getLeft() + 10;
        touch(bar, MotionEvent.ACTION_DOWN, x, 10);
        touch(bar, MotionEvent.ACTION_UP, x, 10);
        Game.idle();
        assertEquals(List.of("{\"result\":2}"), clicks());
    }
}
