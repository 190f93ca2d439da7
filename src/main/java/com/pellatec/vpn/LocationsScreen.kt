/*
 * Shows the list of VPN server locations and turns a tap on a location into a VPN config request.
 * LocationsScreen keeps the screen state: the locations, the recommended id, the selected id,
 * loading, the error and which row is connecting. The top-level loadLocations fills that state
 * from the guest or member locations endpoint. The screen then shows exactly one of three views
 * (spinner, error with retry, or list), checked in that order. A tap locks every row until its
 * config request finishes, then sends the result through the guest or member callbacks.
 */
package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.GuestVpnConfigResponse
import com.pellatec.vpn.network.VpnConfigResponse
import com.pellatec.vpn.network.VpnLocationItem
import java.io.IOException
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Fixed colour palette for this screen only; it does not come from MaterialTheme.
 */
private val LocationsBackground = Color(0xFF080A0E)
private val LocationsCard = Color(0xFF131720)
private val LocationsCardBorder = Color(0xFF1B2230)
private val LocationsFlagBackground = Color(0xFF0F1520)
private val LocationsAccent = Color(0xFFFF4325)
private val LocationsPrimaryText = Color(0xFFF5F5F7)
private val LocationsSecondaryText = Color(0xFF8E939D)
private val LocationsInactive = Color(0xFF272C35)
private val LocationsError = Color(0xFFFF6B6B)

/**
 * Entry composable; the caller supplies the session header, the guest flag, the saved selection as
 * text, and callbacks for each result path.
 */
