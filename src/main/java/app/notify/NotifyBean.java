package app.notify;

import com.google.firebase.messaging.RemoteMessage;

/**
 * One push message as NotificationHelper shows it. msgType: 1 text, 2 picture only, 3 picture and text.
 */
public class NotifyBean {
    public String title;
    public String content;
    public String defaultIcon;
    public String msgType;
    public String urlBackground;
    /** The message this bean was made from; its data goes into the notification's intent and to the game. */
    public RemoteMessage remoteMessage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDefaultIcon() {
        return defaultIcon;
    }

    public void setDefaultIcon(String defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getUrlBackground() {
        return urlBackground;
    }

    public void setUrlBackground(String urlBackground) {
        this.urlBackground = urlBackground;
    }

    @Override
    public String toString() {
        return "NotifyBean{title='" + title + "', content='" + content + "', defaultIcon='" + defaultIcon
                + "', msgType='" + msgType + "', urlBackground='" + urlBackground + "'}";
    }
}
