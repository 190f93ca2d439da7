/*
 * Builds a TV settings screen with Jetpack Compose: a fixed sidebar of navigation items beside a
 * pane that shows account details and a logout button. TvSettingsScreen reads the stored token,
 * fetches the current user through ApiClient, and keeps email, account ID, plan, loading and error
 * in remembered state. That state decides whether a spinner, an error card or the account card is
 * drawn. Guests skip the network and get fixed values. When loading ends, focus moves to the
 * logout button so the D-pad has a starting point. The nav items and the logout button take both
 * clicks and center/Enter key releases through one shared modifier, and server plan strings are
 * reduced to three display names.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.graphics.vector.ImageVector
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.TokenManager
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

/**
 * Dark palette shared by the composables below. The accent marks the brand suffix, the spinner,
 * the selected nav item and paid plan names; the danger color is used only by the logout button.
 */
private val TvSettingsBg = Color(0xFF080A0E)
private val TvSettingsSidebar = Color(0xFF090C12)
private val TvSettingsLine = Color(0xFF303640)
private val TvSettingsCard = Color(0xFF121720)
private val TvSettingsCardTop = Color(0xFF151A24)
private val TvSettingsBorder = Color(0xFF2A303B)
private val TvSettingsText = Color(0xFFF5F6F8)
private val TvSettingsMuted = Color(0xFF979DA8)
private val TvSettingsAccent = Color(0xFFFF4325)
private val TvSettingsFocus = Color(0xFFF2F4F8)
private val TvSettingsDanger = Color(0xFFFF5B4A)

/**
 * isGuest decides whether the account is fetched. onSessionExpired is called when no usable token
 * is stored or the server answers 401, and onLogout is called only after the local session has
 * been cleared.
 */
@Composable
fun TvSettingsScreen(
    isGuest: Boolean,
    onHomeClick: () -> Unit,
    onLocationsClick: () -> Unit,
    onLogout: () -> Unit,
    onSessionExpired: () -> Unit
) {
    val context = LocalContext.current
    // Remembered so one TokenManager is kept across recompositions instead of being rebuilt on
    // each one.
    val tokenManager = remember { TokenManager(context) }
    val logoutFocusRequester = remember { FocusRequester() }

    var email by remember { mutableStateOf("") }
    // Placeholder shown until an ID arrives; guests keep it.
    var accountId by remember { mutableStateOf("------") }
    var plan by remember { mutableStateOf(if (isGuest) "Invitado" else "Free") }
    // Signed-in users start in the loading state so the first frame shows the spinner and not the
    // default "Free" card; guests start ready.
    var loading by remember { mutableStateOf(!isGuest) }
    var loadError by remember { mutableStateOf<String?>(null) }

    // Keyed on isGuest, so if the flag changes the running load is cancelled and the effect starts
    // over.
    LaunchedEffect(isGuest) {
        if (isGuest) {
            // The guest branch sets every field, including loadError, so nothing is left over from
            // an earlier signed-in run.
            email = "Sesión de invitado"
            accountId = "------"
            plan = "Invitado"
            loading = false
            loadError = null
            return@LaunchedEffect
        }

        val token = tokenManager.getToken()
        // With no usable token, no request is made; loading is cleared before the caller is told
        // the session has expired.
        if (token.isNullOrBlank()) {
            loading = false
            onSessionExpired()
            return@LaunchedEffect
        }

        try {
            // The stored token is sent as a Bearer authorization header.
            val user = ApiClient.service.getCurrentUser("Bearer $token")
            email = user.email
            // The public ID is preferred when it is non-blank; otherwise the numeric id is
            // zero-padded to six characters. For example, id 42 gives "000042", while 1234567
            // stays "1234567" because padStart never truncates.
            accountId = user.publicId?.takeIf { it.isNotBlank() }
                ?: user.id.toString().padStart(6, '0')
            // Only premium users get a name derived from user.plan; every non-premium user shows
            // "Free", whatever plan string the server sends.
            plan = if (user.isPremium) {
                tvDisplayPlanName(user.plan)
            } else {
                "Free"
            }
            loadError = null
        } catch (error: HttpException) {
            // A 401 clears the stored session and hands control to the caller without setting
            // loadError. Any other HTTP status shows the generic message.
            if (error.code() == 401) {
                tokenManager.clearSession()
                onSessionExpired()
            } else {
                loadError = "No se pudieron cargar los datos de la cuenta."
            }
        } catch (error: IOException) {
            // Network-level failures such as a timeout or no connection get their own message.
            loadError = "No se pudo conectar con Nimbora."
        } catch (error: CancellationException) {
            // A new run of this effect takes over; the cancelled one leaves no message behind.
            throw error
        } catch (error: Exception) {
            // Catch-all for any other failure. It must stay after the CancellationException catch,
            // because that exception is also an Exception and would otherwise be turned into an
            // error message here.
            loadError = "No se pudieron cargar los datos de la cuenta."
        } finally {
            // Runs on every outcome, including 401 and cancellation, so the spinner can never stay
            // up after the effect ends.
            loading = false
        }
    }

    // Re-runs whenever loading finishes or the error changes, so focus lands on the logout button
    // after each state switch. runCatching absorbs the exception requestFocus throws if the
    // requester is not attached yet.
    LaunchedEffect(loading, loadError) {
        if (!loading) {
            runCatching { logoutFocusRequester.requestFocus() }
        }
    }

    // Remembered per tokenManager and onLogout so the lambda passed to the button keeps its
    // identity across recompositions. The local session is cleared before the caller navigates
    // away.
    val handleLogout = remember(tokenManager, onLogout) {
        {
            tokenManager.clearSession()
            onLogout()
        }
    }

    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(TvSettingsBg)
    ) {
        TvSettingsSidebar(
            onHomeClick = onHomeClick,
            onLocationsClick = onLocationsClick
        )

        // weight(1f) gives this pane all the width left after the 238dp sidebar.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            Color(0xFF111620),
                            Color(0xFF0B0E14),
                            TvSettingsBg
                        ),
                        radius = 1050f
                    )
                )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 62.dp, end = 62.dp, top = 46.dp, bottom = 40.dp)
            ) {
                Text(
                    text = "Ajustes",
                    color = TvSettingsText,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = "Información de tu cuenta",
                    color = TvSettingsMuted,
                    fontSize = 15.sp
                )
                Spacer(modifier = Modifier.height(30.dp))

                // Only the card area switches between spinner, error and account card; the logout
                // button below is composed in every state, so the focus target always exists.
                if (loading) {
                    // Same 610dp width as the cards, so the layout does not jump when loading
                    // finishes.
                    Box(
                        modifier = Modifier
                            .width(610.dp)
                            .height(230.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            color = TvSettingsAccent,
                            strokeWidth = 3.dp
                        )
                    }
                } else if (loadError != null) {
                    // orEmpty is needed because loadError is a delegated property, which Kotlin
                    // cannot smart-cast to non-null after the check above.
                    TvSettingsMessageCard(message = loadError.orEmpty())
                } else {
                    TvAccountCard(
                        email = email,
                        accountId = accountId,
                        plan = plan
                    )
                }

                Spacer(modifier = Modifier.height(22.dp))

                TvLogoutButton(
                    onClick = handleLogout,
                    modifier = Modifier.focusRequester(logoutFocusRequester)
                )
            }
        }
    }
}

