/*
 * Base Android service that receives each start intent and passes it to a subclass's msgDispose,
 * and offers a helper that posts a status-bar notification. The shared message parser is fetched
 * when the service object is built. appContext is set in onCreate and checked again in onStart
 * before dispatch. Binding is not supported, so the service is driven only through start intents.
 */
package com.cloud.app.servers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cloud.app.control.CloudApplication;

import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

/**
 * 消息接收service
 *
 */
public abstract class CloudDistributeMessageService extends Service {

    /**
     * sendNotification uses this for both the PendingIntent and the NotificationManager, so it
     * must be set before any notification is sent.
     */
    protected CloudApplication appContext = null;
    protected HXMessagDispose mMsgHelp;

    /**
     * Takes the single process-wide parser, so every subclass shares its duplicate caches.
     */
    public CloudDistributeMessageService() {
        mMsgHelp = HXMessagDispose.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; work arrives only through onStart.
        return null;
    }

    @Override
    public void onCreate() {
        appContext = (CloudApplication) getApplication();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (appContext == null) {
            appContext = (CloudApplication) getApplication();
        }
        msgDispose(intent);
    }

    /**
     * Receives each start intent, after appContext has been set.
     */
    protected abstract void msgDispose(Intent intent);

    /**
     * Uses the fixed id 100 and request code 100, so each call replaces the notification already
     * shown. With FLAG_UPDATE_CURRENT, a matching pending intent keeps its identity but takes the
     * new intent's extras.
     */
    protected void sendNotification(String ticker, String msgBody, Intent intent) {
        int icon = android.R.drawable.stat_notify_chat;
        CharSequence tickerText = "云种云养";
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        // 默认声音提醒
        notification.defaults = Notification.DEFAULT_SOUND;
        // This assignment replaces all flags; auto-cancel removes the notification once it is
        // tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        try {
            PendingIntent contentIntent = PendingIntent.getActivity(appContext, 100, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
            notification.extras.putCharSequence(Notification.EXTRA_TITLE, ticker);
            notification.extras.putCharSequence(Notification.EXTRA_TEXT, msgBody);
            NotificationManager  nm = (NotificationManager) appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            nm.notify( 100, notification);
        } catch (Exception e) {
            LL.i("MSG-->service-->sendNotif-->ERR:" + e.toString());
            ERR.printStackTrace(e);
        }
    }
}
