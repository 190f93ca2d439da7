/*
 * Draws the Android TV home screen in Jetpack Compose: a fixed-width navigation sidebar, a main
 * area with the power button, connection status, elapsed time and chosen location, and an update
 * dialog laid over everything whenever an update version is supplied. The caller holds all state.
 * The screen reads VPN state, seconds and download figures as parameters and reports every action
 * back through callbacks, including each tick of the connection timer through onSecondsChange.
 * Remote-control use rests on three things: focus requesters that place the initial focus, a
 * shared key handler that turns an OK/Enter release into a click, and a focus rule that keeps the
 * remote inside the dialog while it is shown.
 */
package com.pellatec.vpn

import android.view.KeyEvent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.drawscope.Stroke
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
import kotlinx.coroutines.delay

// Colores de la UI TV.
private val TvBackground = Color(0xFF080A0E)
private val TvSidebarBottom = Color(0xFF090C12)
private val TvSidebarLine = Color(0xFF303640)
private val TvCardTop = Color(0xFF151923)
private val TvCardBottom = Color(0xFF11151D)
private val TvCardBorder = Color(0xFF292F3A)
private val TvText = Color(0xFFF5F6F8)
private val TvMuted = Color(0xFF9A9FAA)
private val TvNavMuted = Color(0xFF9EA4AF)
/**
 * The accent marks the selected navigation item, the power button and status text while connected
 * or connecting, the loading arcs, and the primary dialog buttons.
 */
private val TvAccent = Color(0xFFFF3B30)
/**
 * Used for every focus outline on this screen: navigation items, the power button ring, the
 * location card and the dialog buttons.
 */
private val TvFocus = Color(0xFFF2F4F8)

/**
 * The elapsed-time text only moves if the caller stores each value reported through
 * onSecondsChange and passes it back in as seconds.
 */
@Composable
fun PellaTecTvScreen(
    vpnState: VpnState,
    seconds: Int,
    locationCountry: String,
    locationCountryCode: String,
    onPowerClick: () -> Unit,
    onLocationClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onSecondsChange: (Int) -> Unit,
    updateVersion: String? = null,
    updateNotes: String = "",
    updateMandatory: Boolean = false,
    downloadState: UpdateDownloadState = UpdateDownloadState.IDLE,
    downloadProgress: Int = 0,
    downloadedBytes: Long = 0L,
    totalBytes: Long = 0L,
    onUpdateClick: () -> Unit = {},
    onInstallClick: () -> Unit = {},
    onLaterClick: () -> Unit = {},
) {
    /*
     * Pantalla principal para Android TV:
     * - Una sidebar izquierda con la navegación.
     * - Un contenido principal con power button central y una tarjeta de país.
     * - Navegación enfocada para control remoto.
     */
    val powerButtonFocusRequester = remember { FocusRequester() }

    // Keyed on vpnState, so this effect is cancelled and restarted on each state change and when
    // the screen leaves composition. Cancellation ends the loop at its pending delay.
    LaunchedEffect(vpnState) {
        // Mientras está conectado, el contador avanza un segundo cada vez.
        if (vpnState != VpnState.CONNECTED) {
            // Any state other than CONNECTED reports zero once, so a later connection starts from
            // zero, as long as the caller stores that value.
            onSecondsChange(0)
            return@LaunchedEffect
        }

        // The loop starts from the seconds value seen when the effect began and keeps its own copy
        // afterwards, so changes the caller makes to seconds while connected do not reach the
        // loop. For example, entering CONNECTED with seconds at 42 reports 43, 44 and 45 on the
        // next three ticks.
        var currentSeconds = seconds
        while (true) {
            // Ticks are one delay apart and are not aligned to a clock, so the time spent in
            // onSecondsChange is added to every interval.
            delay(1_000)
            currentSeconds += 1
            onSecondsChange(currentSeconds)
        }
    }

    // Keyed on Unit, so this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // Al abrir la app, el foco inicia en el botón de conexión.
        delay(250)
        // requestFocus can throw if the requester is not yet attached to the power button;
        // runCatching drops any such failure, and focus is then simply not moved.
        runCatching { powerButtonFocusRequester.requestFocus() }
    }

    // The outer dark background and 2dp padding leave a thin margin around a rounded, bordered
    // panel. The clip comes before the border and inner background so both follow the 12dp
    // corners.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF05070B))
            .padding(2.dp)
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, Color(0xFF343A45), RoundedCornerShape(12.dp))
            .background(TvBackground)
    ) {
        // While the update dialog is up, focus cannot enter the sidebar or the main content, so the
        // remote stays on the dialog.
        @OptIn(ExperimentalComposeUiApi::class)
        Row(
            modifier = Modifier
                .fillMaxSize()
                .focusProperties { enter = { if (updateVersion != null) FocusRequester.Cancel else FocusRequester.Default } }
                .focusGroup()
        ) {
            // La navegación vive siempre visible en la izquierda.
            TvSidebar(
                onLocationClick = onLocationClick,
                onSettingsClick = onSettingsClick
            )

            // weight(1f) gives the main content all the width left after the 238dp sidebar.
            TvMainContent(
                modifier = Modifier.weight(1f),
                vpnState = vpnState,
                seconds = seconds,
                locationCountry = locationCountry,
                locationCountryCode = locationCountryCode,
                requester = powerButtonFocusRequester,
                onPowerClick = onPowerClick,
                onLocationClick = onLocationClick
            )
        }

        // Declared after the Row inside the same Box, so the dialog is drawn above the sidebar and
        // main content. It depends on the same updateVersion check that stops focus from entering
        // the Row.
        if (updateVersion != null) {
            TvAppUpdateDialog(
                version = updateVersion,
                notes = updateNotes,
                mandatory = updateMandatory,
                state = downloadState,
                progress = downloadProgress,
                downloadedBytes = downloadedBytes,
                totalBytes = totalBytes,
                onUpdateClick = onUpdateClick,
                onInstallClick = onInstallClick,
                onLaterClick = onLaterClick
            )
        }
    }
}

