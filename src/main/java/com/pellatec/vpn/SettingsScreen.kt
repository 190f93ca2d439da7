/*
 * Builds the account settings screen in Jetpack Compose and the small helpers that format what it
 * shows. On first composition SettingsScreen reads the stored token, fetches the current user and
 * then the unread-news flag, and keeps the results in remembered state. That state selects one of
 * a spinner, an error card or the account card. Action rows pass taps to the caller's lambdas,
 * with local steps for three of them: the language row opens a dialog that saves the choice,
 * support opens a sheet, and logout clears the token first. The helpers at the end normalize plan
 * names, reduce IDs to six digits and mask the email's local part.
 */
package com.pellatec.vpn

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.TokenManager
import retrofit2.HttpException
import java.io.IOException

/**
 * Palette shared by every composable in this file: the accent marks selected and premium states,
 * and the danger color marks the logout and delete rows.
 */
private val SettingsBackground = Color(0xFF080A0E)
private val SettingsCard = Color(0xFF131720)
private val SettingsNavCard = Color(0xFF11151D)
private val SettingsWhite = Color(0xFFF5F6F8)
private val SettingsMuted = Color(0xFF8F949E)
private val SettingsAccent = Color(0xFFFF4325)
private val SettingsDivider = Color(0xFF292E37)
private val SettingsDanger = Color(0xFFFF5B4A)

/**
 * onSessionExpired runs when no token is stored or the server answers 401. onLogout runs only
 * after the token has been cleared. The remaining callbacks are plain navigation hooks.
 */
