/*
 * Forwards replies to the Unity object named GameManager through UnityPlayer.UnitySendMessage. A
 * reply is either a JSON string given by the caller or an intent's extras gathered into one JSON
 * object.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends replies to the Unity GameManager object.
 */
public class UnityMessenger {

    public static void sendMessageToUnity(String method, String json) {
        UnityPlayer.UnitySendMessage("GameManager", method, json);
    }

    // Sends the intent's extras as one JSON object.
    public static void sendIntentToUnity(String method, Intent intent) {
        JSONObject json = new JSONObject();
        Bundle extras = intent.getExtras();
        // An intent with no extras still sends a message, the empty object {}.
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    // If JSONObject rejects a key or value, the stack trace is printed and that
                    // key is skipped, so the remaining extras are still sent.
                    json.put(key, extras.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        sendMessageToUnity(method, json.toString());
    }
}