@Composable
private fun TvSettingsSidebar(
    onHomeClick: () -> Unit,
    onLocationsClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .width(238.dp)
            .fillMaxHeight()
            .background(
                Brush.verticalGradient(
                    colors = listOf(Color(0xFF0A0D13), TvSettingsSidebar)
                )
            )
    ) {
        // A 1dp vertical line pinned to the sidebar's right edge separates it from the content
        // pane.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .width(1.dp)
                .background(TvSettingsLine)
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 18.dp, end = 16.dp, top = 36.dp, bottom = 26.dp)
        ) {
            TvSettingsBrand()
            Spacer(modifier = Modifier.height(48.dp))

            TvSettingsNavItem(
                icon = Icons.Filled.Home,
                label = "Inicio",
                selected = false,
                onClick = onHomeClick
            )
            Spacer(modifier = Modifier.height(16.dp))
            TvSettingsNavItem(
                icon = Icons.Outlined.Language,
                label = "Ubicaciones",
                selected = false,
                onClick = onLocationsClick
            )
            Spacer(modifier = Modifier.height(16.dp))
            // This screen's own entry is drawn as selected and does nothing when activated.
            TvSettingsNavItem(
                icon = Icons.Outlined.Settings,
                label = "Ajustes",
                selected = true,
                onClick = {}
            )
        }
    }
}

@Composable
private fun TvSettingsBrand() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(id = R.drawable.ic_vpn_logo),
            contentDescription = "Nimbora VPN",
            modifier = Modifier.size(44.dp),
            contentScale = ContentScale.Fit
        )
        Spacer(modifier = Modifier.width(9.dp))
        Text(
            text = "Nimbora",
            color = TvSettingsText,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "VPN",
            color = TvSettingsAccent,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
private fun TvSettingsNavItem(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Set from onFocusChanged, this drives the background, border, scale, text color and icon tint
    // below.
    var focused by remember { mutableStateOf(false) }
    val background by animateColorAsState(
        targetValue = when {
            focused -> Color(0xFF1A1D27)
            selected -> Color(0xFF171A24)
            else -> Color.Transparent
        },
        animationSpec = tween(durationMillis = 120),
        label = "tv_settings_nav_background"
    )

    // clip comes before background so the fill is rounded. onFocusChanged is placed before
    // focusable so it observes that focus target's state.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .scale(if (focused) 1.01f else 1f)
            .clip(RoundedCornerShape(13.dp))
            .background(background)
            .then(
                if (focused) {
                    Modifier.border(
                        width = 1.5.dp,
                        color = TvSettingsFocus,
                        shape = RoundedCornerShape(13.dp)
                    )
                } else {
                    Modifier
                }
            )
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(onClick = onClick)
            .tvSettingsCenterClick(onClick)
    ) {
        // The selected item gets a 4dp accent bar at its start edge.
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(4.dp)
                    .height(42.dp)
                    .clip(RoundedCornerShape(topEnd = 6.dp, bottomEnd = 6.dp))
                    .background(TvSettingsAccent)
            )
        }

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 22.dp, end = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(24.dp),
                tint = when {
                    // For the icon, selection wins over focus, the reverse of the background
                    // order, so the current screen's icon stays in the accent color while focused.
                    selected -> TvSettingsAccent
                    focused -> TvSettingsText
                    else -> TvSettingsMuted
                }
            )
            Spacer(modifier = Modifier.width(16.dp))
            Text(
                text = label,
                color = if (selected || focused) TvSettingsText else TvSettingsMuted,
                fontSize = 16.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium
            )
        }
    }
}

