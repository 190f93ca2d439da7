/*
 * Renders a two-tab screen: one tab holds a fixed list of sample notifications picked by language,
 * and the other holds a News list fetched from the server, with a bottom sheet that shows one News
 * item in full. The composable creates MutableState holders for the News list, the selected item,
 * the loading flag and the error text, then passes those same holders to the action objects it
 * invokes. loadNews and openNews take holders of the same types, write into them from coroutines,
 * and the UI only reads them and redraws. A load starts once on first composition and again from
 * the refresh button or the retry text. Tapping a News card sets the selected item, which opens
 * the sheet.
 */
package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.CheckCircleOutline
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.Paid
import androidx.compose.material.icons.outlined.Redeem
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.NewsItemResponse
import com.pellatec.vpn.network.TokenManager
import java.io.IOException
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Palette shared by every composable in this file. Accent marks actions, the spinner and unread
 * items. Danger is used only for the News error text. Soft fills the selected tab and the icon
 * boxes. Muted colors secondary text and the unselected tab.
 */
private val NotificationsBackground = Color(0xFF080A0E)
private val NotificationsCard = Color(0xFF131720)
private val NotificationsSoft = Color(0xFF20252E)
private val NotificationsWhite = Color(0xFFF5F6F8)
private val NotificationsMuted = Color(0xFF8F949E)
private val NotificationsAccent = Color(0xFFFF4325)
private val NotificationsDanger = Color(0xFFFF6654)

/**
 * Hosts both tabs and the detail sheet. The back button only calls onBackClick. onSessionExpired
 * defaults to an empty lambda, so a caller that omits it gets no navigation when the session is
 * rejected.
 */
