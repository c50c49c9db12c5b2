/*
 * Handles Google Sign-In for Unity. initClient builds a client that asks for the email and an ID
 * token. startSignIn opens the sign-in activity, and handleSignInResult reads the returned Intent.
 * It sends "OnGoogleSignInRespone" either status 0 with the account fields or status 1 with the
 * error code. initClient must run first, because startSignIn and signOut use client.
 */
package com.dordania.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInHelper {
    private GoogleSignInClient client;
    //这个web的clientid在google cloud生成
    private String clientId="YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    private Activity activity;

    public GoogleSignInHelper(Activity activity) {
        this.activity = activity;
    }

    //配置登陆参数
    public void initClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(clientId)
                .build();
        client = GoogleSignIn.getClient(activity, gso);
    }

    //解析登陆后返回的数据
    public void handleSignInResult(Intent data) {
        Log.v("google signIn: ", "=======result callback======");
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when sign-in failed, which moves control to the status
            // 1 branch below.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            //login success
            JSONObject jo = new JSONObject();
            // Add the response code
            try {
                jo.put("status", 0); // Success
                jo.put("account", account.getAccount().name);
                jo.put("id", account.getId());
                jo.put("name", account.getDisplayName());
                jo.put("email", account.getEmail());
                jo.put("token", account.getIdToken());
                // org.json's put removes the key when the value is null, so any null account field
                // is left out of the message instead of sent as null.
                jo.put("photoUrl", account.getPhotoUrl());
                UnityPlayer.UnitySendMessage("GameManager", "OnGoogleSignInRespone",
                        jo.toString());
                // The copy is made by parsing the sent text again, so the token is removed only
                // from the logged copy, not from the message Unity already got.
                JSONObject logged = new JSONObject(jo.toString());
                logged.remove("token");
                Log.v("google signIn success:", logged.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ApiException e) {
            //login fail
            JSONObject jo = new JSONObject();
            // Add the response code
            try {
                jo.put("status", 1); // fail
                jo.put("errCode", e.getStatusCode());
                UnityPlayer.UnitySendMessage("GameManager", "OnGoogleSignInRespone",
                        jo.toString());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            Log.w("ContentValues", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    //开始登陆
    public void startSignIn(int requestCode) {
        Log.v("google signIn: ", "======request signIn=======");
        Intent signInIntent = client.getSignInIntent();
        // requestCode comes back with the activity result, and that result Intent is meant to be
        // passed to handleSignInResult.
        activity.startActivityForResult(signInIntent, requestCode);
    }

    //登出
    public void signOut() {
        client.signOut();
    }
}