/**
 * Fixed-width sidebar with the brand at the top and three navigation items. Only Ubicaciones and
 * Ajustes forward their clicks; Inicio is always marked selected and its click does nothing.
 */
@Composable
private fun TvSidebar(
    onLocationClick: () -> Unit,
    onSettingsClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .width(238.dp)
            .fillMaxHeight()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF0A0D13), TvSidebarBottom)
                )
            )
    ) {
        // A 1dp vertical line at the right edge, drawn over the gradient, separates the sidebar
        // from the main content.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .width(1.dp)
                .background(TvSidebarLine)
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 18.dp, top = 36.dp, end = 16.dp, bottom = 26.dp)
        ) {
            TvBrand()
            Spacer(Modifier.height(48.dp))

            TvNavItem(
                icon = Icons.Filled.Home,
                label = "Inicio",
                selected = true,
                onClick = {}
            )
            Spacer(Modifier.height(16.dp))
            TvNavItem(
                icon = Icons.Outlined.Language,
                label = "Ubicaciones",
                selected = false,
                onClick = onLocationClick
            )
            Spacer(Modifier.height(16.dp))
            TvNavItem(
                icon = Icons.Outlined.Settings,
                label = "Ajustes",
                selected = false,
                onClick = onSettingsClick
            )
        }
    }
}

/**
 * Shows the logo drawable followed by the brand name in two texts, with the second word in the
 * accent color.
 */
