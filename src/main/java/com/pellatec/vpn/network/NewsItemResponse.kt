package com.pellatec.vpn.network

import com.google.gson.annotations.SerializedName

// ====== News API Models ======

/**
 * Single news item in the API response.
 * 
 * Fields:
 * - id: Unique news item ID
 * - title: News headline
 * - content: News body/description
 * - imageUrl: Optional image URL
 * - isActive: Whether the news is currently visible
 * - createdAt: Creation timestamp
 * - publishedAt: Publication timestamp
 * - isRead: Read status for the current user
 */
data class NewsItemResponse(
    val id: Int,
    val title: String,
    val content: String,
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("published_at") val publishedAt: String,
    @SerializedName("is_read") val isRead: Boolean = false
)
