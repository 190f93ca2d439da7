package com.pellatec.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.IBinder
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Foreground service that shows the connected-state notification and handles its Disconnect
 * action.
 */
class VpnForegroundService : Service() {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope. The scope is cancelled in
     * onDestroy, which also stops any disconnect still running.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Kept across start commands, so a restart without the extra still shows the last country.
     */
    private var selectedCountry: String = "Predeterminado"

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {

        // Disconnect and stop return early, so they never repost the notification through
        // startForeground.
        when (intent?.action) {

            ACTION_DISCONNECT -> {
                disconnectFromNotification()
                return START_STICKY
            }

            ACTION_STOP -> {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
                return START_STICKY
            }
        }

        // A missing intent, missing extra or blank extra keeps the previous country.
        selectedCountry = intent
            ?.getStringExtra(EXTRA_COUNTRY)
            ?.takeIf { it.isNotBlank() }
            ?: selectedCountry

        startForeground(
            NOTIFICATION_ID,
            buildNotification(
                countryName = selectedCountry
            )
        )

        return START_STICKY
    }

    private fun disconnectFromNotification() {

        // Runs off the main thread. stopSelf runs only after cleanup, so the service stays up
        // until the session is cleared.
        serviceScope.launch {

            try {
                VpnRuntime.disconnect()
            } catch (error: Exception) {
                // Session cleanup runs even when the tunnel could not be brought down.
            }

            // The session state is cleared even when disconnect threw or returned false.
            getSharedPreferences(
                "vpn_session_state",
                Context.MODE_PRIVATE
            )
                .edit()
                .clear()
                .apply()

            // setPackage limits delivery to this app's own receivers.
            sendBroadcast(
                Intent(ACTION_VPN_DISCONNECTED)
                    .setPackage(packageName)
            )

            stopForeground(STOP_FOREGROUND_REMOVE)

            stopSelf()
        }
    }

    private fun buildNotification(
        countryName: String
    ): Notification {

        val launchIntent =
            packageManager.getLaunchIntentForPackage(packageName)

        // The launch intent is null when the package has no launcher activity, so the flags are
        // set only if one exists.
        launchIntent?.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP

        // Request codes 1001 and 1002 keep the launch and disconnect PendingIntents separate.
        // FLAG_UPDATE_CURRENT replaces the extras on each rebuild.
        val launchPendingIntent =
            PendingIntent.getActivity(
                this,
                1001,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE or
                        PendingIntent.FLAG_UPDATE_CURRENT
            )

        val disconnectIntent = Intent(
            this,
            VpnForegroundService::class.java
        ).apply {
            action = ACTION_DISCONNECT
        }

        val disconnectPendingIntent =
            PendingIntent.getService(
                this,
                1002,
                disconnectIntent,
                PendingIntent.FLAG_IMMUTABLE or
                        PendingIntent.FLAG_UPDATE_CURRENT
            )

        val largeIcon = BitmapFactory.decodeResource(
            resources,
            R.mipmap.ic_launcher
        )

        return NotificationCompat.Builder(
            this,
            CHANNEL_ID
        )
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(largeIcon)
            .setContentTitle(
                "PellaTec VPN · Conectado"
            )
            .setContentText(
                "País: $countryName"
            )
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(
                        "Estado: Conectado\n" +
                                "País: $countryName"
                    )
            )
            .setContentIntent(launchPendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setCategory(
                Notification.CATEGORY_SERVICE
            )
            .setPriority(
                NotificationCompat.PRIORITY_LOW
            )

            .addAction(
                R.mipmap.ic_launcher,
                "Desconectar",
                disconnectPendingIntent
            )

            .build()
    }

    private fun createNotificationChannel() {

        val manager =
            getSystemService(
                NotificationManager::class.java
            )

        // IMPORTANCE_LOW shows the channel without sound. Creating a channel again with the same
        // ID does not reset settings the user changed.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Estado de PellaTec VPN",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description =
                "Muestra el estado mientras PellaTec VPN está conectado."

            setShowBadge(false)
        }

        manager.createNotificationChannel(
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

        const val ACTION_START =
            "com.pellatec.vpn.action.START_VPN_STATUS"

        const val ACTION_STOP =
            "com.pellatec.vpn.action.STOP_VPN_STATUS"

        const val ACTION_DISCONNECT =
            "com.pellatec.vpn.action.DISCONNECT_VPN"

        const val ACTION_VPN_DISCONNECTED =
            "com.pellatec.vpn.action.VPN_DISCONNECTED"

        const val EXTRA_COUNTRY =
            "extra_country"

        private const val CHANNEL_ID =
            "pellatec_vpn_status"

        /**
         * Every start uses this ID, so each call replaces the same notification instead of adding
         * another.
         */
        private const val NOTIFICATION_ID =
            2201
    }
}