@Composable
fun LocationsScreen(
    authorization: String = "",
    isGuest: Boolean = false,
    selectedServerIdText: String = "",
    onLocationSelected: (VpnLocation) -> Unit = {},
    onVpnConfig: (VpnConfigResponse) -> Unit = {},
    onGuestVpnConfig: (GuestVpnConfigResponse) -> Unit = {},
    onBack: () -> Unit = {},
) {
    val context = LocalContext.current
    val language = getSavedLanguage(context)
    val coroutineScope = rememberCoroutineScope()
    val configuration = LocalConfiguration.current
    // Either dimension below its threshold switches to the compact layout, e.g. a 360x800 dp
    // screen is compact because 360 < 380.
    val isCompactCard = configuration.screenWidthDp < 380 || configuration.screenHeightDp < 760

    // Plain remember, so the list, recommendation, loading flag and error are lost on recreation;
    // loading starts at true, so the spinner shows until the first load finishes.
    val locationsState = remember { mutableStateOf<List<VpnLocation>>(emptyList()) }
    val locations by locationsState

    val recommendedServerIdState = remember { mutableStateOf<Int?>(null) }
    val recommendedServerId by recommendedServerIdState


    // Saveable so a chosen server survives recreation; "12" gives 12, while a blank or non-numeric
    // string gives null and lets loadLocations choose a fallback.
    val selectedServerIdState = rememberSaveable {
        mutableStateOf(selectedServerIdText.toIntOrNull())
    }
    var selectedServerId by selectedServerIdState

    val isLoadingState = remember { mutableStateOf(true) }
    val isLoading by isLoadingState


    // Zero means no config request is in flight; any other value is the server id whose row shows
    // a spinner.
    var connectingServerId by remember { mutableIntStateOf(0) }

    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState

    // Local shorthand that passes this screen's state holders to the top-level loadLocations, so
    // the first load and retry share one path.
    suspend fun loadLocations() = loadLocations(
        authorization, language, isGuest, isLoadingState, errorMessageState,
        recommendedServerIdState, locationsState, selectedServerIdState,
    )

    // Keyed on the session and guest flag, so a change to either cancels a running load and starts
    // a new one.
    LaunchedEffect(authorization, isGuest) {
        loadLocations()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LocationsBackground)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        LocationsHeader(
            compact = isCompactCard,
            onBack = onBack,
        )

        // Order matters: loading hides everything else, and any error replaces the list, including
        // an error set by a failed config request after a tap.
        when {
            isLoading -> {
                LocationsLoading()
            }

            errorMessage != null -> {
                LocationsErrorState(
                    message = errorMessage.orEmpty(),
                    compact = isCompactCard,
                    onRetry = {
                        coroutineScope.launch {
                            // Runs in the composition's coroutine scope, so a retry still running
                            // when the screen leaves is cancelled.
                            loadLocations()
                        }
                    },
                )
            }

            else -> {
                LocationsContent(
                    locations = locations,
                    recommendedServerId = recommendedServerId,
                    selectedServerId = selectedServerId,
                    connectingServerId = connectingServerId,
                    compact = isCompactCard,
                    onLocationClick = { location ->
                        if (connectingServerId != 0 || !location.isReachable) {
                            return@LocationsContent
                        }

                        // Set before the coroutine is dispatched so the row shows its spinner and
                        // further taps are rejected immediately.
                        connectingServerId = location.serverId
                        coroutineScope.launch {
                            errorMessage = null

                            try {
                                // Returning inside try still runs finally, so the spinner is
                                // cleared even when there is no session.
                                if (authorization.isBlank()) {
                                    errorMessage = appText(language, "no_active_session")
                                    return@launch
                                }

                                if (isGuest) {
                                    val guestConfig = ApiClient.service.getGuestVpnConfig(
                                        authorization = authorization,
                                        serverId = location.serverId,
                                    )
                                    // The guest path marks the server id returned in the config as
                                    // selected, which may differ from the tapped id, and does not
                                    // call onLocationSelected.
                                    selectedServerId = guestConfig.serverId
                                    onGuestVpnConfig(guestConfig)
                                } else {
                                    val config = ApiClient.service.getVpnConfig(
                                        authorization = authorization,
                                        serverId = location.serverId,
                                    )
                                    // The member path marks the tapped id, then reports the
                                    // location before the config, so callers see the selection
                                    // first.
                                    selectedServerId = location.serverId
                                    onLocationSelected(location)
                                    onVpnConfig(config)
                                }
                            } catch (exception: Exception) {
                                // Any failure becomes a localized message, which switches the
                                // screen to the error view.
                                errorMessage = exception.toReadableMessage(language)
                            } finally {
                                connectingServerId = 0
                            }
                        }
                    },
                )
            }
        }
    }
}

/**
 * Loads locations into the given state holders; it assumes it is called from a coroutine whose
 * cancellation should stop it.
 */
internal suspend fun loadLocations(
    authorization: String,
    language: String,
    isGuest: Boolean,
    loading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    recommendedServerId: MutableState<Int?>,
    locations: MutableState<List<VpnLocation>>,
    selectedServerId: MutableState<Int?>,
) {
    // With no session there is no network call and only the error is set, so the spinner stops and
    // the error view appears.
    if (authorization.isBlank()) {
        loading.value = false
        errorMessage.value = appText(language, "no_active_session")
        return
    }

    loading.value = true
    // Clears a previous error so a retry shows the spinner rather than the old message.
    errorMessage.value = null

    try {
        val response = if (isGuest) {
            ApiClient.service.getGuestVpnLocations(authorization)
        } else {
            ApiClient.service.getVpnLocations(authorization)
        }

        // The recommendation is stored before the mapping, and each mapped item uses it to set its
        // isDefault flag.
        recommendedServerId.value = response.recommendedServerId
        locations.value = response.items.map { item ->
            item.toUiLocation(recommendedServerId = response.recommendedServerId)
        }

        // Keep the saved selection only while it is still listed; otherwise fall back.
        if (selectedServerId.value == null || locations.value.none { it.serverId == selectedServerId.value }) {
            // Example: the saved id is 7 and the list holds 3 and 5. If 5 is recommended, 5 is
            // selected; with no recommendation 3 is selected; an empty list leaves null.
            selectedServerId.value = response.recommendedServerId
                ?: locations.value.firstOrNull()?.serverId
        }

        // An empty response is reported as an error, so the error view with retry shows instead of
        // an empty list.
        if (locations.value.isEmpty()) {
            errorMessage.value = appText(language, "no_locations")
        }
    } catch (exception: Exception) {
        errorMessage.value = exception.toReadableMessage(language)
    } finally {
        // Cleared in finally so neither success nor failure leaves the spinner running.
        loading.value = false
    }
}

