package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

/**
 * Response for checking if there are unread news
 */
data class NewsUnreadResponse(
    @SerializedName("unread_count")
    val unreadCount: Int = 0,
    @SerializedName("has_unread")
    val hasUnread: Boolean = false
)
