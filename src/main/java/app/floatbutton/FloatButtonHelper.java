/*
 * Builds a transparent full-screen overlay on the activity that holds two draggable image buttons,
 * and lets Unity show it, hide it and choose which buttons appear. updateLayout and setButtons
 * post their work to the UI thread. updateLayout creates the overlay on first use through
 * createLayout, which also wires the click handlers. The visible buttons are tracked as two string
 * lists: setButtons stores the requested one, and applyButtons changes visibility and the lock
 * flags only when that list differs from the last one applied. A click on an unlocked button
 * reports to the Unity object "GameManager", the first button after a confirm dialog and the
 * second directly.
 */
package app.floatbutton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ui.drag.DragLayout;
import app.util.AppHelper;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatButtonHelper {
    private final Activity activity;
    private final String packageName;
    private final Resources resources;
    private RelativeLayout baseLayout;
    private ImageView homeButton;
    private ImageView shopButton;
    /**
     * Ids given to created views in order: the first button gets 10000 and the second gets 10001.
     */
    private int nextViewId = 10000;
    /**
     * Lock flags make the click handlers ignore a button. They are set when the button is hidden
     * and cleared when it is shown.
     */
    private boolean homeLocked = false;
    private boolean shopLocked = false;
    /**
     * The last list applied to the views, compared by content with requestedButtons so that an
     * unchanged request does nothing. Both lists start as {"1", "2"}, which matches the initial
     * state where both buttons are visible and unlocked.
     */
    private String[] shownButtons = {"1", "2"};
    private String[] requestedButtons = {"1", "2"};

    /**
     * Caches the package name and resources because every image and string here is looked up by
     * name at run time.
     */
    public FloatButtonHelper(Activity activity) {
        this.activity = activity;
        packageName = activity.getApplication().getPackageName();
        resources = this.activity.getResources();
    }

    private void hideButton(ImageView button) {
        if (button != null)
            button.setVisibility(View.GONE);
    }

    private void showButton(ImageView button) {
        if (button != null)
            button.setVisibility(View.VISIBLE);
    }

    /**
     * createLayout stores the result in baseLayout, and the other methods test that field to know
     * whether the overlay exists.
     */
    private RelativeLayout createBaseLayout() {
        RelativeLayout layout = new RelativeLayout(activity);
        // The transparent overlay covers the whole content area.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(layout, layoutParams);
        layout.setBackgroundColor(Color.argb(0, 0, 0, 0));
        return layout;
    }

    private LinearLayout createButtonLayout() {
        // A DragLayout holds both buttons so they move together. The new views are also kept in
        // homeButton and shopButton, which createLayout uses right after this returns.
        LinearLayout buttonLayout = new DragLayout(activity);
        ImageView homeView = new ImageView(activity);
        // getIdentifier resolves the drawable by its name inside this app's package.
        homeView.setImageResource(resources.getIdentifier("an_fh", "drawable", packageName));
        homeButton = homeView;
        homeView.setId(nextViewId);
        nextViewId++;
        buttonLayout.addView(homeView);
        ImageView shopView = new ImageView(activity);
        shopView.setImageResource(resources.getIdentifier("an_cz", "drawable", packageName));
        shopButton = shopView;
        shopView.setId(nextViewId);
        nextViewId++;
        buttonLayout.addView(shopView);
        buttonLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        buttonLayout.setPadding(0, 0, 0, 0);
        buttonLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
        return buttonLayout;
    }

    private void lockHome() {
        homeLocked = true;
        hideButton(this.homeButton);
    }

    private void lockShop() {
        shopLocked = true;
        hideButton(this.shopButton);
    }

    // Locks and hides both buttons, then unlocks the ones listed ("1" = home, "2" = shop).
    private void applyButtons() {
        // Before the overlay exists nothing is applied and shownButtons stays unchanged, so a list
        // sent early by setButtons is applied on the next updateLayout(1).
        if (baseLayout == null) {
            AppHelper.log("CreateBackButtonHelper", "mBaseLayout == null");
            return;
        }
        if (Arrays.equals(shownButtons, requestedButtons)) {
            return;
        }
        // Example: a request of {"2"} locks and hides both buttons, then unlocks only the second,
        // which leaves it the only visible button. An empty list leaves both hidden, and
        // unrecognised strings are skipped.
        lockShop();
        lockHome();
        for (String button : requestedButtons)
            switch (button) {
                case "1":
                    unlockHome();
                    break;
                case "2":
                    unlockShop();
                    break;
            }
        // Recorded only after applying, so a later identical request returns at the equality
        // check.
        shownButtons = requestedButtons;
    }

    private void unlockShop() {
        shopLocked = false;
        showButton(shopButton);
    }

    /**
     * The dialog texts are string resources looked up by name. Only the positive button reports to
     * Unity, sending {"result":1}; the negative button just closes the dialog.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(resources.getIdentifier("confirmTitle", "string", packageName));
        builder.setMessage(resources.getIdentifier("confirmText", "string", packageName));
        builder.setPositiveButton(resources.getIdentifier("ok", "string", packageName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                JSONObject result = new JSONObject();
                try {
                    result.put("result", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage("GameManager", "OnClickFloatActionButton", result.toString());
            }
        });
        builder.setNegativeButton(resources.getIdentifier("cancel", "string", packageName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void unlockHome() {
        homeLocked = false;
        showButton(homeButton);
    }

    // mode 0 hides the layout, mode 1 applies the buttons and shows it.
    public void updateLayout(final int mode) {
        // The work runs on the UI thread of Unity's current activity because it creates and
        // changes views.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseLayout == null) {
                    AppHelper.log("CreateBackButtonHelper", "Create");
                    createLayout();
                }
                // Any mode other than 0 or 1 only makes sure the overlay exists.
                switch (mode) {
                    case 0:
                        hideLayout();
                        break;
                    case 1:
                        // Applying first means the overlay becomes visible with the requested
                        // buttons already set.
                        applyButtons();
                        showLayout();
                        break;
                }
            }
        });
    }

    public void setButtons(final String[] buttons) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is set on the UI thread, the same thread where applyButtons reads it.
                requestedButtons = buttons;
                applyButtons();
            }
        });
    }

    /**
     * This method touches views, so it must run on the UI thread; updateLayout calls it from
     * there. A second call only logs and returns, so the buttons and listeners are built once.
     */
    public void createLayout() {
        if (baseLayout != null) {
            AppHelper.log("CreateBackButtonHelper", "mBaseLayout != null, mBaseLayout already created");
            return;
        }
        baseLayout = createBaseLayout();
        LinearLayout buttonLayout = createButtonLayout();
        // The button strip sizes itself to its content and starts at the overlay's top-left
        // corner.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        baseLayout.addView(buttonLayout, layoutParams);
        homeButton.setX(0.0F);
        shopButton.setX(0.0F);
        // A click on a locked button is logged and dropped. Otherwise the first button asks for
        // confirmation before it reports.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.log("CreateBackButtonHelper", "onclick, homeBtn---------------------");
                if (homeLocked) {
                    AppHelper.log("CreateBackButtonHelper", "onclick, lockHome");
                    return;
                }
                showConfirmDialog();
            }
        });
        // The second button reports {"result":2} to the same Unity method, with no dialog.
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.log("CreateBackButtonHelper", "onclick, shopBtn---------------------");
                if (shopLocked) {
                    AppHelper.log("CreateBackButtonHelper", "onclick, lockShop");
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("result", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage("GameManager", "OnClickFloatActionButton", result.toString());
            }
        });
    }

    /**
     * hideLayout and showLayout only log when they are called before the overlay exists.
     */
    public void hideLayout() {
        if (baseLayout != null) {
            // INVISIBLE keeps the overlay's place but does not draw it.
            baseLayout.setVisibility(View.INVISIBLE);
            return;
        }
        AppHelper.log("CreateBackButtonHelper", "hideLayout: mBaseLayout == null");
    }

    /**
     * bringToFront moves the overlay above content views added after it, so the buttons stay on
     * top.
     */
    public void showLayout() {
        if (baseLayout != null) {
            baseLayout.setVisibility(View.VISIBLE);
            baseLayout.bringToFront();
            return;
        }
        AppHelper.log("CreateBackButtonHelper", "showLayout: mBaseLayout == null");
    }
}