@Composable
fun SettingsScreen(
    onHomeClick: () -> Unit,
    onDevicesClick: () -> Unit,
    onInvitationKeysClick: () -> Unit,
    onLocalSitesClick: () -> Unit,
    onPlansClick: () -> Unit = {},
    onSupportClick: () -> Unit = {},
    onDeleteAccountClick: () -> Unit = {},
    onVeiPointsClick: () -> Unit = {},
    onNotificationsClick: () -> Unit = {},
    onLogout: () -> Unit,
    onSessionExpired: () -> Unit
) {
    val context = LocalContext.current
    // Wrapped in remember so one TokenManager serves the composition for its whole life instead of
    // a new one on every recomposition.
    val tokenManager = remember { TokenManager(context) }

    var userEmail by remember { mutableStateOf("") }
    // Has the same six-character shape the formatters produce. A successful load always overwrites
    // it before the account card can appear.
    var userId by remember { mutableStateOf("000000") }
    var isPremium by remember { mutableStateOf(false) }
    // Holds only the normalized values "standard", "premium" or "gold", because every write goes
    // through normalizeAccountPlan.
    var currentPlan by remember { mutableStateOf("standard") }
    // Starts true so the spinner is the first thing drawn. Every exit path of the load effect sets
    // it to false.
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Read from the saved setting once, when the state is first created. After that only
    // LanguageDialog's onSelect changes it.
    var currentLanguage by remember { mutableStateOf(getSavedLanguage(context)) }
    var showLanguageDialog by remember { mutableStateOf(false) }
    var showSupportSheet by remember { mutableStateOf(false) }
    var hasUnreadNews by remember { mutableStateOf(false) }

    // The Unit key makes the load run once when the screen enters composition, not on each
    // recomposition. Leaving composition cancels the coroutine.
    LaunchedEffect(Unit) {
        val token = tokenManager.getToken()

        // A null or empty token means no request is made. Loading is cleared so the spinner does
        // not stay on screen, and the caller is told the session has expired.
        if (token.isNullOrEmpty()) {
            isLoading = false
            onSessionExpired()
            return@LaunchedEffect
        }

        try {
            // The authorization header is the literal prefix "Bearer " followed by the stored
            // token.
            val user = ApiClient.service.getCurrentUser("Bearer $token")

            userEmail = user.email
            isPremium = user.isPremium
            currentPlan = normalizeAccountPlan(user.plan)
            // A non-empty publicId takes priority over the numeric id. For example, publicId
            // "AB-12-345" keeps the digits "12345", which become "012345". With no publicId, id 42
            // becomes "000042".
            userId = if (!user.publicId.isNullOrEmpty()) {
                formatPublicId(user.publicId)
            } else {
                formatNumericId(user.id)
            }

            // The nested try keeps any failure of the unread-count call, including HTTP errors,
            // away from the outer handlers. The account data already loaded therefore still
            // reaches the screen.
            try {
                val newsUnread = ApiClient.service.getNewsUnreadCount("Bearer $token")
                hasUnreadNews = newsUnread.hasUnread
            } catch (e: Exception) {
                // The unread badge is optional; keep its current state.
            }

            // Clearing the message is what lets the render branch pick the account card.
            errorMessage = null
        } catch (e: HttpException) {
            // Only 401 is treated as an expired session. The token is cleared before the callback
            // so it is not sent again. Any other HTTP status shows a generic load error.
            if (e.code() == 401) {
                tokenManager.clearToken()
                onSessionExpired()
            } else {
                errorMessage = "No se pudieron cargar los datos de la cuenta."
            }
        } catch (e: IOException) {
            // Network-level failures raised as IOException get their own message. This catch has
            // to come before the general Exception catch, which would otherwise take them.
            errorMessage = "No se pudo conectar con el servidor."
        } catch (e: Exception) {
            errorMessage = "Ocurrió un error cargando la cuenta."
        } finally {
            // Runs on success, after each caught failure and on cancellation, so the spinner is
            // always replaced.
            isLoading = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SettingsBackground)
    ) {
        // The status-bar and navigation-bar insets are applied before the fixed padding, so the
        // 18dp side margins are measured from inside the system bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 12.dp)
        ) {
            // SpaceBetween pushes the title to the left edge and the group of points badge and
            // bell to the right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = appText(currentLanguage, "settings"),
                    color = SettingsWhite,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.SemiBold
                )

                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    VeiPointsCard(
                        points = 50,
                        onClick = onVeiPointsClick
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    NotificationButton(
                        hasUnread = hasUnreadNews,
                        onClick = onNotificationsClick
                    )
                }
            }

            Spacer(modifier = Modifier.height(5.dp))

            Text(
                text = appText(currentLanguage, "account_info"),
                color = SettingsMuted,
                fontSize = 16.sp
            )

            Spacer(modifier = Modifier.height(14.dp))

            // The order of the checks sets the priority: loading comes before error, and error
            // before data. Exactly one of the spinner, the error card or the account card is
            // drawn.
            if (isLoading) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(210.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        color = SettingsAccent,
                        modifier = Modifier.size(32.dp),
                        strokeWidth = 3.dp
                    )
                }
            } else if (errorMessage != null) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(25.dp))
                        .background(SettingsCard)
                        .padding(22.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = errorMessage ?: "",
                        color = SettingsMuted,
                        fontSize = 15.sp,
                        lineHeight = 21.sp
                    )
                }
            } else {
                // A non-premium user always sees "Free", whatever currentPlan holds. A premium
                // user sees the display name, so "gold" shows as "Gold". The email is masked
                // before it reaches the card.
                AccountCard(
                    lang = currentLanguage,
                    email = maskEmail(userEmail),
                    id = userId,
                    plan = if (isPremium) displayPlanName(currentPlan) else "Free",
                    isPremium = isPremium
                )
            }

            Spacer(modifier = Modifier.height(18.dp))

            // Support does two things: it sets the local sheet flag and also calls the caller's
            // hook. Logout clears the stored token before handing control to the caller.
            SettingsActionsCard(
                lang = currentLanguage,
                onDevicesClick = onDevicesClick,
                onInvitationKeysClick = onInvitationKeysClick,
                onLanguageClick = { showLanguageDialog = true },
                onLocalSitesClick = onLocalSitesClick,
                onPlansClick = onPlansClick,
                onSupportClick = {
                    showSupportSheet = true
                    onSupportClick()
                },
                onDeleteAccountClick = onDeleteAccountClick,
                onLogout = {
                    tokenManager.clearToken()
                    onLogout()
                }
            )
            // Selecting a language updates the state, saves it with saveLanguage and closes the
            // dialog. The recomposition that follows re-reads every appText label with the new
            // code.
            if (showLanguageDialog) {
                LanguageDialog(
                    lang = currentLanguage,
                    onSelect = { selectedLang ->
                        currentLanguage = selectedLang
                        saveLanguage(context, selectedLang)
                        showLanguageDialog = false
                    },
                    onDismiss = {
                        showLanguageDialog = false
                    }
                )
            }

            // The sheet stays composed while the flag is true. Its onDismiss is the only place
            // here that sets the flag back to false.
            if (showSupportSheet) {
                SupportBottomSheet(
                    language = currentLanguage,
                    onDismiss = {
                        showSupportSheet = false
                    },
                    onSubmitReport = {
                        // Selecting a problem has no action here.
                    }
                )
            }

            // The weighted spacer takes all height the content above does not use, which keeps the
            // bottom navigation pinned to the bottom of the column.
            Spacer(modifier = Modifier.weight(1f))

            SettingsBottomNavigation(
                lang = currentLanguage,
                onHomeClick = onHomeClick
            )
        }
    }
}

