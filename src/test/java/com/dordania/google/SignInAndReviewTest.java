/*
 * Tests Google sign-in and in-app review through the googleManager of a started MainActivity.
 * Sign-in is driven by taking the activity the shadow saw started for result and feeding a chosen
 * result code and intent back to it; replies are read from Game.received.
 */
package com.dordania.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dordania.Game;
import com.dordania.activity.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInAndReviewTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Game.start();
    }

    // The game asks for sign-in; the sign-in screen answers with the data.
    private void signIn(int resultCode, Intent data) {
        activity.googleManager.startSignIn(9001);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The request code passed to startSignIn must come back unchanged on the started activity.
        assertEquals(9001, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void chosenAccountReachesTheGame() {
        // The expected reply repeats the email as account and escapes each slash as \/, as
        // Android's org.json writes it.
        GoogleSignInAccount account = new GoogleSignInAccount("42", "Ann", "ann@example.com", "id-token", "https://example.com/ann.png");
        signIn(Activity.RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, account));
        assertEquals(List.of("{\"status\":0,\"account\":\"ann@example.com\",\"id\":\"42\",\"name\":\"Ann\","
                + "\"email\":\"ann@example.com\",\"token\":\"id-token\",\"photoUrl\":\"https:\\/\\/example.com\\/ann.png\"}"),
                Game.received("OnGoogleSignInRespone"));
        activity.googleManager.signOut();
    }

    @Test
    public void cancelledSignInReportsTheStatusCode() {
        signIn(Activity.RESULT_CANCELED, null);
        // 12501 is the Google sign-in status code for a cancelled sign-in.
        assertEquals(List.of("{\"status\":1,\"errCode\":12501}"), Game.received("OnGoogleSignInRespone"));
    }

    @Test
    public void reviewFlowFinishes() {
        // The review flow must end with a single reply of code 0.
        activity.googleManager.requestReview();
        Game.idle();
        assertEquals(List.of("{\"code\":0}"), Game.received("OnGoogleReviewsResponse"));
    }
}