@Composable
private fun TvAccountCard(
    email: String,
    accountId: String,
    plan: String
) {
    Column(
        modifier = Modifier
            .width(610.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(
                Brush.verticalGradient(
                    listOf(TvSettingsCardTop, TvSettingsCard)
                )
            )
            .border(1.dp, TvSettingsBorder, RoundedCornerShape(18.dp))
            .padding(horizontal = 22.dp, vertical = 8.dp)
    ) {
        TvAccountRow(
            label = "Correo",
            value = email
        )
        TvAccountDivider()
        TvAccountRow(
            label = "ID de cuenta",
            value = accountId
        )
        TvAccountDivider()
        TvAccountRow(
            label = "Plan actual",
            value = plan,
            valueColor = if (!plan.equals("Free", ignoreCase = true) && !plan.equals("Invitado", ignoreCase = true)) {
                TvSettingsAccent
            } else {
                TvSettingsText
            }
        )
    }
}

@Composable
private fun TvAccountRow(
    label: String,
    value: String,
    valueColor: Color = TvSettingsText
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(58.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed label width keeps all values starting at the same column.
        Text(
            text = label,
            color = TvSettingsMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.width(150.dp)
        )
        // Long values such as emails are cut to one line with an ellipsis so each row keeps its
        // 58dp height.
        Text(
            text = value,
            color = valueColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

@Composable
private fun TvAccountDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(TvSettingsBorder)
    )
}

@Composable
private fun TvLogoutButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }

    // The caller's modifier comes first in the chain, so the focusRequester passed in attaches to
    // this button's focusable.
    Box(
        modifier = modifier
            .width(610.dp)
            .height(58.dp)
            .scale(if (focused) 1.01f else 1f)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF151820))
            .border(
                width = if (focused) 2.dp else 1.dp,
                color = if (focused) TvSettingsFocus else TvSettingsBorder,
                shape = RoundedCornerShape(16.dp)
            )
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(onClick = onClick)
            .tvSettingsCenterClick(onClick)
            .padding(horizontal = 18.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.Logout,
                contentDescription = "Cerrar sesión",
                modifier = Modifier.size(23.dp),
                tint = TvSettingsDanger
            )
            Spacer(modifier = Modifier.width(14.dp))
            Text(
                text = "Cerrar sesión",
                color = TvSettingsDanger,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

@Composable
private fun TvSettingsMessageCard(message: String) {
    Box(
        modifier = Modifier
            .width(610.dp)
            .height(120.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(TvSettingsCard)
            .border(1.dp, TvSettingsBorder, RoundedCornerShape(18.dp))
            .padding(22.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = message,
            color = TvSettingsMuted,
            fontSize = 15.sp
        )
    }
}

// Treats the release of D-pad center, Enter or numpad Enter as a click.
private fun Modifier.tvSettingsCenterClick(onClick: () -> Unit): Modifier {
    // onKeyEvent sees both key down and key up. Only the release counts, so one press gives one
    // click. That event is consumed, and all other events return false and keep propagating.
    return onKeyEvent { event ->
        val isCenter = event.key == Key.DirectionCenter ||
            event.key == Key.Enter ||
            event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
        if (event.type == KeyEventType.KeyUp && isCenter) {
            onClick()
            true
        } else {
            false
        }
    }
}

private fun tvNormalizePlan(rawPlan: String?): String {
    // Input is trimmed and lowercased with Locale.ROOT, so the device language cannot change the
    // lowercasing. For example, " GOLD " gives "gold"; null, unknown values and "standart" all
    // fall to "standard".
    return when (rawPlan?.trim()?.lowercase(Locale.ROOT)) {
        "gold" -> "gold"
        "premium" -> "premium"
        "standard", "standart" -> "standard"
        else -> "standard"
    }
}

private fun tvDisplayPlanName(rawPlan: String?): String {
    // Maps a normalized plan to its display name. For example, "PREMIUM" gives "Premium", while
    // null or "basic" gives "Standard".
    return when (tvNormalizePlan(rawPlan)) {
        "gold" -> "Gold"
        "premium" -> "Premium"
        else -> "Standard"
    }
}