/**
 * Draws a pill holding the count, the points icon and a round plus button. Only the plus button is
 * clickable, not the whole pill.
 */
@Composable
private fun VeiPointsCard(
    points: Int,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .height(38.dp)
            .clip(RoundedCornerShape(19.dp))
            .background(SettingsCard)
            .padding(start = 12.dp, end = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = points.toString(),
            color = SettingsWhite,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(modifier = Modifier.width(5.dp))

        Image(
            painter = painterResource(R.drawable.ic_veipoints),
            contentDescription = "VeiPoints",
            modifier = Modifier.size(19.dp),
            contentScale = ContentScale.Fit
        )

        Spacer(modifier = Modifier.width(6.dp))

        // clickable comes after clip, so the ripple is limited to the 28dp circle. The corner
        // radius of 14dp is half the size, which makes it round.
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0xFF252A33))
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Rounded.Add,
                contentDescription = "Añadir VeiPoints",
                tint = SettingsWhite,
                modifier = Modifier.size(19.dp)
            )
        }
    }
}

/**
 * Draws a 38dp circular button with a bell icon. A small accent dot is overlaid at the top-end
 * corner only while hasUnread is true.
 */
@Composable
private fun NotificationButton(
    hasUnread: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(38.dp)
            .clip(RoundedCornerShape(19.dp))
            .background(SettingsCard)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Outlined.NotificationsNone,
            contentDescription = "Notificaciones",
            tint = SettingsWhite,
            modifier = Modifier.size(22.dp)
        )

        if (hasUnread) {
            // align comes from the enclosing BoxScope. Padding is applied before size, so the 8dp
            // dot sits 5dp in from the top and end edges.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 5.dp, end = 5.dp)
                    .size(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(SettingsAccent)
            )
        }
    }
}

/**
 * Stacks three label/value rows (user, ID, plan) with dividers between them. The plan value is
 * tinted with the accent color only for premium accounts.
 */
@Composable
private fun AccountCard(
    lang: String,
    email: String,
    id: String,
    plan: String,
    isPremium: Boolean
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(26.dp))
            .background(SettingsCard)
            .padding(start = 22.dp, top = 10.dp, end = 22.dp, bottom = 10.dp)
    ) {
        AccountRow(
            label = appText(lang, "user"),
            value = email
        )

        AccountDivider()

        AccountRow(
            label = "ID",
            value = id
        )

        AccountDivider()

        AccountRow(
            label = appText(lang, "plan"),
            value = plan,
            valueColor = if (isPremium) SettingsAccent else SettingsWhite
        )
    }
}