/**
 * Lays out the list: a recommended section with one row when there is a location to show, then
 * every location under its own title.
 */
@Composable
private fun LocationsContent(
    locations: List<VpnLocation>,
    recommendedServerId: Int?,
    selectedServerId: Int?,
    connectingServerId: Int,
    compact: Boolean,
    onLocationClick: (VpnLocation) -> Unit,
) {
    val context = LocalContext.current
    val language = getSavedLanguage(context)
    // Falls back to the first location when there is no recommendation or the recommended id is
    // not in the list; it is null only when the list is empty.
    val recommendedLocation = recommendedServerId
        ?.let { serverId -> locations.firstOrNull { it.serverId == serverId } }
        ?: locations.firstOrNull()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = if (compact) 14.dp else 20.dp,
            top = if (compact) 12.dp else 20.dp,
            end = if (compact) 14.dp else 20.dp,
            bottom = if (compact) 18.dp else 28.dp,
        ),
    ) {
        if (recommendedLocation != null) {
            item(key = "recommended_title") {
                SectionTitle(
                    title = appText(language, "recommended_location"),
                    compact = compact,
                )

                Spacer(modifier = Modifier.height(if (compact) 8.dp else 10.dp))
            }
            // The recommended location also appears in the full list below; its key is a String
            // while the list keys are Int server ids, so the two keys never collide.
            item(key = "recommended_${recommendedLocation.serverId}") {
                LocationItem(
                    location = recommendedLocation,
                    isSelected = selectedServerId == recommendedLocation.serverId,
                    isConnecting = connectingServerId == recommendedLocation.serverId,
                    compact = compact,
                    onClick = { onLocationClick(recommendedLocation) },
                )

                Spacer(modifier = Modifier.height(if (compact) 18.dp else 28.dp))
            }
        }
        item(key = "all_locations_title") {
            SectionTitle(
                title = appText(language, "all_locations"),
                compact = compact,
            )

            Spacer(modifier = Modifier.height(if (compact) 8.dp else 10.dp))
        }
        // Built once for the whole list with the current selection and connecting id, then used
        // for each index inside the items block.
        val locationItemContent = LocationItemContent(
            items = locations,
            selectedServerId = selectedServerId,
            selectingServerId = connectingServerId,
            compactLayout = compact,
            onLocationClick = onLocationClick,
        )
        // Keying by server id keeps each row's state tied to its server when the list reloads or
        // reorders; server ids must be unique in the list.
        items(
            count = locations.size,
            key = { index -> locations[index].serverId },
        ) { index ->
            with(locationItemContent) { Content(index) }
        }
    }
}

/**
 * Small grey label above each section, one point smaller in compact mode.
 */