@Composable
private fun TvBrand() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(R.drawable.ic_vpn_logo),
            contentDescription = "PellaTec VPN",
            modifier = Modifier.size(44.dp),
            contentScale = ContentScale.Fit
        )
        Spacer(Modifier.width(10.dp))
        Text(
            text = "PellaTec",
            color = TvText,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.width(5.dp))
        Text(
            text = "VPN",
            color = TvAccent,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * One sidebar entry that tracks its own focus and can be activated by touch, by click or by the
 * remote's center key.
 */
@Composable
private fun TvNavItem(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    // For the background, focus wins over selection, so a focused selected item shows the focus
    // shade; changes fade over 120 ms.
    val background by animateColorAsState(
        targetValue = when {
            focused -> Color(0xFF1A1D27)
            selected -> Color(0xFF171A24)
            else -> Color.Transparent
        },
        animationSpec = tween(120),
        label = "tv_nav_background"
    )
    // For the icon the order is reversed: a selected item keeps the accent tint even while
    // focused.
    val contentColor = when {
        selected -> TvAccent
        focused -> TvText
        else -> TvNavMuted
    }
    // The label only checks whether the item is selected or focused; either one gives the bright
    // text color.
    val labelColor = if (selected || focused) TvText else TvNavMuted

    // Modifier order matters here. Scale and clip apply before the background and focus border,
    // and onFocusChanged sits before focusable so it sees that node's focus changes.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .scale(if (focused) 1.01f else 1f)
            .clip(RoundedCornerShape(13.dp))
            .background(background)
            .then(if (focused) Modifier.border(1.5.dp, TvFocus, RoundedCornerShape(13.dp)) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(onClick = onClick)
            .onTvCenterClick(onClick)
    ) {
        // Accent bar at the start edge, shown only on the selected entry.
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(4.dp)
                    .height(42.dp)
                    .clip(RoundedCornerShape(topEnd = 6.dp, bottomEnd = 6.dp))
                    .background(TvAccent)
            )
        }

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 22.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(24.dp),
                tint = contentColor
            )
            Spacer(Modifier.width(16.dp))
            Text(
                text = label,
                color = labelColor,
                fontSize = 16.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium
            )
        }
    }
}

/**
 * Centers a 560dp column holding the power button, status text, elapsed time and location card on
 * a radial gradient. The requester passed in is attached to the power button, which is how the
 * screen's startup effect puts focus there.
 */
@Composable
private fun TvMainContent(
    modifier: Modifier,
    vpnState: VpnState,
    seconds: Int,
    locationCountry: String,
    locationCountryCode: String,
    requester: FocusRequester,
    onPowerClick: () -> Unit,
    onLocationClick: () -> Unit
) {
    val connected = vpnState == VpnState.CONNECTED
    // CHECKING counts as connecting, so it shows the same status text, color and spinner as
    // CONNECTING.
    val connecting = vpnState == VpnState.CONNECTING || vpnState == VpnState.CHECKING

    Box(
        modifier = modifier
            .fillMaxHeight()
            .background(
                Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF121722),
                        Color(0xFF0B0E14),
                        TvBackground
                    ),
                    radius = 1_050f
                )
            )
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .width(560.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TvPowerButton(
                vpnState = vpnState,
                onPowerClick = onPowerClick,
                modifier = Modifier.focusRequester(requester)
            )

            Spacer(Modifier.height(18.dp))
            // Example: CONNECTED gives "Conectado" in the accent color, CHECKING gives
            // "Conectando" in the accent color, and any other state gives "Desconectado" in the
            // normal text color.
            val statusText = if (connected) "Conectado" else if (connecting) "Conectando" else "Desconectado"
            Text(
                text = statusText,
                color = if (connected || connecting) TvAccent else TvText,
                fontSize = 29.sp,
                fontWeight = FontWeight.SemiBold
            )

            Spacer(Modifier.height(8.dp))
            // The time line is always shown; after a disconnect it reads zero only once the caller
            // has stored the reset sent by the timer effect.
            Text(
                text = formatTvVpnTime(seconds),
                color = TvMuted,
                fontSize = 22.sp,
                fontWeight = FontWeight.Normal
            )

            Spacer(Modifier.height(22.dp))
            TvLocationCard(
                locationCountry = locationCountry,
                locationCountryCode = locationCountryCode,
                onLocationClick = onLocationClick
            )
        }
    }
}

/**
 * Circular power button built from stacked layers, all centered in a 182dp box: an outer disc, a
 * state-dependent arc or ring, a focus circle, and an inner disc holding the power icon.
 * indication is null, so there is no ripple; the scale and the focus circle show focus instead.
 */