@Composable
fun NotificationsScreen(
    onBackClick: () -> Unit,
    onSessionExpired: () -> Unit = {}
) {
    val context = LocalContext.current
    // Wrapped in remember, so it is read once for this composition. A language change takes effect
    // only when the screen is composed again from scratch. Every text choice below keys on "es"
    // and "ru"; any other value falls to English.
    val savedLanguage = remember { getSavedLanguage(context) }
    // One TokenManager per screen instance, reused for every load and open. Each request reads the
    // authorization header at call time, not here.
    val tokenManager = remember { TokenManager(context) }
    // Scope tied to this composable. Coroutines launched from the refresh, retry and card clicks
    // are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Starts at 1, so the screen opens on the News tab, while 0 is the sample notifications tab.
    // NotificationTabs only ever reports 0 or 1.
    var tabIndex by remember { mutableIntStateOf(1) }
    // The state objects are shared with the top-level loadNews/openNews; an empty error means none.
    val newsListState = remember { mutableStateOf<List<NewsItemResponse>>(emptyList()) }
    // A non-null value makes the ModalBottomSheet at the bottom of this function appear.
    // Dismissing the sheet writes null back through the delegate below, which points at this same
    // holder.
    val selectedNewsState = remember { mutableStateOf<NewsItemResponse?>(null) }
    // Starts true so the first frame shows the spinner instead of the empty-state card before any
    // load has finished.
    val isLoadingNewsState = remember { mutableStateOf(true) }
    val newsErrorState = remember { mutableStateOf("") }
    // These delegates read the holders' values, so a write to a holder from a coroutine recomposes
    // the branches that read it. Only selectedNews is a var, so the sheet's dismiss handler can
    // clear it.
    val newsList by newsListState
    var selectedNews by selectedNewsState
    val isLoadingNews by isLoadingNewsState
    val newsError by newsErrorState

    // skipPartiallyExpanded opens the sheet straight to full height, with no half-open resting
    // state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    val title = when (savedLanguage) {
        "es" -> "Notificaciones"
        "ru" -> "Уведомления"
        else -> "Notifications"
    }

    val notificationsTab = when (savedLanguage) {
        "es" -> "Notificaciones"
        "ru" -> "Уведомления"
        else -> "Notifications"
    }

    // "News" stays the same in all three languages, as do the sheet's label and the word inside
    // the translated News texts below.
    val newsTab = "News"

    val markAllRead = when (savedLanguage) {
        "es" -> "Marcar todo leído"
        "ru" -> "Прочитать все"
        else -> "Mark all read"
    }

    // Sample items rebuilt on every recomposition. They are not fetched, their relative times are
    // fixed text, and each NotificationUiItem here gets only four arguments.
    val notifications = when (savedLanguage) {
        "es" -> listOf(
            NotificationUiItem(Icons.Outlined.Paid, "Pago confirmado", "Tu suscripción Premium se ha renovado correctamente.", "Hace 2 h"),
            NotificationUiItem(Icons.Outlined.Redeem, "Has recibido VeiPoints", "Se añadieron 25 VeiPoints a tu saldo.", "Hoy"),
            NotificationUiItem(Icons.Outlined.Devices, "Nuevo dispositivo", "Se añadió un nuevo dispositivo a tu cuenta.", "Ayer")
        )
        "ru" -> listOf(
            NotificationUiItem(Icons.Outlined.Paid, "Оплата подтверждена", "Ваша подписка Premium успешно продлена.", "2 ч назад"),
            NotificationUiItem(Icons.Outlined.Redeem, "Вы получили VeiPoints", "На ваш баланс добавлено 25 VeiPoints.", "Сегодня"),
            NotificationUiItem(Icons.Outlined.Devices, "Новое устройство", "К вашей учетной записи добавлено новое устройство.", "Вчера")
        )
        else -> listOf(
            NotificationUiItem(Icons.Outlined.Paid, "Payment confirmed", "Your Premium subscription was renewed successfully.", "2h ago"),
            NotificationUiItem(Icons.Outlined.Redeem, "You received VeiPoints", "25 VeiPoints were added to your balance.", "Today"),
            NotificationUiItem(Icons.Outlined.Devices, "New device", "A new device was added to your account.", "Yesterday")
        )
    }

    // Both flags come from the same string, so at most one is true. When both are false, loadNews
    // picks its English texts.
    val isSpanish = savedLanguage == "es"
    val isRussian = savedLanguage == "ru"
    // Built anew on each recomposition but always with the same remembered holders, so whichever
    // instance runs writes into the one shared state.
    val loadNewsAction =
        LoadNewsAction(tokenManager, onSessionExpired, isSpanish, isRussian, isLoadingNewsState, newsErrorState, newsListState)

    // Keyed on Unit, the block runs once when the screen enters composition and not on later
    // recompositions. It is cancelled if the screen leaves before it finishes.
    LaunchedEffect(Unit) {
        // this is the effect's CoroutineScope, passed as the argument to invoke.
        loadNewsAction.invoke(this)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(NotificationsBackground)
    ) {
        // The whole content scrolls as one column, so every News card is composed, not only the
        // visible ones.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp, vertical = 14.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Circular 42dp back button. clip comes before clickable so the ripple stays
                // inside the circle.
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(CircleShape)
                        .background(NotificationsCard)
                        .clickable {
                            onBackClick()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = NotificationsWhite
                    )
                }

                Text(
                    text = title,
                    modifier = Modifier.padding(start = 14.dp),
                    color = NotificationsWhite,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Switching tabs only changes tabIndex; it does not start a News load.
            NotificationTabs(
                selectedIndex = tabIndex,
                firstTitle = notificationsTab,
                secondTitle = newsTab,
                onTabSelected = { tabIndex = it }
            )

            Spacer(modifier = Modifier.height(18.dp))

            // Only 0 shows the samples; any other tab value falls through to the News branch.
            if (tabIndex == 0) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .clickable {
                            }
                            .padding(horizontal = 4.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.CheckCircleOutline,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = NotificationsAccent
                        )

                        Spacer(modifier = Modifier.width(6.dp))

                        Text(
                            text = markAllRead,
                            color = NotificationsAccent,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                // A spacer goes only between cards. For the three samples, spacers follow indexes
                // 0 and 1 but not lastIndex 2.
                notifications.forEachIndexed { index, item ->
                    NotificationCard(
                        item = item,
                        onClick = {}
                    )

                    if (index != notifications.lastIndex) {
                        Spacer(modifier = Modifier.height(9.dp))
                    }
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The refresh button launches the load in the screen scope, so the work
                    // outlives the click handler but not the screen.
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .background(NotificationsCard)
                            .clickable {
                                scope.launch { loadNewsAction.invoke(this) }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Refresh,
                            contentDescription = "Actualizar",
                            modifier = Modifier.size(18.dp),
                            tint = NotificationsAccent
                        )
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                // The order of checks decides what shows. Loading beats error, and error beats the
                // list, so a list left from an earlier load stays hidden while the error text is
                // non-empty. An empty list with no error shows EmptyNewsState.
                if (isLoadingNews) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(180.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            color = NotificationsAccent,
                            strokeWidth = 3.dp
                        )
                    }
                } else if (newsError.isNotEmpty()) {
                    // The error card shows whichever message the load wrote, followed by a tap
                    // target that starts a new load.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(20.dp))
                            .background(NotificationsCard)
                            .padding(18.dp)
                    ) {
                        Text(
                            text = newsError,
                            color = NotificationsDanger,
                            fontSize = 13.sp
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        Text(
                            text = when (savedLanguage) {
                                "es" -> "Toca aquí para reintentar"
                                "ru" -> "Нажмите, чтобы повторить"
                                else -> "Tap here to retry"
                            },
                            modifier = Modifier.clickable {
                                scope.launch {
                                    // Built with exactly the same arguments and holders as
                                    // loadNewsAction, so a retry writes into the state the screen
                                    // reads.
                                    RetryLoadNewsAction(
                                        tokenManager, onSessionExpired, isSpanish, isRussian,
                                        isLoadingNewsState, newsErrorState, newsListState
                                    ).invoke(this)
                                }
                            },
                            color = NotificationsAccent,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                } else if (newsList.isEmpty()) {
                    EmptyNewsState(language = savedLanguage)
                } else {
                    // Same between-cards spacer rule as the samples. Each card's click launches an
                    // open action for that card's item.
                    newsList.forEachIndexed { index, item ->
                        NewsCard(
                            item = item,
                            onClick = {
                                scope.launch {
                                    // item is the list element captured at composition.
                                    // newsListState is passed so the open step can replace that
                                    // element with its read copy.
                                    OpenNewsAction(item, tokenManager, onSessionExpired, selectedNewsState, newsListState).invoke(this)
                                }
                            }
                        )

                        if (index != newsList.lastIndex) {
                            Spacer(modifier = Modifier.height(9.dp))
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
        }
    }

    // let binds the current non-null value. When openNews swaps in the read copy, the sheet
    // recomposes with that copy without closing.
    selectedNews?.let { item ->
        ModalBottomSheet(
            onDismissRequest = {
                selectedNews = null
            },
            sheetState = sheetState,
            containerColor = NotificationsCard,
            contentColor = NotificationsWhite
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(start = 22.dp, top = 0.dp, end = 22.dp, bottom = 26.dp)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(NotificationsSoft),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Campaign,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = NotificationsAccent
                        )
                    }

                    Spacer(modifier = Modifier.width(12.dp))

                    Column(
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(
                            text = "News",
                            color = NotificationsAccent,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )

                        Text(
                            text = formatNewsDate(item.publishedAt),
                            color = NotificationsMuted,
                            fontSize = 11.sp
                        )
                    }
                }

                Spacer(modifier = Modifier.height(18.dp))

                Text(
                    text = item.title,
                    color = NotificationsWhite,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 28.sp
                )

                Spacer(modifier = Modifier.height(12.dp))

                // The full content has no maxLines, unlike the two-line preview in NewsCard.
                Text(
                    text = item.content,
                    color = NotificationsWhite.copy(alpha = 0.86f),
                    fontSize = 15.sp,
                    lineHeight = 22.sp
                )

                Spacer(modifier = Modifier.height(10.dp))
            }
        }
    }
}

