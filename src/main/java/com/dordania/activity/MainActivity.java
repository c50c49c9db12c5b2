package com.dordania.activity;

import android.content.Intent;
import android.os.Bundle;

import app.floatbutton.FloatButtonHelper;
import app.floatbutton.ScreenshotObserver;

import com.dordania.google.GoogleManager;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Launcher activity and host of the Unity player. The game reaches the helpers through the public
 * fields of UnityPlayer.currentActivity.
 */
public class MainActivity extends UnityPlayerActivity {
    public GoogleManager googleManager;
    public FloatButtonHelper floatButtonHelper;
    public ScreenshotObserver screenshotObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleManager = new GoogleManager(this);
        floatButtonHelper = new FloatButtonHelper(this);
        screenshotObserver = new ScreenshotObserver(this);
    }

    // The game chooses the sign-in request code, so every result goes to the sign-in handler.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        googleManager.handleSignInResult(data);
    }

    @Override
    protected void onDestroy() {
        googleManager.destroyBillingLifecycle();
        screenshotObserver.unregisterObservers();
        super.onDestroy();
    }
}
