package com.pellatec.vpn

import androidx.compose.runtime.MutableState
import com.pellatec.vpn.network.NewsItemResponse
import com.pellatec.vpn.network.TokenManager
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the news-loading state fixed at construction, so every invoke passes the same references
 * to loadNews. RetryLoadNewsAction has the same shape.
 */
internal class LoadNewsAction(
    private val tokenManager: TokenManager,
    private val onSessionExpired: () -> Unit,
    private val isSpanish: Boolean,
    private val isRussian: Boolean,
    private val loadingNews: MutableState<Boolean>,
    private val newsError: MutableState<String>,
    private val news: MutableState<List<NewsItemResponse>>,
) {
    /**
     * Passes the MutableState objects themselves, not their current values, so loadNews works on
     * the caller's live state.
     */
    suspend fun invoke(scope: CoroutineScope) {
        loadNews(tokenManager, onSessionExpired, isSpanish, isRussian, loadingNews, newsError, news)
    }
}
