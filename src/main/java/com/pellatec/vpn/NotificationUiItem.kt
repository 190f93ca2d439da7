package com.pellatec.vpn

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One card on the Notifications tab. NotificationsScreen builds it positionally and NotificationCard
 * reads every field; unread drives the tint, the title weight and the dot.
 */
data class NotificationUiItem(
    val icon: ImageVector,
    val title: String,
    val description: String,
    val time: String,
    val unread: Boolean = true
)
