/*
 * Firebase Cloud Messaging service that connects FCM to the Unity side. Static helpers fetch the
 * registration token and forward it to Unity as JSON. Other helpers subscribe to or unsubscribe
 * from topics and only log the outcome. Incoming messages with a data payload become a NotifyBean
 * that is handed to NotificationHelper, while notification-only messages go to Unity as JSON
 * holding messageId, title and body. All Firebase calls here are asynchronous, so results arrive
 * in completion listeners rather than as return values.
 */
package com.dordania.firebase;

import app.notify.NotifyBean;
import app.util.AppHelper;
import app.util.UnityMessenger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMsg extends FirebaseMessagingService {

    /**
     * The token reaches Unity's OnFirebaseTokenRsp handler asynchronously as {"token": ...}. On
     * failure it is only logged and Unity receives nothing.
     */
    public static void fetchToken() {
        AppHelper.log("日志-FirebaseMsg", "getToken: 执行获取FirebaseToken");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    AppHelper.log("日志-FirebaseMsg", "Fetching FCM registration token failed : " + task.getException());
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();
                //返回给Unity
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("token", token);
                    UnityMessenger.sendMessageToUnity("OnFirebaseTokenRsp", jsonObject.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The subscription outcome is only logged; callers get no result or callback.
     */
    public static void subscribeTopic(String topicUrl) {
        FirebaseMessaging.getInstance().subscribeToTopic(topicUrl).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                String msg = "Subscribed";
                if (!task.isSuccessful()) {
                    msg = "Subscribe failed";
                }
                AppHelper.log("日志-FirebaseMsg", msg);
            }
        });
    }

    /**
     * Mirrors subscribeTopic for leaving a topic, and likewise only logs the outcome.
     */
    public static void unsubscribeTopic(String topicUrl) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topicUrl).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                String msg = "unsubscribe";
                if (!task.isSuccessful()) {
                    msg = "unsubscribe  failed";
                }
                AppHelper.log("日志-FirebaseMsg", msg);
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // A non-empty data map takes precedence, so the notification payload is not forwarded to
        // Unity when data is present.
        AppHelper.log("日志-FirebaseMsg", "onMessageReceived From" + message.getFrom());
        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            // Handle the data payload
            try {
                AppHelper.log("日志-FirebaseMsg", "Message data payload: " + message.getData());
                // Create a new empty JSON object
                JSONObject customData = new JSONObject();
                // Every data entry is copied into a JSONObject, so the fields below can be read
                // with has/getString and given defaults.
                for (String key : message.getData().keySet()) {
                    Object value = message.getData().get(key);
                    customData.put(key, value);
                    AppHelper.log("日志-FirebaseMsg", "Key: " + key + " Value: " + value);
                }
                // Keys are case-sensitive (Title, Body, bgImgUrl, Icon), and a missing key yields
                // an empty string.
                String title = customData.has("Title") ? customData.getString("Title") : "";
                String content = customData.has("Body") ? customData.getString("Body") : "";
                String urlBackground = customData.has("bgImgUrl") ? customData.getString("bgImgUrl") : "";
                String icon = customData.has("Icon") ? customData.getString("Icon") : "";
                // 无背景图为1；有背景图时，无描述为2，有描述为3
                String msgType = "1";
                // For example, bgImgUrl set with an empty Body gives type 2, both set gives 3, and
                // no bgImgUrl gives 1 whatever Body holds.
                if (!urlBackground.isEmpty()) {
                    msgType = (content == null || content.isEmpty()) ? "2" : "3"; // 如果背景URL非空，选择具体类型
                }
                NotifyBean notifyBean = new NotifyBean();
                notifyBean.setTitle(title);
                notifyBean.setContent(content);
                notifyBean.setDefaultIcon(icon);
                notifyBean.setMsgType(msgType);
                notifyBean.setUrlBackground(urlBackground);
                // Display is delegated to NotificationHelper, which also receives the raw message.
                // This branch sends nothing to Unity itself.
                NotificationHelper.getInstance().handleMessage(this, notifyBean, message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Handle the notification payload
            RemoteMessage.Notification notification = message.getNotification();
            // Messages with neither a data payload nor a notification block are dropped without
            // logging.
            if (notification == null) {
                return;
            }
            AppHelper.log("日志-FirebaseMsg", "Message Notification: " + message.getNotification().getTitle());
            // org.json removes a key when it is put with a null value, so a missing title or body
            // is left out of the JSON sent to OnFirebaseMsgReceived.
            try {
                // Create a new empty JSON object
                JSONObject customData = new JSONObject();
                // 添加 messageId
                customData.put("messageId", message.getMessageId());
                // 添加 title
                customData.put("title", message.getNotification().getTitle());
                // 添加 body
                customData.put("body", message.getNotification().getBody());

                // Send the custom data to Unity
                UnityMessenger.sendMessageToUnity("OnFirebaseMsgReceived", customData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