/**
 * The label takes 30% of the width and the value 70%. The value is held to one line with an
 * ellipsis, so a long email is cut short instead of wrapping inside the fixed 62dp row.
 */
@Composable
internal fun AccountRow(
    label: String,
    value: String,
    valueColor: Color = SettingsWhite
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(62.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(0.30f),
            color = SettingsMuted,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )

        Text(
            text = value,
            modifier = Modifier.weight(0.70f),
            color = valueColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
internal fun AccountDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(SettingsDivider)
    )
}

/**
 * Lays out six action rows in a fixed order with a divider between each pair. Logout and delete
 * use the danger color for text and icon, and logout also hides the chevron.
 */
@Composable
private fun SettingsActionsCard(
    lang: String,
    onDevicesClick: () -> Unit,
    onInvitationKeysClick: () -> Unit,
    onLanguageClick: () -> Unit,
    onLocalSitesClick: () -> Unit,
    onPlansClick: () -> Unit,
    onSupportClick: () -> Unit,
    onDeleteAccountClick: () -> Unit,
    onLogout: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(26.dp))
            .background(SettingsCard)
            .padding(horizontal = 10.dp, vertical = 8.dp)
    ) {
        SettingsActionRow(
            label = appText(lang, "devices"),
            icon = Icons.Outlined.Devices,
            onClick = onDevicesClick
        )

        SettingsActionDivider()

        SettingsActionRow(
            label = appText(lang, "invitation_keys"),
            icon = Icons.Outlined.Key,
            onClick = onInvitationKeysClick
        )

        SettingsActionDivider()

        SettingsActionRow(
            label = appText(lang, "language"),
            icon = Icons.Outlined.Language,
            onClick = onLanguageClick
        )

        SettingsActionDivider()

        SettingsActionRow(
            label = appText(lang, "support"),
            icon = Icons.Outlined.HelpOutline,
            onClick = onSupportClick
        )

        SettingsActionDivider()

        SettingsActionRow(
            label = appText(lang, "logout"),
            icon = Icons.AutoMirrored.Outlined.Logout,
            textColor = SettingsDanger,
            iconColor = SettingsDanger,
            showChevron = false,
            onClick = onLogout
        )

        SettingsActionDivider()

        SettingsActionRow(
            label = appText(lang, "delete_account"),
            icon = Icons.Outlined.DeleteForever,
            textColor = SettingsDanger,
            iconColor = SettingsDanger,
            onClick = onDeleteAccountClick
        )
    }
}

/**
 * Offers three hard-coded languages. A row is marked selected by comparing lang with its code, so
 * a lang other than "es", "en" or "ru" leaves no row marked. Both the Cancel button and an outside
 * dismissal call onDismiss.
 */
