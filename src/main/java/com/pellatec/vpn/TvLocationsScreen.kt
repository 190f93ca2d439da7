/*
 * Shows the TV screen that lists VPN locations in a two-column grid beside a sidebar with Home,
 * Locations and Settings entries, and switches the VPN to a chosen location. TvLocationsScreen
 * holds the loading, error, list, recommended, current and activating state, and passes it to
 * loadLocations and to the grid item builder. loadLocations fills that state from the guest or
 * owner locations endpoint. vpnLocationSelectAction posts an activate request for one location,
 * refuses a second request while one is running, and hands the returned config to the guest or
 * owner callback. Both paths turn failures into Spanish user messages through
 * tvLocationReadableError, and the nav items, cards and retry button also answer the remote's
 * center and Enter keys through tvLocationCenterClick.
 */
package com.pellatec.vpn

import android.view.KeyEvent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.GuestVpnActivateRequest
import com.pellatec.vpn.network.GuestVpnConfigResponse
import com.pellatec.vpn.network.VpnActivateRequest
import com.pellatec.vpn.network.VpnConfigResponse
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Palette used by every composable below: Focus is the border of whichever element has focus, and
 * Accent marks the current section, the current location, the brand suffix and the retry button.
 */
private val TvLocationsBg = Color(0xFF080A0E)
private val TvLocationsSidebar = Color(0xFF090C12)
private val TvLocationsLine = Color(0xFF303640)
private val TvLocationsCard = Color(0xFF121720)
private val TvLocationsCardTop = Color(0xFF151A24)
private val TvLocationsBorder = Color(0xFF2A303B)
private val TvLocationsAccent = Color(0xFFFF4325)
private val TvLocationsText = Color(0xFFF5F6F8)
private val TvLocationsMuted = Color(0xFF979DA8)
private val TvLocationsFocus = Color(0xFFF2F4F8)
private val TvLocationsGreen = Color(0xFF48D28B)

/**
 * Screen entry point. It owns all list and selection state in remember slots, loads once per
 * authorization/guest pair, and picks the loading view, the error view or the grid, in that order
 * of priority.
 */