@Composable
private fun TvPowerButton(
    modifier: Modifier = Modifier,
    vpnState: VpnState,
    onPowerClick: () -> Unit
) {
    // Set by onFocusChanged on the outer box; it drives the scale, the inactive ring color and the
    // extra focus circle.
    var focused by remember { mutableStateOf(false) }
    val interaction = remember { MutableInteractionSource() }
    val connected = vpnState == VpnState.CONNECTED
    val connecting = vpnState == VpnState.CONNECTING || vpnState == VpnState.CHECKING
    // isOn covers both connected and connecting and switches the icon, its tint, the inner borders
    // and the accessibility text.
    val isOn = connected || connecting
    // Rotación del arco de carga que se dibuja mientras conecta.
    val infiniteTransition = rememberInfiniteTransition(label = "tv_power_rotation")
    // The transition runs as long as the button is composed, but rotation is read only inside the
    // connecting Canvas, so it is visible only in that state. One full turn from 0 to 360 degrees
    // takes 1100 ms at constant speed and then restarts.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(1_100, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "tv_power_ring_rotation"
    )

    // This animated color is used only while the button is off; when isOn, the outer border uses a
    // fixed color and ignores focus.
    val ringColor by animateColorAsState(
        targetValue = if (focused) TvFocus else Color(0xFF555B69),
        animationSpec = tween(120),
        label = "tv_power_inactive_border"
    )

    /*
     * Anillos oscuros con un disco interior central. Se agrega escala solo
     * cuando el foco está encima para que navegar con D-pad sea evidente.
     */
    Box(
        modifier = modifier
            .size(182.dp)
            .scale(if (focused) 1.025f else 1f)
            .onFocusChanged { focused = it.isFocused }
            .clip(CircleShape)
            .focusable()
            .clickable(interactionSource = interaction, indication = null, onClick = onPowerClick)
            .onTvCenterClick(onPowerClick),
        contentAlignment = Alignment.Center
    ) {
        // Children draw in declaration order. This 174dp disc sits at the back, and the 152dp disc
        // declared last covers the middle of everything drawn before it.
        Box(
            modifier = Modifier
                .size(174.dp)
                .clip(CircleShape)
                .background(Color(0xFF1B1F2A))
                .border(3.dp, if (isOn) Color(0xFF3D2020) else ringColor, CircleShape)
        )

        if (connecting) {
            // Arco giratorio como señal de carga mientras se conecta.
            Canvas(modifier = Modifier.size(178.dp)) {
                // Canvas angles start at three o'clock and grow clockwise, so subtracting 90 puts
                // the main arc's start at twelve o'clock when rotation is 0. From there it sweeps
                // 100 degrees.
                drawArc(
                    color = TvAccent,
                    startAngle = rotation - 90f,
                    sweepAngle = 100f,
                    useCenter = false,
                    style = Stroke(width = 7.dp.toPx())
                )
                // The fainter arc starts 135 degrees after the main arc's start and turns with it;
                // at rotation 0 it covers 45 to 100 degrees.
                drawArc(
                    color = TvAccent.copy(alpha = 0.28f),
                    startAngle = rotation + 45f,
                    sweepAngle = 55f,
                    useCenter = false,
                    style = Stroke(width = 4.dp.toPx())
                )
            }
        }

        // When connected, the moving arcs give way to a full accent circle on the same 178dp
        // canvas.
        if (connected) {
            Canvas(modifier = Modifier.size(178.dp)) {
                drawCircle(
                    color = TvAccent,
                    style = Stroke(width = 6.dp.toPx())
                )
            }
        }

        // The focus circle uses a 182dp canvas, the size of the whole button, so it sits outside
        // the 174dp disc and any state ring.
        if (focused) {
            Canvas(modifier = Modifier.size(182.dp)) {
                drawCircle(
                    color = TvFocus.copy(alpha = 0.9f),
                    style = Stroke(width = 2.dp.toPx())
                )
            }
        }

        // The 152dp disc and its 102dp child draw over the earlier layers. Their borders use the
        // accent at reduced alpha while on and fixed neutral colors while off.
        Box(
            modifier = Modifier
                .size(152.dp)
                .clip(CircleShape)
                .background(if (isOn) Color(0xFF2A2024) else Color(0xFF252936))
                .border(
                    2.dp,
                    if (isOn) TvAccent.copy(alpha = 0.46f) else Color(0xFF646A78),
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .size(102.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF11141C))
                    .border(
                        1.dp,
                        if (isOn) TvAccent.copy(alpha = 0.35f) else Color(0xFF333844),
                        CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The icon, its tint and its content description all switch with isOn, so the
                // description names the action a press will take.
                Image(
                    painter = painterResource(if (isOn) R.drawable.ic_power_on else R.drawable.ic_power_off),
                    contentDescription = if (isOn) "Desconectar VPN" else "Conectar VPN",
                    modifier = Modifier.size(58.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(if (isOn) TvAccent else Color.White)
                )
            }
        }
    }
}