@Composable
private fun LanguageDialog(
    lang: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(26.dp))
                .background(SettingsCard)
                .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 14.dp)
        ) {
            Text(
                text = appText(lang, "language"),
                color = SettingsWhite,
                fontSize = 21.sp,
                fontWeight = FontWeight.SemiBold
            )

            Spacer(modifier = Modifier.height(12.dp))

            LanguageOptionRow(
                label = "Español",
                code = "es",
                selected = lang == "es",
                onSelect = onSelect
            )

            LanguageOptionRow(
                label = "English",
                code = "en",
                selected = lang == "en",
                onSelect = onSelect
            )

            LanguageOptionRow(
                label = "Русский",
                code = "ru",
                selected = lang == "ru",
                onSelect = onSelect
            )

            Spacer(modifier = Modifier.height(6.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                TextButton(onClick = onDismiss) {
                    Text(
                        text = appText(lang, "cancel"),
                        color = SettingsMuted,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

/**
 * The whole row is clickable and passes its code to onSelect. The radio mark is drawn as two
 * nested boxes. A corner radius of 50dp is more than half of 21dp or 9dp, so both boxes render as
 * full circles.
 */
@Composable
private fun LanguageOptionRow(
    label: String,
    code: String,
    selected: Boolean,
    onSelect: (String) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable { onSelect(code) }
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(21.dp)
                .clip(RoundedCornerShape(50.dp))
                .background(if (selected) SettingsAccent else SettingsDivider),
            contentAlignment = Alignment.Center
        ) {
            if (selected) {
                Box(
                    modifier = Modifier
                        .size(9.dp)
                        .clip(RoundedCornerShape(50.dp))
                        .background(SettingsWhite)
                )
            }
        }

        Spacer(modifier = Modifier.width(13.dp))

        Text(
            text = label,
            color = if (selected) SettingsWhite else SettingsMuted,
            fontSize = 16.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium
        )
    }
}

/**
 * The icon tile's background is iconColor at 10% alpha, so the danger rows get a red-tinted tile.
 * The label also serves as the icon's content description.
 */
@Composable
private fun SettingsActionRow(
    label: String,
    icon: ImageVector,
    textColor: Color = SettingsWhite,
    iconColor: Color = SettingsMuted,
    showChevron: Boolean = true,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(iconColor.copy(alpha = 0.10f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                tint = iconColor,
                modifier = Modifier.size(21.dp)
            )
        }

        // Inside a Row, size gives the spacer a 13dp width; the matching height has no effect on
        // the layout.
        Spacer(modifier = Modifier.size(13.dp))

        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )

        // Logout passes false here. Every other row keeps the default and shows the chevron.
        if (showChevron) {
            Icon(
                imageVector = Icons.Outlined.ChevronRight,
                contentDescription = "Abrir",
                tint = SettingsMuted,
                modifier = Modifier.size(22.dp)
            )
        }
    }
}

@Composable
private fun SettingsActionDivider() {
    // The 61dp start inset is 12dp of row padding plus the 36dp icon tile plus the 13dp spacer.
    // The line therefore starts under the label text rather than under the icon.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 61.dp, end = 12.dp)
            .height(1.dp)
            .background(SettingsDivider)
    )
}

/**
 * Draws a bar with two equal-width items. Settings is marked selected and has an empty click
 * handler, so only Home navigates. Both icons use the "off" drawables and get their color from the
 * tint.
 */
@Composable
private fun SettingsBottomNavigation(
    lang: String,
    onHomeClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(26.dp),
                clip = false,
                ambientColor = Color.Black.copy(alpha = 0.18f),
                spotColor = Color.Black.copy(alpha = 0.18f)
            )
            .clip(RoundedCornerShape(26.dp))
            .background(SettingsNavCard)
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SettingsNavItem(
            modifier = Modifier.weight(1f),
            selected = false,
            label = appText(lang, "home"),
            iconRes = R.drawable.ic_home_off,
            onClick = onHomeClick
        )

        SettingsNavItem(
            modifier = Modifier.weight(1f),
            selected = true,
            label = appText(lang, "settings"),
            iconRes = R.drawable.ic_settings_off,
            onClick = {}
        )
    }
}

@Composable
private fun SettingsNavItem(
    modifier: Modifier,
    selected: Boolean,
    label: String,
    iconRes: Int,
    onClick: () -> Unit
) {
    // The same tint colors both the icon, through a ColorFilter, and the label, so the two always
    // match.
    val tint = if (selected) SettingsAccent else Color(0xFF90949E)

    Column(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(22.dp))
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = label,
            modifier = Modifier.size(22.dp),
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(tint)
        )

        Spacer(modifier = Modifier.height(5.dp))

        Text(
            text = label,
            color = tint,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
        )

        Spacer(modifier = Modifier.height(5.dp))

        // When not selected the bar is transparent but still takes up its 3dp, so both items keep
        // the same height and alignment.
        Box(
            modifier = Modifier
                .size(width = 38.dp, height = 3.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(if (selected) SettingsAccent else Color.Transparent)
        )
    }
}

