package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

/**
 * Response from marking news as read
 */
data class NewsReadResponse(
    @SerializedName("news_id")
    val newsId: Int,
    @SerializedName("is_read")
    val isRead: Boolean,
    @SerializedName("read_at")
    val readAt: String
)