/**
 * Loads the News list into the given state; the screen runs it through LoadNewsAction and
 * RetryLoadNewsAction. An empty newsError means no error. Texts are Spanish or Russian by the flags, else
 * English.
 */
suspend fun loadNews(
    tokenManager: TokenManager,
    onSessionExpired: () -> Unit,
    isSpanish: Boolean,
    isRussian: Boolean,
    loadingNews: MutableState<Boolean>,
    newsError: MutableState<String>,
    news: MutableState<List<NewsItemResponse>>
) {
    // Read before anything else. Only a null or blank result takes the early exit below, and any
    // other string is sent as is.
    val authorizationHeader = tokenManager.getAuthorizationHeader()

    // This check runs before loadingNews is set, so the flag, which starts as true, has to
    // be cleared here as well. Otherwise the spinner would stay up after the session callback
    // returns.
    if (authorizationHeader.isNullOrBlank()) {
        loadingNews.value = false
        onSessionExpired()
        return
    }

    // Set here only after the header check passes. Clearing the error shows the spinner again and
    // hides an earlier error card.
    loadingNews.value = true
    newsError.value = ""

    try {
        // On success the whole list is replaced. On any failure below, news keeps its previous
        // value, and the UI hides it only while an error text is set.
        news.value = ApiClient.service.getNews(authorizationHeader)
    } catch (error: HttpException) {
        // For 401 or 403, only the session callback runs and no error text is written. The screen
        // then falls back to the old list or the empty state. Any other code, such as 500, sets
        // the "could not load" text.
        if (error.code() == 401 || error.code() == 403) {
            onSessionExpired()
        } else {
            newsError.value = when {
                isSpanish -> "No se pudieron cargar las News."
                isRussian -> "Не удалось загрузить News."
                else -> "Could not load News."
            }
        }
    } catch (error: IOException) {
        // IOException covers failures to reach the server, such as a lost connection or a timeout,
        // and gets its own message.
        newsError.value = when {
            isSpanish -> "No se pudo conectar con PellaTec."
            isRussian -> "Не удалось подключиться к PellaTec."
            else -> "Could not connect to PellaTec."
        }
    } catch (error: Exception) {
        // Any other exception, for example a body that cannot be read into the list, gets the
        // generic message.
        newsError.value = when {
            isSpanish -> "Ocurrió un error cargando las News."
            isRussian -> "Ошибка при загрузке News."
            else -> "An error occurred while loading News."
        }
    } finally {
        // Runs on success and on every caught failure, so the spinner never outlives the request.
        loadingNews.value = false
    }
}

