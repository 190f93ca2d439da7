package com.pellatec.vpn

import androidx.compose.runtime.MutableState
import com.pellatec.vpn.network.NewsItemResponse
import com.pellatec.vpn.network.TokenManager
import kotlinx.coroutines.CoroutineScope

/**
 * Same shape as LoadNewsAction, with constructor state fixed once and passed unchanged to loadNews
 * on every invoke.
 */
internal class RetryLoadNewsAction(
    private val tokenManager: TokenManager,
    private val onSessionExpired: () -> Unit,
    private val isSpanish: Boolean,
    private val isRussian: Boolean,
    private val loadingNews: MutableState<Boolean>,
    private val newsError: MutableState<String>,
    private val news: MutableState<List<NewsItemResponse>>,
) {
    /**
     * Suspends until loadNews returns, and the MutableState references are shared with the caller
     * rather than copied.
     */
    suspend fun invoke(scope: CoroutineScope) {
        loadNews(tokenManager, onSessionExpired, isSpanish, isRussian, loadingNews, newsError, news)
    }
}