@Composable
private fun SectionTitle(
    title: String,
    compact: Boolean,
) {
    Text(
        text = title,
        color = LocationsSecondaryText,
        fontSize = if (compact) 12.sp else 13.sp,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * Top bar with a back button at the start and the localized screen title.
 */
@Composable
private fun LocationsHeader(
    compact: Boolean,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val language = getSavedLanguage(context)
    // The Box centres the title on the full width, so it stays centred no matter how wide the back
    // button is.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (compact) 58.dp else 68.dp)
            .padding(horizontal = if (compact) 4.dp else 8.dp, vertical = 0.dp),
        contentAlignment = Alignment.Center,
    ) {
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(if (compact) 42.dp else 48.dp),
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = appText(language, "back"),
                modifier = Modifier.size(if (compact) 21.dp else 23.dp),
                tint = LocationsPrimaryText,
            )
        }

        Text(
            text = appText(language, "locations"),
            color = LocationsPrimaryText,
            fontSize = if (compact) 18.sp else 19.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * One location row: flag, name, a status line, and a selection indicator at the end.
 */
@Composable
internal fun LocationItem(
    location: VpnLocation,
    isSelected: Boolean,
    isConnecting: Boolean,
    compact: Boolean,
    onClick: () -> Unit,
) {
    val context = LocalContext.current
    val language = getSavedLanguage(context)
    // The row cannot be clicked while unreachable or while its own request runs; other rows stay
    // clickable during a request, and the screen-level handler rejects those taps.
    val isEnabled = location.isReachable && !isConnecting

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(LocationsCard)
            .border(
                width = 1.dp,
                color = if (isSelected) {
                    // Selected rows get a faint accent border in place of the normal card border.
                    LocationsAccent.copy(alpha = 0.22f)
                } else {
                    LocationsCardBorder
                },
                shape = RoundedCornerShape(18.dp),
            )
            .clickable(
                enabled = isEnabled,
                onClick = onClick,
            )
            .padding(
                horizontal = if (compact) 12.dp else 14.dp,
                vertical = if (compact) 11.dp else 14.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LocationFlag(
            url = location.flagUrl,
            name = location.countryName,
            compact = compact,
        )

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = if (compact) 11.dp else 14.dp,
                    end = 6.dp,
                ),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = location.countryName,
                color = if (location.isReachable) {
                    LocationsPrimaryText
                } else {
                    LocationsSecondaryText
                },
                fontSize = if (compact) 16.sp else 17.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            Spacer(modifier = Modifier.height(if (compact) 3.dp else 4.dp))

            // The status line joins up to three parts: subtitle, default, and unavailable.
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (location.subtitle.isNotBlank()) {
                    Text(
                        text = location.subtitle,
                        color = LocationsSecondaryText,
                        fontSize = if (compact) 12.sp else 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                // isDefault is true only for the recommended server, as set in toUiLocation.
                if (location.isDefault) {
                    if (location.subtitle.isNotBlank()) {
                        StatusDot(compact = compact)
                    }

                    Text(
                        text = appText(language, "default"),
                        color = LocationsSecondaryText,
                        fontSize = if (compact) 12.sp else 13.sp,
                        maxLines = 1,
                    )
                }

                if (!location.isReachable) {
                    // A dot goes before a part only when an earlier part was drawn; e.g. a blank
                    // subtitle on a default, unreachable server gives "default · unavailable" with
                    // a single dot.
                    if (location.subtitle.isNotBlank() || location.isDefault) {
                        StatusDot(compact = compact)
                    }

                    Text(
                        text = appText(language, "unavailable"),
                        color = LocationsSecondaryText,
                        fontSize = if (compact) 12.sp else 13.sp,
                        maxLines = 1,
                    )
                }
            }
        }

        LocationSelectionIndicator(
            isSelected = isSelected,
            isConnecting = isConnecting,
            compact = compact,
        )
    }
}

/**
 * A 3 dp grey dot that separates parts of the status line.
 */
@Composable
private fun StatusDot(compact: Boolean) {
    Box(
        modifier = Modifier
            .padding(horizontal = if (compact) 5.dp else 7.dp, vertical = 0.dp)
            .size(3.dp)
            .clip(CircleShape)
            .background(LocationsSecondaryText),
    )
}

/**
 * Round flag badge; the dark circle background shows around the padded image and while it loads.
 */
@Composable
private fun LocationFlag(
    url: String?,
    name: String,
    compact: Boolean,
) {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .size(if (compact) 46.dp else 52.dp)
            .clip(CircleShape)
            .background(LocationsFlagBackground),
        contentAlignment = Alignment.Center,
    ) {
        // The country name is used as the content description for accessibility; the image is
        // fitted inside the circle without cropping.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(url)
                .crossfade(true)
                .build(),
            contentDescription = name,
            modifier = Modifier
                .fillMaxSize()
                .padding(if (compact) 3.dp else 4.dp),
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * A round marker at the end of the row; it uses the accent colour when selected and the inactive
 * colour otherwise.
 */
@Composable
private fun LocationSelectionIndicator(
    isSelected: Boolean,
    isConnecting: Boolean,
    compact: Boolean,
) {
    val context = LocalContext.current
    val language = getSavedLanguage(context)
    Box(
        modifier = Modifier
            .size(if (compact) 24.dp else 26.dp)
            .clip(CircleShape)
            .background(if (isSelected) LocationsAccent else LocationsInactive),
        contentAlignment = Alignment.Center,
    ) {
        // Connecting takes priority, so a selected row that is being connected shows the spinner
        // and not the check; if neither applies, the circle is empty.
        when {
            isConnecting -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(if (compact) 13.dp else 14.dp),
                    color = Color.White,
                    strokeWidth = 1.8.dp,
                )
            }

            isSelected -> {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = appText(language, "selected"),
                    modifier = Modifier.size(if (compact) 14.dp else 15.dp),
                    tint = Color.White,
                )
            }
        }
    }
}