@Composable
fun TvLocationsScreen(
    authorization: String,
    isGuest: Boolean,
    selectedLocationId: String,
    onLocationSelected: (VpnLocation) -> Unit,
    onOwnerConfigLoaded: (VpnConfigResponse) -> Unit,
    onGuestConfigLoaded: (GuestVpnConfigResponse) -> Unit,
    onHomeClick: () -> Unit,
    onSettingsClick: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val firstFocus = remember { FocusRequester() }
    // Starts true so the first frame shows the spinner instead of an empty grid before the first
    // load has run.
    val loadingState = remember { mutableStateOf(true) }
    val loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState
    val recommendedServerId = remember { mutableStateOf<Int?>(null) }
    // A non-numeric selectedLocationId gives null, which loadLocations then replaces with the
    // recommended or first server. The remember has no key, so a later change to
    // selectedLocationId is not picked up here.
    val activeServerId = remember { mutableStateOf(selectedLocationId.toIntOrNull()) }
    // 0 while no location is being activated
    val activatingServerId = remember { mutableIntStateOf(0) }
    val locationsState = remember { mutableStateOf<List<VpnLocation>>(emptyList()) }
    val locations by locationsState

    // Binds every state handle once, so the first-load effect and the retry button run exactly the
    // same call.
    suspend fun load() = loadLocations(
        authorization = authorization,
        isGuest = isGuest,
        loading = loadingState,
        errorMessage = errorState,
        recommendedServerId = recommendedServerId,
        locations = locationsState,
        selectedServerId = activeServerId,
    )

    // Keyed on both inputs, so a new token or a switch between guest and owner cancels any running
    // load and fetches again.
    LaunchedEffect(authorization, isGuest) {
        load()
    }

    // Runs again whenever loading or the list size changes, and moves focus only after a load that
    // finished with at least one item. requestFocus throws if the requester is not yet attached to
    // a focus node, so runCatching drops that case instead of crashing.
    LaunchedEffect(loading, locations.size) {
        if (!loading && locations.isNotEmpty()) {
            runCatching { firstFocus.requestFocus() }
        }
    }

    Row(Modifier.fillMaxSize().background(TvLocationsBg)) {
        TvLocationSidebar(
            currentSection = TvSection.LOCATIONS,
            onHomeClick = onHomeClick,
            onLocationsClick = {},
            onSettingsClick = onSettingsClick
        )
        Box(
            Modifier.weight(1f).fillMaxHeight().background(
                Brush.radialGradient(
                    listOf(Color(0xFF111620), Color(0xFF0B0E14), TvLocationsBg),
                    radius = 1050f
                )
            )
        ) {
            Column(
                Modifier.fillMaxSize().padding(start = 54.dp, top = 42.dp, end = 54.dp, bottom = 34.dp)
            ) {
                Text("Ubicaciones", color = TvLocationsText, fontSize = 30.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
                Text(
                    "Selecciona dónde quieres conectar Nuvora VPN.",
                    color = TvLocationsMuted,
                    fontSize = 15.sp
                )
                Spacer(Modifier.height(22.dp))

                // Loading wins over error, and error wins over the grid. Because errorState is
                // also handed to the grid item, any message stored there replaces the whole grid
                // with the error view and its retry button.
                when {
                    loading -> TvLocationLoading()
                    // Retry runs in the remembered scope, so it is cancelled when the screen
                    // leaves composition.
                    error != null -> TvLocationError(error.orEmpty()) {
                        scope.launch { load() }
                    }
                    else -> LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 26.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // Built once for each pass over the grid content and then called for every
                        // index with the item scope, so all cards share the same state handles and
                        // callbacks.
                        val gridItem = TvLocationGridItem(
                            items = locations,
                            firstCardFocus = firstFocus,
                            coroutineScope = scope,
                            isGuest = isGuest,
                            authorization = authorization,
                            onGuestConfigLoaded = onGuestConfigLoaded,
                            onOwnerConfigLoaded = onOwnerConfigLoaded,
                            onLocationSelected = onLocationSelected,
                            locations = locationsState,
                            selectedServerId = activeServerId,
                            recommendedServerId = recommendedServerId,
                            selectingServerId = activatingServerId,
                            errorMessage = errorState,
                        )
                        // Items are keyed by serverId through a lambda that casts each item to
                        // VpnLocation. Lazy grids reject duplicate keys, so each serverId must
                        // appear only once in the list. Every item spans one of the two fixed
                        // columns.
                        items(
                            count = locations.size,
                            key = TvLocationsItemKeyLookup({ (it as VpnLocation).serverId }, locations),
                            span = TvLocationsItemSpanLookup({ _, _ -> GridItemSpan(1) }, locations),
                            contentType = TvLocationsItemContentTypeLookup(TvLocationsDefaultContentType, locations),
                        ) { index ->
                            gridItem(this, index)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Fills the screen state from the API. On return, loading is always false, and errorMessage holds
 * a message or null.
 */
internal suspend fun loadLocations(
    authorization: String,
    isGuest: Boolean,
    loading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    recommendedServerId: MutableState<Int?>,
    locations: MutableState<List<VpnLocation>>,
    selectedServerId: MutableState<Int?>,
) {
    // A blank token fails without a network call. Loading is cleared here because the finally
    // block below does not cover this early return.
    if (authorization.isBlank()) {
        loading.value = false
        errorMessage.value = "No se encontró una sesión activa."
        return
    }
    // Clears any earlier error first, so a retry shows the spinner and not the old message.
    loading.value = true
    errorMessage.value = null
    try {
        // Guests and account owners use different endpoints with the same token, but both
        // responses are read through the same fields below.
        val response = if (isGuest) {
            ApiClient.service.getGuestVpnLocations(authorization)
        } else {
            ApiClient.service.getVpnLocations(authorization)
        }
        recommendedServerId.value = response.recommendedServerId
        // isDefault is taken from this same response, so it always matches
        // recommendedServerId.
        locations.value = response.items.map { item ->
            VpnLocation(
                serverId = item.serverId,
                serverName = item.serverName,
                countryName = item.country,
                cityName = item.city,
                countryCode = item.countryCode,
                protocol = item.protocol,
                isReachable = item.isReachable,
                isDefault = item.serverId == response.recommendedServerId
            )
        }
        // Keeps the current selection only if it is still in the new list. Otherwise it falls back
        // to the recommended id, then to the first item. Example: selected 7, items [3, 5],
        // recommended 5 gives 5; with no recommendation it gives 3; with an empty list it stays
        // null.
        if (selectedServerId.value == null || locations.value.none { it.serverId == selectedServerId.value }) {
            selectedServerId.value = response.recommendedServerId ?: locations.value.firstOrNull()?.serverId
        }
        // An empty list is reported as an error, so the screen never shows an empty grid.
        if (locations.value.isEmpty()) {
            errorMessage.value = "No hay ubicaciones disponibles."
        }
    } catch (e: Exception) {
        // Any exception is turned into a user message, and the list from the previous successful
        // load stays in place.
        errorMessage.value = tvLocationReadableError(e)
    } finally {
        // Runs after success and failure alike, so the spinner always ends.
        loading.value = false
    }
}

/**
 * Activates one location. The shared selectingServerId doubles as the busy flag, with 0 meaning
 * idle, and it is always set back to 0 when the request ends.
 */
internal fun vpnLocationSelectAction(
    location: VpnLocation,
    scope: CoroutineScope,
    selectingServerId: MutableIntState,
    isGuest: Boolean,
    authorization: String,
    onGuestConfigLoaded: (GuestVpnConfigResponse) -> Unit,
    onOwnerConfigLoaded: (VpnConfigResponse) -> Unit,
    onLocationSelected: (VpnLocation) -> Unit,
    errorMessage: MutableState<String?>,
    selectedServerId: MutableState<Int?>,
) {
    // Unreachable locations are refused locally with a message, and no request is sent.
    if (!location.isReachable) {
        errorMessage.value = "Esta ubicación no está disponible ahora."
        return
    }
    // Marked before the coroutine is dispatched, so a tap on another card in between is ignored
    // rather than starting a second request.
    if (selectingServerId.intValue != 0) return
    selectingServerId.intValue = location.serverId
    scope.launch {
        // Clears an earlier error only once the request is actually about to run.
        errorMessage.value = null
        try {
            if (isGuest) {
                val config = ApiClient.service.activateGuestVpn(
                    authorization = authorization,
                    request = GuestVpnActivateRequest(location.serverId)
                )
                // The current server is taken from the server's reply, not from the location that
                // was tapped, so the check mark follows whatever the backend activated.
                selectedServerId.value = config.serverId
                // onLocationSelected runs before the config callback, so the caller already knows
                // the location when it receives the config.
                onLocationSelected(location)
                onGuestConfigLoaded(config)
            } else {
                val config = ApiClient.service.activateVpn(
                    authorization = authorization,
                    request = VpnActivateRequest(location.serverId)
                )
                selectedServerId.value = config.serverId
                onLocationSelected(location)
                onOwnerConfigLoaded(config)
            }
        } catch (e: Exception) {
            // The error message goes to the same state the screen uses to switch to its error
            // view.
            errorMessage.value = tvLocationReadableError(e)
        } finally {
            // Cleared in finally so that a failed or cancelled request does not leave every card
            // locked.
            selectingServerId.intValue = 0
        }
    }
}

/**
 * Fixed-width navigation column. Each entry is highlighted by comparing its TvSection with
 * currentSection. The screen passes an empty Locations callback because it is already on that
 * section.
 */
@Composable
private fun TvLocationSidebar(
    currentSection: TvSection,
    onHomeClick: () -> Unit,
    onLocationsClick: () -> Unit,
    onSettingsClick: () -> Unit
) {
    Box(
        Modifier.width(238.dp).fillMaxHeight().background(
            Brush.verticalGradient(listOf(Color(0xFF0A0D13), TvLocationsSidebar))
        )
    ) {
        // One-pixel divider drawn along the sidebar's right edge, above the gradient.
        Box(Modifier.align(Alignment.CenterEnd).fillMaxHeight().width(1.dp).background(TvLocationsLine))
        Column(
            Modifier.fillMaxSize().padding(start = 18.dp, top = 36.dp, end = 16.dp, bottom = 26.dp)
        ) {
            TvLocationBrand()
            Spacer(Modifier.height(48.dp))
            TvLocationNavItem(Icons.Filled.Home, "Inicio", currentSection == TvSection.HOME, onHomeClick)
            Spacer(Modifier.height(16.dp))
            TvLocationNavItem(Icons.Outlined.Language, "Ubicaciones", currentSection == TvSection.LOCATIONS, onLocationsClick)
            Spacer(Modifier.height(16.dp))
            TvLocationNavItem(Icons.Outlined.Settings, "Ajustes", currentSection == TvSection.SETTINGS, onSettingsClick)
        }
    }
}

@Composable
private fun TvLocationBrand() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(R.drawable.ic_vpn_logo),
            contentDescription = "Nuvora VPN",
            modifier = Modifier.size(44.dp),
            contentScale = ContentScale.Fit
        )
        Spacer(Modifier.width(9.dp))
        Text("Nuvora", color = TvLocationsText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.width(4.dp))
        Text("VPN", color = TvLocationsAccent, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Sidebar entry. Focus outranks selection for the background, while the icon tint prefers selected
 * over focused, so a focused current entry keeps its accent icon.
 */
@Composable
private fun TvLocationNavItem(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    // Background fades in 120 ms between the focused, selected and transparent colours.
    val bg by animateColorAsState(
        when {
            focused -> Color(0xFF1A1D27)
            selected -> Color(0xFF171A24)
            else -> Color.Transparent
        },
        tween(120),
        label = "tv_locations_nav_bg"
    )
    Box(
        Modifier
            .fillMaxWidth()
            .height(50.dp)
            .scale(if (focused) 1.01f else 1f)
            .clip(RoundedCornerShape(13.dp))
            .background(bg)
            .then(if (focused) Modifier.border(1.5.dp, TvLocationsFocus, RoundedCornerShape(13.dp)) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(onClick = onClick)
            .tvLocationCenterClick(onClick = onClick)
    ) {
        // Accent bar on the left edge, shown only for the current section.
        if (selected) {
            Box(Modifier.align(Alignment.CenterStart).height(42.dp).width(4.dp).clip(RoundedCornerShape(topEnd = 6.dp, bottomEnd = 6.dp)).background(TvLocationsAccent))
        }
        Row(Modifier.fillMaxSize().padding(start = 22.dp, end = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(24.dp),
                tint = if (selected) TvLocationsAccent else if (focused) TvLocationsText else TvLocationsMuted
            )
            Spacer(Modifier.width(16.dp))
            Text(label, color = if (selected || focused) TvLocationsText else TvLocationsMuted, fontSize = 16.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium)
        }
    }
}

/**
 * One location tile. When a card is disabled, only clicks and key presses are blocked; it stays
 * focusable, so D-pad navigation still passes over it. Its text is drawn in a dimmed colour.
 */
@Composable
internal fun TvLocationCard(
    location: VpnLocation,
    isCurrent: Boolean,
    isRecommended: Boolean,
    isBusy: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    // Flag image address built from the trimmed, lowercased country code, so " AR " and "ar" load
    // the same image. Locale.ROOT keeps the result the same on every device locale.
    val flagUrl = "https://nuvora.example/assets/flags/${location.countryCode.trim().lowercase(Locale.ROOT)}.png"
    Row(
        modifier
            .fillMaxWidth()
            .height(86.dp)
            .scale(if (focused) 1.008f else 1f)
            .clip(RoundedCornerShape(18.dp))
            .background(Brush.verticalGradient(listOf(TvLocationsCardTop, TvLocationsCard)))
            .border(if (focused || isCurrent) 2.dp else 1.dp, if (focused) TvLocationsFocus else if (isCurrent) TvLocationsAccent else TvLocationsBorder, RoundedCornerShape(18.dp))
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(enabled = enabled, onClick = onClick)
            .tvLocationCenterClick(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.size(50.dp).clip(RoundedCornerShape(12.dp)).background(Color(0xFF0E1219)),
            contentAlignment = Alignment.Center
        ) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(flagUrl).crossfade(true).build(),
                contentDescription = "Bandera de ${location.countryName}",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(
                text = location.countryName,
                color = if (enabled) TvLocationsText else Color(0xFF626974),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = location.cityName?.trim()?.takeIf { it.isNotBlank() } ?: location.serverName,
                    color = TvLocationsMuted,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                if (isRecommended) {
                    Text("  ·  Recomendado", color = TvLocationsGreen, fontSize = 13.sp, maxLines = 1)
                }
                if (!location.isReachable) {
                    Text("  ·  No disponible", color = Color(0xFFFF7560), fontSize = 13.sp)
                }
            }
        }
        Box(
            Modifier.size(26.dp).clip(CircleShape).background(if (isCurrent) TvLocationsAccent else Color(0xFF262C36)),
            contentAlignment = Alignment.Center
        ) {
            // While busy, the spinner replaces the check, even on the current card.
            if (isBusy) {
                CircularProgressIndicator(modifier = Modifier.size(14.dp), color = Color.White, strokeWidth = 2.dp)
            } else if (isCurrent) {
                Icon(Icons.Filled.Check, contentDescription = "Ubicación actual", modifier = Modifier.size(15.dp), tint = Color.White)
            }
        }
    }
}

@Composable
private fun TvLocationLoading() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = TvLocationsAccent, strokeWidth = 3.dp)
            Spacer(Modifier.height(16.dp))
            Text("Cargando ubicaciones...", color = TvLocationsMuted, fontSize = 15.sp)
        }
    }
}

/**
 * Error view whose retry button gets focus and click handling of its own.
 */
@Composable
private fun TvLocationError(message: String, onRetry: () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(message, color = Color(0xFFFF7560), fontSize = 16.sp)
            Spacer(Modifier.height(16.dp))
            TvRetryButton(onRetry)
        }
    }
}

@Composable
private fun TvRetryButton(onRetry: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Box(
        Modifier
            .width(170.dp)
            .height(50.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(TvLocationsAccent)
            .border(if (focused) 2.dp else 0.dp, TvLocationsFocus, RoundedCornerShape(14.dp))
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(onClick = onRetry)
            .tvLocationCenterClick(onClick = onRetry),
        contentAlignment = Alignment.Center
    ) {
        Text("Reintentar", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Fires onClick on key release of D-pad center, Enter or numpad Enter and consumes that event. Key
 * presses and other keys are passed on, as is every event while disabled.
 */
private fun Modifier.tvLocationCenterClick(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    onKeyEvent { event ->
        val isCenter = event.key == Key.DirectionCenter || event.key == Key.Enter || event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
        if (enabled && event.type == KeyEventType.KeyUp && isCenter) {
            onClick()
            true
        } else {
            false
        }
    }

/**
 * Turns a request failure into a Spanish message: known HTTP codes get fixed texts, and any other
 * code is shown with its number, for example 500. Retrofit network failures arrive as IOException.
 * Any other exception shows its own message if it is not blank, else a generic fallback.
 */
internal fun tvLocationReadableError(error: Exception): String {
    return when (error) {
        is HttpException -> when (error.code()) {
            401 -> "La sesión venció. Inicia sesión de nuevo."
            403 -> "Tu cuenta no puede usar esta ubicación."
            404 -> "La ubicación ya no está disponible."
            503 -> "El servidor VPN no está disponible."
            else -> "Nuvora respondió con error ${error.code()}."
        }
        is IOException -> "No se pudo conectar con Nuvora."
        else -> error.message?.takeIf { it.isNotBlank() } ?: "No se pudo cargar la ubicación."
    }
}
