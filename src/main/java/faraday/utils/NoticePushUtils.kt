package faraday.utils

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/** 本地通知：以 id 为 tag 发出与取消 */
object NoticePushUtils {

    private const val CHANNEL = "local"

    fun showLocalNotification(activity: Activity, title: String, body: String, id: String, soundFile: String, routerInfo: String?) {
        val manager = NotificationManagerCompat.from(activity)
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "本地通知", NotificationManager.IMPORTANCE_DEFAULT))
        // Tapping opens the app with the route to show.
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!.putExtra("routerInfo", routerInfo)
        val notification = NotificationCompat.Builder(activity, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(activity, id.hashCode(), launch, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .apply { if (soundFile.isNotEmpty()) setSound(Uri.parse("android.resource://${activity.packageName}/raw/$soundFile")) }
            .build()
        manager.notify(id, 0, notification)
    }

    fun cancelLocalNotification(activity: Activity, id: String) = NotificationManagerCompat.from(activity).cancel(id, 0)
}