/**
 * Opens one News item and marks it read; the screen runs it through OpenNewsAction.
 */
suspend fun openNews(
    tokenManager: TokenManager,
    onSessionExpired: () -> Unit,
    selectedNews: MutableState<NewsItemResponse?>,
    news: MutableState<List<NewsItemResponse>>,
    item: NewsItemResponse
) {
    // Set first, so the sheet opens at once, even if marking the item read is skipped or fails.
    selectedNews.value = item

    // An item already marked read needs no request, so the sheet simply shows it as is.
    if (item.isRead) return

    // Only a null header stops here, silently and without the session callback. A blank header is
    // still sent, unlike in loadNews.
    val authorizationHeader = tokenManager.getAuthorizationHeader() ?: return

    try {
        // The response is not used. The list is patched only after this call returns without
        // throwing.
        ApiClient.service.markNewsAsRead(authorizationHeader, item.id)

        // Matches by id, so every element with that id becomes read, while other elements stay the
        // same instances. The new list triggers recomposition of the cards.
        news.value = news.value.map { newsItem ->
            if (newsItem.id == item.id) {
                newsItem.copy(isRead = true)
            } else {
                newsItem
            }
        }

        // The read copy is built from the tapped item, not from the list element, so the sheet
        // shows the values captured when the card was tapped.
        selectedNews.value = item.copy(isRead = true)
    } catch (error: HttpException) {
        // Only 401 and 403 trigger the session callback. Other HTTP codes fall out of this block
        // with nothing done, and the item stays unread in both holders.
        if (error.code() == 401 || error.code() == 403) {
            onSessionExpired()
        }
    } catch (_: Exception) {
        // Si falla marcar como leída, no bloqueamos la apertura de News.
    }
}

/**
 * Two equal-width tabs, since each has weight 1f, separated by a 4dp gap inside a rounded track.
 * selectedIndex highlights tab 0 or 1; any other value highlights neither.
 */
@Composable
private fun NotificationTabs(
    selectedIndex: Int,
    firstTitle: String,
    secondTitle: String,
    onTabSelected: (Int) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(NotificationsCard)
            .padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        NotificationTab(
            title = firstTitle,
            selected = selectedIndex == 0,
            modifier = Modifier.weight(1f),
            onClick = { onTabSelected(0) }
        )

        Spacer(modifier = Modifier.width(4.dp))

        NotificationTab(
            title = secondTitle,
            selected = selectedIndex == 1,
            modifier = Modifier.weight(1f),
            onClick = { onTabSelected(1) }
        )
    }
}

/**
 * A selected tab gets the Soft background and white semibold text; an unselected one gets a
 * transparent background and muted text. Long titles are cut to one line with an ellipsis.
 */