/**
 * Trims and lowercases the raw value before matching. For example, " Gold " becomes "gold". Null,
 * empty or any other value falls back to "standard".
 */
private fun normalizeAccountPlan(rawPlan: String?): String {
    return when (rawPlan?.trim()?.lowercase()) {
        "premium" -> "premium"
        "gold" -> "gold"
        else -> "standard"
    }
}

/**
 * Normalizes again, so it accepts raw or already-normalized input alike. For example, "PREMIUM"
 * becomes "Premium" and null becomes "Standard".
 */
private fun displayPlanName(rawPlan: String?): String {
    return when (normalizeAccountPlan(rawPlan)) {
        "gold" -> "Gold"
        "premium" -> "Premium"
        else -> "Standard"
    }
}

/**
 * Collects the ASCII digits of source in order, skips every other character and stops after six.
 * It then pads the result. For example, "x9y" becomes "000009", and a string with no digits
 * becomes "000000".
 */
internal fun formatPublicId(source: String): String {
    val digits = buildString {
        for (char in source) {
            // The length check comes before any append, so the builder never holds more than six
            // digits.
            if (length >= 6) break
            if (char in '0'..'9') {
                append(char)
            }
        }
    }
    return digits.padSixDigits()
}

/**
 * Converts the id to decimal text and applies the same six-character rule. For example, 1234567
 * keeps its last six characters and becomes "234567".
 */
internal fun formatNumericId(id: Int): String {
    return id.toString().padSixDigits()
}

/**
 * Strings of six or more characters keep their last six. Shorter ones are left-padded with zeros,
 * so "12" becomes "000012". An empty string becomes "000000".
 */
private fun String.padSixDigits(): String {
    return if (length >= 6) {
        takeLast(6)
    } else {
        "0".repeat(6 - length) + this
    }
}

internal fun maskEmail(email: String): String {
    val cleanEmail = manualTrim(email)
    val atIndex = cleanEmail.indexOf('@')

    // If there is no '@' (indexOf returns -1), or the '@' is the first or last character, the
    // trimmed input is returned unmasked.
    if (atIndex <= 0 || atIndex >= cleanEmail.length - 1) return cleanEmail

    val local = copyRange(cleanEmail, 0, atIndex)
    val domain = copyRange(cleanEmail, atIndex + 1, cleanEmail.length)
    
    // Local parts of up to 2 characters keep 1, those of 3 to 5 keep 2, and longer ones keep 4.
    // For example, "ab" becomes "a***" and "abc" becomes "ab***".
    val visibleCount = if (local.length > 2) {
        if (local.length <= 5) 2 else 4
    } else {
        1
    }
    
    val localPart = copyRange(local, 0, visibleCount) + "***"

    return "$localPart@$domain"
}

// Trims control characters and spaces (code <= ' ') from both ends.
private fun manualTrim(source: String): String {
    // Returns empty input at once, before the index loops run.
    if (source.isEmpty()) return source
    var start = 0
    var end = source.length
    // Each loop stops once start meets end, so input made only of spaces or control characters
    // ends with start equal to end, and copyRange then returns an empty string.
    while (start < end && source[start] <= ' ') start++
    while (end > start && source[end - 1] <= ' ') end--
    return copyRange(source, start, end)
}

/**
 * Clamps end to the string's length and returns an empty string instead of throwing when start is
 * not below the clamped end. For example, copyRange("ab", 0, 4) returns "ab" and copyRange("ab",
 * 2, 2) returns "". start is not clamped, so callers must pass a value of zero or more.
 */
private fun copyRange(source: String, start: Int, end: Int): String {
    val safeEnd = end.coerceAtMost(source.length)
    return if (start < safeEnd) source.substring(start, safeEnd) else ""
}
