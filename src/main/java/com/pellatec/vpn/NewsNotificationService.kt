package com.pellatec.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.TokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Started service that asks the backend whether the saved session has unread News, posts one
 * notification if it does, and stops itself.
 */
class NewsNotificationService : Service() {

    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {

        // With no saved session there is nothing to ask.
        val authorizationHeader = TokenManager(this).getAuthorizationHeader()

        if (authorizationHeader == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }

        serviceScope.launch {

            try {
                val unread = ApiClient.service.getNewsUnreadCount(authorizationHeader)

                if (unread.hasUnread) {
                    getSystemService(
                        NotificationManager::class.java
                    )?.notify(
                        NOTIFICATION_ID,
                        buildNotification()
                    )
                }
            } catch (error: Exception) {
                // A failed check posts nothing; the next start asks again.
            }

            stopSelf(startId)
        }

        return START_NOT_STICKY
    }

    private fun buildNotification(): Notification {

        val launchIntent =
            packageManager.getLaunchIntentForPackage(packageName)

        launchIntent?.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP

        val launchPendingIntent =
            PendingIntent.getActivity(
                this,
                1003,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE or
                        PendingIntent.FLAG_UPDATE_CURRENT
            )

        return NotificationCompat.Builder(
            this,
            CHANNEL_ID
        )
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(
                "PellaTec VPN · News"
            )
            .setContentText(
                "Tienes News sin leer."
            )
            .setContentIntent(launchPendingIntent)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setPriority(
                NotificationCompat.PRIORITY_DEFAULT
            )
            .build()
    }

    private fun createNotificationChannel() {

        val manager =
            getSystemService(
                NotificationManager::class.java
            )

        val channel = NotificationChannel(
            CHANNEL_ID,
            "News de PellaTec",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description =
                "Avisa cuando hay News sin leer."
        }

        manager?.createNotificationChannel(
            channel
        )
    }

    override fun onDestroy() {
        serviceScope.cancel()
        super.onDestroy()
    }

    override fun onBind(
        intent: Intent?
    ): IBinder? = null

    companion object {

        private const val CHANNEL_ID =
            "pellatec_news"

        /**
         * One ID for every post, so a later check replaces the notification instead of adding
         * another.
         */
        private const val NOTIFICATION_ID =
            2202
    }
}