@Composable
private fun NotificationTab(
    title: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // clip comes before background and clickable, so both the fill and the ripple follow the
    // rounded corners.
    Box(
        modifier = modifier
            .height(42.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) NotificationsSoft else Color.Transparent)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            color = if (selected) NotificationsWhite else NotificationsMuted,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Row for one sample notification. The item's unread flag drives the icon tint, the title weight
 * and the trailing dot together.
 */
@Composable
private fun NotificationCard(
    item: NotificationUiItem,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(NotificationsCard)
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(NotificationsSoft),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = item.icon,
                contentDescription = null,
                modifier = Modifier.size(21.dp),
                tint = if (item.unread) NotificationsAccent else NotificationsMuted
            )
        }

        Spacer(modifier = Modifier.width(12.dp))

        Column(
            modifier = Modifier.weight(1f)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // weight 1f lets the title take the leftover width, so the time text keeps its
                // natural size and the title is cut to one line instead.
                Text(
                    text = item.title,
                    modifier = Modifier.weight(1f),
                    color = NotificationsWhite,
                    fontSize = 14.sp,
                    fontWeight = if (item.unread) FontWeight.SemiBold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                Spacer(modifier = Modifier.width(8.dp))

                Text(
                    text = item.time,
                    color = NotificationsMuted,
                    fontSize = 11.sp
                )
            }

            Spacer(modifier = Modifier.height(4.dp))

            // The description shows at most three lines before it is cut with an ellipsis.
            Text(
                text = item.description,
                color = NotificationsMuted,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
        }

        // The 7dp dot is added only for unread items, so read rows are 16dp narrower on the right,
        // counting the 9dp spacer.
        if (item.unread) {
            Spacer(modifier = Modifier.width(9.dp))

            Box(
                modifier = Modifier
                    .padding(top = 5.dp)
                    .size(7.dp)
                    .clip(CircleShape)
                    .background(NotificationsAccent)
            )
        }
    }
}

/**
 * Same layout as NotificationCard but driven by !isRead. Unread titles are bold, titles get two
 * lines, and the content preview is cut to two lines.
 */
@Composable
private fun NewsCard(
    item: NewsItemResponse,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(NotificationsCard)
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(NotificationsSoft),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Outlined.Campaign,
                contentDescription = null,
                modifier = Modifier.size(21.dp),
                tint = if (!item.isRead) NotificationsAccent else NotificationsMuted
            )
        }

        Spacer(modifier = Modifier.width(12.dp))

        Column(
            modifier = Modifier.weight(1f)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = item.title,
                    modifier = Modifier.weight(1f),
                    color = NotificationsWhite,
                    fontSize = 14.sp,
                    fontWeight = if (!item.isRead) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                Spacer(modifier = Modifier.width(8.dp))

                // The date sits right of the title and keeps its natural width, while the weighted
                // title wraps or ellipsizes around it.
                Text(
                    text = formatNewsDate(item.publishedAt),
                    color = NotificationsMuted,
                    fontSize = 11.sp
                )
            }

            Spacer(modifier = Modifier.height(5.dp))

            Text(
                text = item.content,
                color = NotificationsMuted,
                fontSize = 12.sp,
                lineHeight = 17.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }

        if (!item.isRead) {
            Spacer(modifier = Modifier.width(9.dp))

            Box(
                modifier = Modifier
                    .padding(top = 5.dp)
                    .size(7.dp)
                    .clip(CircleShape)
                    .background(NotificationsAccent)
            )
        }
    }
}

/**
 * Card shown when a load ended with no error text and an empty list. It also appears after a
 * 401/403 or a missing token, because those paths write no error.
 */
@Composable
private fun EmptyNewsState(language: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(NotificationsCard)
            .padding(horizontal = 18.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Outlined.NotificationsNone,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = NotificationsMuted
        )

        Spacer(modifier = Modifier.height(10.dp))

        Text(
            text = when (language) {
                "es" -> "No hay News todavía"
                "ru" -> "Пока нет News"
                else -> "No News yet"
            },
            color = NotificationsWhite,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Formats a timestamp for the cards and the sheet. An ISO-8601 text with an offset becomes
 * day/month/year. A text without an offset, such as yyyy-MM-ddTHH:mm:ss, fails to parse, so T
 * becomes a space and the first ten characters, the yyyy-MM-dd part, are kept. An empty string
 * returns empty.
 */
private fun formatNewsDate(value: String): String {
    return try {
        val date = OffsetDateTime.parse(value)
        date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
    } catch (_: DateTimeParseException) {
        value
            .replace("T", " ")
            .take(10)
    }
}
