package com.pellatec.vpn

import androidx.compose.runtime.MutableState
import com.pellatec.vpn.network.NewsItemResponse
import com.pellatec.vpn.network.TokenManager
import kotlinx.coroutines.CoroutineScope

/**
 * Binds one news item to the shared selection and list state. Invoke hands all of them to
 * openNews.
 */
internal class OpenNewsAction(
    private val item: NewsItemResponse,
    private val tokenManager: TokenManager,
    private val onSessionExpired: () -> Unit,
    private val selectedNews: MutableState<NewsItemResponse?>,
    private val news: MutableState<List<NewsItemResponse>>,
) {
    suspend fun invoke(scope: CoroutineScope) {
        openNews(tokenManager, onSessionExpired, selectedNews, news, item)
    }
}
