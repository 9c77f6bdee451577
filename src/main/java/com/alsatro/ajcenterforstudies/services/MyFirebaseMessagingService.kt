/*
 * Receives Firebase Cloud Messaging callbacks and logs each incoming message and refreshed token.
 * A message with a non-empty data payload goes to scheduleJob. One with a notification payload is
 * posted through sendNotification and also starts MainActivity in a new task. sendNotification
 * builds a notification whose tap reopens MainActivity, registers its channel on Android O and
 * later, and posts it under a fixed id.
 */
package com.alsatro.ajcenterforstudies.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import com.alsatro.ajcenterforstudies.Activities.MainActivity
import com.alsatro.ajcenterforstudies.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    public override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)
        // The data payload is a map, so an empty map skips scheduleJob; a message can carry both
        // payloads and take both branches.
        if (remoteMessage.data.size > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            scheduleJob()
        }
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
            // Title may be null and falls back to the app name; the body may be null too.
            sendNotification(remoteMessage.notification!!.title, remoteMessage.notification!!.body)
            val main = Intent(this, MainActivity::class.java)
            // A Service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(main)
        }
    }

    private fun scheduleJob() {
    }

    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: " + token)
    }

    private fun sendRegistrationToServer(token: String?) {
        Log.d(TAG, "sendRegistrationTokenToServer(" + token + ")")
        var androidId = Settings.Secure.getString(contentResolver,
                Settings.Secure.ANDROID_ID)
        var manufacturer: String = android.os.Build.MANUFACTURER
        var model: String = android.os.Build.MODEL
    }

    private fun sendNotification(title: String?, messageBody: String?) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // CLEAR_TOP finishes any activities above an existing MainActivity instead of stacking a
        // new one, and FLAG_ONE_SHOT lets this PendingIntent fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT)
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title ?: getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this for every message keeps a single channel.
            val channel = NotificationChannel(channelId,
                    "Channel title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 0 makes each new notification replace the previous one rather than stack
        // beside it.
        notificationManager.notify(0, notificationBuilder.build())
    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }
}