/**
 * Centred accent spinner shown in place of the list while isLoading is true.
 */
@Composable
private fun LocationsLoading() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            color = LocationsAccent,
            strokeWidth = 2.dp,
        )
    }
}

/**
 * Centred error message with a text-styled retry action below it.
 */
@Composable
private fun LocationsErrorState(
    message: String,
    compact: Boolean,
    onRetry: () -> Unit,
) {
    val context = LocalContext.current
    val language = getSavedLanguage(context)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = if (compact) 20.dp else 28.dp, vertical = 0.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = message,
            color = LocationsError,
            fontSize = if (compact) 13.sp else 14.sp,
            fontWeight = FontWeight.Medium,
        )

        Spacer(modifier = Modifier.height(if (compact) 12.dp else 16.dp))

        Text(
            text = appText(language, "retry"),
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .clickable(onClick = onRetry)
                .padding(horizontal = 18.dp, vertical = 10.dp),
            color = LocationsAccent,
            fontSize = if (compact) 14.sp else 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Maps a network item to the UI model and marks it as default only when its id matches a
 * recommended id that is not null.
 */
private fun VpnLocationItem.toUiLocation(
    recommendedServerId: Int?,
): VpnLocation {

    return VpnLocation(
        serverId = serverId,
        serverName = serverName,
        countryName = country,
        cityName = city,
        countryCode = countryCode,
        protocol = protocol,
        isReachable = isReachable,
        isDefault = recommendedServerId != null && serverId == recommendedServerId,
    )
}

/**
 * Maps failures to localized text: HTTP status codes first, then I/O errors, then the exception's
 * own message.
 */
internal fun Exception.toReadableMessage(language: String): String {
    if (this is HttpException) {
        // Known codes get their own message; others add the code, e.g. a 500 gives the
        // server_error text followed by " (500).".
        return when (code()) {
            401 -> appText(language, "session_expired")
            503 -> appText(language, "no_servers")
            403 -> appText(language, "premium_inactive")
            404 -> appText(language, "vpn_config_missing")
            else -> "${appText(language, "server_error")} (${code()})."
        }
    }

    // Network-level failures without an HTTP response get the connection_error text.
    if (this is IOException) {
        return appText(language, "connection_error")
    }

    // A blank or null message falls back to the generic unexpected_error text.
    return message?.takeIf { it.isNotBlank() }
        ?: appText(language, "unexpected_error")
}

@Preview(showBackground = true)
@Composable
private fun LocationsScreenPreview() {
    MaterialTheme {
    }
}