/**
 * Focusable card showing the flag and name of the current location; activating it calls
 * onLocationClick.
 */
@Composable
private fun TvLocationCard(
    locationCountry: String,
    locationCountryCode: String,
    onLocationClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    // URL de la bandera a partir del código de país en minúsculas.
    val flagUrl = locationCountryCode
        .trim()
        .lowercase()
        .takeIf { it.isNotBlank() }
        ?.let { code -> "https://cdn.example/assets/flags/$code.png" }

    // As in the navigation items, scale and clip come before the background and border. When
    // focused, the border both thickens from 1dp to 2dp and changes color. Padding comes last, so
    // it insets only the content.
    Row(
        modifier = Modifier
            .width(560.dp)
            .height(84.dp)
            .scale(if (focused) 1.01f else 1f)
            .clip(RoundedCornerShape(18.dp))
            .background(Brush.verticalGradient(listOf(TvCardTop, TvCardBottom)))
            .border(if (focused) 2.dp else 1.dp, if (focused) TvFocus else TvCardBorder, RoundedCornerShape(18.dp))
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(onClick = onLocationClick)
            .onTvCenterClick(onLocationClick)
            .padding(horizontal = 22.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Recuadro reservado para la bandera; la imagen se carga con Coil.
        Box(
            modifier = Modifier
                .size(58.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0xFF11151D)),
            contentAlignment = Alignment.Center
        ) {
            // flagUrl is null when the country code is empty or only spaces, and then the box
            // stays an empty placeholder. Otherwise the code is trimmed and lowercased first, so "
            // ES " and "es" load the same image.
            if (flagUrl != null) {
                val context = LocalContext.current
                // A request is built each time this branch recomposes. crossfade fades the flag in
                // once Coil has loaded it. No error image is set, so the box stays empty if
                // loading fails.
                val request = ImageRequest.Builder(context)
                    .data(flagUrl)
                    .crossfade(true)
                    .build()
                AsyncImage(
                    model = request,
                    contentDescription = "Bandera de $locationCountry",
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(14.dp)),
                    contentScale = ContentScale.Crop
                )
            }
        }

        Spacer(Modifier.width(18.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Ubicación",
                color = TvMuted,
                fontSize = 14.sp
            )
            Spacer(Modifier.height(3.dp))
            // A blank country name shows the fallback label instead, and long names are cut to one
            // line with an ellipsis.
            Text(
                text = locationCountry.ifBlank { "Predeterminado" },
                color = TvText,
                fontSize = 23.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // Chevron glyph that hints the card can be opened.
        Text(
            text = "›",
            color = Color(0xFFC4C8D1),
            fontSize = 42.sp,
            fontWeight = FontWeight.Light
        )
    }
}

/**
 * Shared by the navigation items, power button and location card. Only the key-up of center, Enter
 * or numpad Enter triggers the click, so one press gives one call and holding the key does not
 * repeat it. The matching key-down and all other keys return false and keep propagating. Numpad
 * Enter is checked through the native key code rather than a Compose Key.
 */
private fun Modifier.onTvCenterClick(onClick: () -> Unit): Modifier {
    // Activa el clic al soltar OK/Enter del control remoto.
    return onKeyEvent { event ->
        val isCenterKey =
            event.key == Key.DirectionCenter ||
                event.key == Key.Enter ||
                event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
        if (event.type == KeyEventType.KeyUp && isCenterKey) {
            onClick()
            true
        } else {
            false
        }
    }
}

/**
 * Splits a second count into hours, minutes and seconds with integer division. For example, 3725
 * gives h = 1, m = 2, s = 5 and the text 01:02:05. Hours are not wrapped at 24: 90000 gives
 * 25:00:00, and hours past 99 simply widen the text.
 */
internal fun formatTvVpnTime(totalSeconds: Int): String {
    val h = totalSeconds / 3_600
    val m = (totalSeconds % 3_600) / 60
    val s = totalSeconds % 60
    return "%02d:%02d:%02d".format(h, m, s)
}

/**
 * Full-screen update overlay whose body and buttons are chosen by the download state.
 * onUpdateClick is bound to both the Actualizar and Reintentar buttons. onInstallClick is offered
 * only once the download is done, and onLaterClick only when the update is not mandatory.
 */
@Composable
private fun TvAppUpdateDialog(
    version: String,
    notes: String,
    mandatory: Boolean,
    state: UpdateDownloadState,
    progress: Int,
    downloadedBytes: Long,
    totalBytes: Long,
    onUpdateClick: () -> Unit,
    onInstallClick: () -> Unit,
    onLaterClick: () -> Unit
) {
    /*
     * Diálogo de actualización para TV con botones grandes para D-pad.
     * El foco inicial depende del estado:
     * - disponible: botón Actualizar
     * - descargando: sin botones, solo progreso
     * - descargado: botón Instalar
     * - fallido: botón Reintentar
     */
    val primaryFocus = remember { FocusRequester() }
    // This requester is attached only to the Ahora no button, which exists only when the update is
    // not mandatory; nothing in this dialog requests focus on it directly.
    val secondaryFocus = remember { FocusRequester() }

    // Keyed on state, so focus is placed again after every state change, for example moving to
    // Instalar once the download finishes.
    LaunchedEffect(state) {
        // Damos un instante para que Compose monte el árbol antes de pedir foco.
        delay(120)
        runCatching {
            // Every state other than DOWNLOADING requests primaryFocus, which is attached to
            // Instalar, Actualizar or Reintentar depending on the state. During a download no
            // button exists. runCatching also absorbs a request made before the target is
            // attached.
            when (state) {
                UpdateDownloadState.DOWNLOADED -> primaryFocus.requestFocus()
                UpdateDownloadState.DOWNLOADING -> Unit
                else -> primaryFocus.requestFocus()
            }
        }
    }

    // The translucent scrim covers the whole screen. Focus stays in the dialog because the main
    // Row refuses entry while updateVersion is set.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xCC000000)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(560.dp)
                .clip(RoundedCornerShape(24.dp))
                .border(1.dp, Color(0xFF303641), RoundedCornerShape(24.dp))
                .background(Color(0xFF121620))
                .padding(horizontal = 34.dp, vertical = 30.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(58.dp)
                    .clip(RoundedCornerShape(17.dp))
                    .background(Color(0xFF3B1C1E)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.RocketLaunch,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = TvAccent
                )
            }

            Spacer(Modifier.height(22.dp))
            Text(
                text = "Nueva actualización",
                color = TvText,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "PellaTec VPN $version ya está disponible.",
                color = TvMuted,
                fontSize = 18.sp
            )

            // Release notes appear only when not blank and are cut to three lines.
            if (notes.isNotBlank()) {
                Spacer(Modifier.height(14.dp))
                Text(
                    text = notes,
                    color = TvText,
                    fontSize = 17.sp,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
            }

            Spacer(Modifier.height(22.dp))
            when (state) {
                UpdateDownloadState.DOWNLOADING -> {
                    // progress is clamped before display, so 150 shows 100% and -3 shows 0%.
                    Text(
                        text = "Descargando actualización · ${progress.coerceIn(0, 100)}%",
                        color = TvText,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(12.dp))
                    // The indicator takes a fraction, so the clamped percentage is divided by 100:
                    // 45 becomes 0.45.
                    LinearProgressIndicator(
                        progress = { progress.coerceIn(0, 100) / 100f },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .clip(RoundedCornerShape(99.dp)),
                        color = TvAccent,
                        trackColor = Color(0xFF292E39)
                    )
                    // Byte counts are shown only when the total is a positive number; both values
                    // go through formatTvBytes.
                    if (totalBytes > 0L) {
                        Spacer(Modifier.height(9.dp))
                        Text(
                            text = "${downloadedBytes.formatTvBytes()} / ${totalBytes.formatTvBytes()}",
                            color = TvMuted,
                            fontSize = 14.sp
                        )
                    }
                }

                UpdateDownloadState.DOWNLOADED -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Filled.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = Color(0xFF7EDC8A)
                        )
                        Spacer(Modifier.width(10.dp))
                        Text(
                            text = "Actualización descargada",
                            color = TvText,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                UpdateDownloadState.FAILED -> {
                    Text(
                        text = "No se pudo descargar. Puedes intentarlo otra vez.",
                        color = Color(0xFFFF746C),
                        fontSize = 16.sp
                    )
                }

                // IDLE adds no status line but still falls into the else branch below, so it shows
                // Actualizar and, when allowed, Ahora no.
                UpdateDownloadState.IDLE -> Unit
            }

            Spacer(Modifier.height(26.dp))

            when (state) {
                UpdateDownloadState.DOWNLOADING -> {
                    // Durante la descarga no mostramos botones focuseables.
                    Text(
                        text = "Puedes esperar aquí. La instalación aparecerá al terminar.",
                        color = TvMuted,
                        fontSize = 14.sp
                    )
                }

                UpdateDownloadState.DOWNLOADED -> {
                    TvUpdateButton(
                        text = "Instalar",
                        primary = true,
                        requester = primaryFocus,
                        onClick = onInstallClick,
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                else -> {
                    // The buttons share the row by weight, so for a mandatory update the primary
                    // button fills the row alone.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        if (!mandatory) {
                            TvUpdateButton(
                                text = "Ahora no",
                                primary = false,
                                requester = secondaryFocus,
                                onClick = onLaterClick,
                                modifier = Modifier.weight(1f)
                            )
                        }
                        // The same primary slot reads Reintentar after a failure and Actualizar
                        // otherwise, and both call onUpdateClick.
                        TvUpdateButton(
                            text = if (state == UpdateDownloadState.FAILED) "Reintentar" else "Actualizar",
                            primary = true,
                            requester = primaryFocus,
                            onClick = onUpdateClick,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Large dialog button that tracks its own focus; the requester passed in lets the dialog move
 * focus onto it.
 */
@Composable
private fun TvUpdateButton(
    text: String,
    primary: Boolean,
    requester: FocusRequester,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    var focused by remember { mutableStateOf(false) }
    // Primary buttons use the accent family and get a lighter shade on focus, while secondary ones
    // switch between two neutral shades; changes fade over 120 ms.
    val background by animateColorAsState(
        targetValue = when {
            primary && focused -> Color(0xFFFF5848)
            primary -> TvAccent
            focused -> Color(0xFF343A46)
            else -> Color(0xFF252B36)
        },
        animationSpec = tween(120),
        label = "tvUpdateButtonBackground"
    )

    // focusRequester and onFocusChanged come before focusable so that the requester attaches to,
    // and the observer watches, that focus target.
    Box(
        modifier = modifier
            .height(58.dp)
            .focusRequester(requester)
            .onFocusChanged { focused = it.isFocused }
            .clip(RoundedCornerShape(15.dp))
            .background(background)
            .then(if (focused) Modifier.border(3.dp, TvFocus, RoundedCornerShape(15.dp)) else Modifier)
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyUp) {
                    // Only the key-up of Enter or center calls onClick; unlike onTvCenterClick,
                    // numpad Enter is not matched here.
                    when (event.key) {
                        Key.Enter, Key.DirectionCenter -> {
                            onClick()
                            true
                        }
                        else -> false
                    }
                } else {
                    false
                }
            }
            .clickable(onClick = onClick)
            .focusable(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Converts bytes to binary megabytes with one decimal: 1572864 bytes gives 1.5 MB and 5242880
 * gives 5.0 MB. Zero or negative input returns 0 MB with no decimal. Formatting follows the
 * default locale, so the decimal mark may be a comma.
 */
private fun Long.formatTvBytes(): String {
    if (this <= 0L) return "0 MB"
    val mb = this.toDouble() / (1024.0 * 1024.0)
    return "%.1f MB".format(mb)
}
