/*
 * Lets the owner create access keys for other people and manage the accesses already linked to the
 * account. The owner first picks a format. PELLATEC asks the server for an invitation code and
 * prefixes the pellatec: scheme. AMNEZIA needs a user name and a server location, and creates a
 * peer whose AmneziaVPN key is returned. The new key is shown in AccessKeyCard as a QR image and
 * as text, with copy and share. Below it, the linked accesses (every device except this one) come
 * from loadAccountDevices. A tap opens AccessDialog to fetch that access's key, and the delete
 * button goes through DeleteDeviceDialog and deleteAccountDevice.
 */
package com.pellatec.vpn

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.pellatec.vpn.network.AccountDeviceItem
import com.pellatec.vpn.network.AmneziaLocationItem
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.CreateAmneziaAccessRequest
import com.pellatec.vpn.network.TokenManager
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * This screen's own palette. It shares its background, card, muted and accent values with the
 * devices screen.
 */
private val InviteBackground = Color(0xFF080A0E)
private val InviteCard = Color(0xFF131720)
private val InviteSoft = Color(0xFF1B2029)
private val InviteBorder = Color(0xFF292E37)
private val InviteWhite = Color(0xFFF5F6F8)
private val InviteMuted = Color(0xFF8F949E)
private val InviteAccent = Color(0xFFFF4325)
private val InviteError = Color(0xFFFF6B6B)

/**
 * Guests redeem only keys that start with this scheme (see GuestAccessScreen).
 */
private const val PELLATEC_SCHEME = "pellatec:"

@Composable
fun InvitationKeysScreen(
    onBackClick: () -> Unit,
    onSessionExpired: () -> Unit
) {
    val context = LocalContext.current
    // TokenManager, language and the device id are remembered once for the screen's lifetime.
    val tokenManager = remember { TokenManager(context) }
    val language = remember { getSavedLanguage(context) }
    val currentDeviceId = remember { tokenManager.getOrCreateDeviceId() }
    val scope = rememberCoroutineScope()

    // Null until the owner picks a format; "change_format" sets it back to null.
    var format by remember { mutableStateOf<AccessFormat?>(null) }
    var username by remember { mutableStateOf("") }

    // Fetched only for the Amnezia format. selectedServerId is the server id sent with the create
    // request.
    var amneziaLocations by remember { mutableStateOf<List<AmneziaLocationItem>>(emptyList()) }
    var locationsLoading by remember { mutableStateOf(false) }
    var locationsError by remember { mutableStateOf<String?>(null) }
    var selectedServerId by remember { mutableStateOf<Int?>(null) }

    // isGenerating guards against starting a second request. generateError shows under the
    // generate button.
    var isGenerating by remember { mutableStateOf(false) }
    var generateError by remember { mutableStateOf<String?>(null) }
    // The last key made and the format it was made in; cleared when the format changes.
    var generatedKey by remember { mutableStateOf<String?>(null) }
    var generatedFormat by remember { mutableStateOf<AccessFormat?>(null) }

    // Starts loading so the first frame shows a spinner under the linked-accesses title.
    var accesses by remember { mutableStateOf<List<AccountDeviceItem>>(emptyList()) }
    var accessesLoading by remember { mutableStateOf(true) }
    var accessesError by remember { mutableStateOf<String?>(null) }

    // The access open in AccessDialog and what was fetched for it. The dialog shows while
    // openedAccess is non-null.
    var openedAccess by remember { mutableStateOf<AccountDeviceItem?>(null) }
    var openedKey by remember { mutableStateOf<String?>(null) }
    var openedLoading by remember { mutableStateOf(false) }
    var openedMessage by remember { mutableStateOf<String?>(null) }

    // The access waiting for delete confirmation, handled like deviceToDelete on the devices
    // screen.
    var accessToDelete by remember { mutableStateOf<AccountDeviceItem?>(null) }
    var isDeleting by remember { mutableStateOf(false) }
    // The outcome of the last delete, shown under the linked-accesses title.
    var accessNotice by remember { mutableStateOf<String?>(null) }

    // A 401 drops the stored token before the callback, as SettingsScreen does.
    fun expireSession() {
        tokenManager.clearToken()
        onSessionExpired()
    }

    // A failed load keeps the previous list; only a successful response replaces it.
    suspend fun loadAccesses() {
        accessesLoading = true
        accessesError = null
        // The current device is the owner's own and is not an access to share.
        loadAccountDevices(tokenManager, onSessionExpired) { accessesError = appText(language, "access_load_error") }
            ?.let { account -> accesses = account.devices.filter { it.deviceId != currentDeviceId } }
        accessesLoading = false
    }

    suspend fun loadAmneziaLocations() {
        // return onSessionExpired() ends the function with the callback's Unit result, so the
        // loading flags are not touched when there is no token.
        val authorization = tokenManager.getAuthorizationHeader() ?: return onSessionExpired()

        locationsLoading = true
        locationsError = null
        try {
            val response = ApiClient.service.getAmneziaLocations(authorization)
            // Example: recommendedServerId 7 with 7 in items selects 7. A recommended id missing
            // from items falls back to the first reachable server. With no reachable server,
            // nothing is selected.
            amneziaLocations = response.items
            // The recommended server is preselected when listed, otherwise the first reachable one.
            selectedServerId = response.recommendedServerId
                ?.takeIf { id -> response.items.any { it.serverId == id } }
                ?: response.items.firstOrNull { it.isReachable }?.serverId
        } catch (e: HttpException) {
            // Only a 401 ends the session; every other failure keeps the user here with the
            // locations error text.
            if (e.code() == 401) expireSession() else locationsError = appText(language, "locations_load_error")
        } catch (e: Exception) {
            locationsError = appText(language, "locations_load_error")
        } finally {
            // finally clears the flag on success, on either catch and on a rethrown exception
            // alike.
            locationsLoading = false
        }
    }

    // chosen is passed in rather than read from format, so a format change while the request runs
    // does not alter which request is made.
    suspend fun generateKey(chosen: AccessFormat) {
        val cleanUsername = username.trim()
        // The Amnezia fields are checked before any request is made.
        if (chosen == AccessFormat.AMNEZIA && cleanUsername.isEmpty()) {
            generateError = appText(language, "check_username")
            return
        }
        val serverId = selectedServerId
        if (chosen == AccessFormat.AMNEZIA && serverId == null) {
            generateError = appText(language, "select_amnezia_location")
            return
        }
        // The token check comes after the form checks, so a missing name or server is reported
        // even when the session is gone.
        val authorization = tokenManager.getAuthorizationHeader() ?: return onSessionExpired()

        isGenerating = true
        generateError = null
        // The old key is cleared before the request, so the previous key card disappears while a
        // new one is made.
        generatedKey = null
        try {
            generatedKey = when (chosen) {
                AccessFormat.PELLATEC -> {
                    // The code is trimmed, then given the scheme only if it lacks it: "abc"
                    // becomes "pellatec:abc", and "pellatec:abc" is kept as is.
                    val code = ApiClient.service.createInvitation(authorization).code.trim()
                    if (code.startsWith(PELLATEC_SCHEME)) code else PELLATEC_SCHEME + code
                }

                // The AMNEZIA checks above already returned when serverId is null, so the 0
                // fallback only satisfies the non-null parameter type.
                AccessFormat.AMNEZIA -> ApiClient.service.createAmneziaAccess(
                    authorization,
                    CreateAmneziaAccessRequest(deviceName = cleanUsername, serverId = serverId ?: 0)
                ).vpn.amneziaVpnKey
            }
            // Set only after a key arrived. The key card needs both generatedKey and
            // generatedFormat, so a failed request shows no card.
            generatedFormat = chosen
            // A new Amnezia access is a new linked device.
            if (chosen == AccessFormat.AMNEZIA) loadAccesses()
        } catch (e: HttpException) {
            if (e.code() == 401) {
                expireSession()
            } else {
                // Known status codes map to specific messages through accessErrorKey; any other
                // code gives the generic generate error.
                generateError = appText(language, accessErrorKey(e.code()))
            }
        } catch (e: Exception) {
            generateError = appText(language, "access_generate_error")
        } finally {
            isGenerating = false
        }
    }

    // The dialog opens at once, because openedAccess is set first. Fields left over from the last
    // opened access are cleared.
    suspend fun openAccess(device: AccountDeviceItem) {
        openedAccess = device
        openedKey = null
        openedMessage = null

        // A PellaTec guest holds no Amnezia key: its configuration lives only on the guest device.
        if (device.isGuest && !device.hasAmneziaKey) {
            openedMessage = appText(language, "private_key_notice")
            return
        }
        val deviceId = device.id
        // The token is checked before the server id, so a missing token ends the session even for
        // an access without an id.
        val authorization = tokenManager.getAuthorizationHeader() ?: return onSessionExpired()
        if (deviceId == null) {
            openedMessage = appText(language, "access_load_error")
            return
        }

        // From here until the request ends, the dialog shows its spinner.
        openedLoading = true
        try {
            // The cast lets a missing key arrive as null. Null and blank both give the "key
            // missing" message.
            val key = ApiClient.service.getDeviceAccess(authorization, deviceId).amneziaVpnKey as String?
            if (key.isNullOrBlank()) {
                openedMessage = appText(language, "amnezia_key_missing")
            } else {
                openedKey = key
            }
        } catch (e: HttpException) {
            if (e.code() == 401) {
                // The dialog is closed before the session expires, so it does not stay open over
                // the next screen.
                openedAccess = null
                expireSession()
            } else {
                openedMessage = appText(language, "access_load_error")
            }
        } catch (e: Exception) {
            openedMessage = appText(language, "access_load_error")
        } finally {
            openedLoading = false
        }
    }

    // accessNotice ends holding either the delete error or the "deleted" notice, and it is cleared
    // at the start of each attempt.
    suspend fun deleteAccess(device: AccountDeviceItem) {
        isDeleting = true
        accessNotice = null
        val deleted = deleteAccountDevice(tokenManager, device, onSessionExpired) {
            accessNotice = appText(language, "access_delete_error")
        }
        accessToDelete = null
        if (deleted) {
            accessNotice = appText(language, "access_deleted")
            // On success the list is reloaded from the server, and not edited locally.
            loadAccesses()
        }
        isDeleting = false
    }

    // The accesses load once when the screen opens.
    LaunchedEffect(Unit) {
        loadAccesses()
    }

    // Locations are fetched the first time the Amnezia format is chosen.
    LaunchedEffect(format) {
        // Example: if the first fetch fails or returns no locations, the list is still empty.
        // Going back with change format and picking Amnezia again fetches once more.
        if (format == AccessFormat.AMNEZIA && amneziaLocations.isEmpty()) {
            loadAmneziaLocations()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(InviteBackground)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 12.dp)
        ) {
            DevicesTopBar(
                title = appText(language, "share_vpn_access"),
                backLabel = appText(language, "back"),
                onBackClick = onBackClick
            )

            Spacer(modifier = Modifier.height(16.dp))

            // One lazy list holds the form, the key and the linked accesses, so the page scrolls as
            // a whole.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentPadding = PaddingValues(bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // All content, including the form, sits in one lazy list with fixed string keys.
                // Device keys come from deviceItems and cannot clash with them.
                item(key = "description") {
                    Text(
                        text = appText(language, "share_access_desc"),
                        color = InviteMuted,
                        fontSize = 15.sp,
                        lineHeight = 21.sp
                    )
                }

                // Editing the name clears the last generate error. Changing the format also drops
                // the shown key, so a key never sits next to a different format.
                item(key = "new_client") {
                    NewClientCard(
                        lang = language,
                        format = format,
                        username = username,
                        onUsernameChange = {
                            username = it
                            generateError = null
                        },
                        locations = amneziaLocations,
                        locationsLoading = locationsLoading,
                        locationsError = locationsError,
                        selectedServerId = selectedServerId,
                        onLocationSelect = { selectedServerId = it },
                        isGenerating = isGenerating,
                        error = generateError,
                        onFormatSelect = { format = it },
                        onChangeFormat = {
                            format = null
                            generateError = null
                            generatedKey = null
                            generatedFormat = null
                        },
                        onGenerate = {
                            val chosen = format
                            if (chosen != null && !isGenerating) {
                                // Launched in the screen's scope only when a format is chosen and
                                // no request runs, which blocks a double tap even before the
                                // button disables itself.
                                scope.launch { generateKey(chosen) }
                            }
                        }
                    )
                }

                // Local copies let the compiler smart-cast both to non-null inside the item's
                // lambda.
                val key = generatedKey
                val keyFormat = generatedFormat
                if (key != null && keyFormat != null) {
                    item(key = "generated_key") {
                        AccessKeyCard(
                            lang = language,
                            key = key,
                            notes = if (keyFormat == AccessFormat.PELLATEC) {
                                listOf(appText(language, "key_expires"))
                            } else {
                                listOf(
                                    appText(language, "scan_amnezia"),
                                    appText(language, "peer_active_until_delete")
                                )
                            }
                        )
                    }
                }

                item(key = "linked_accesses_title") {
                    Text(
                        text = appText(language, "linked_accesses"),
                        modifier = Modifier.padding(top = 8.dp),
                        color = InviteMuted,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }

                // The notice item exists only after a delete attempt.
                accessNotice?.let { notice ->
                    item(key = "access_notice") {
                        Text(text = notice, color = InviteMuted, fontSize = 14.sp)
                    }
                }

                when {
                    // The spinner shows only while the list is empty. A reload with accesses
                    // already shown, such as after a delete, keeps the rows visible.
                    accessesLoading && accesses.isEmpty() -> item(key = "accesses_loading") {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(80.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                color = InviteAccent,
                                modifier = Modifier.size(26.dp),
                                strokeWidth = 2.dp
                            )
                        }
                    }

                    // The error text is itself the retry button: tapping it reloads the accesses.
                    accessesError != null -> item(key = "accesses_error") {
                        Text(
                            text = accessesError.orEmpty(),
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .clickable { scope.launch { loadAccesses() } }
                                .padding(vertical = 8.dp),
                            color = InviteError,
                            fontSize = 14.sp
                        )
                    }

                    // No current device is among the accesses, so no row is marked "this device".
                    else -> deviceItems(
                        lang = language,
                        devices = accesses,
                        currentDeviceId = currentDeviceId,
                        onDeviceClick = { device -> scope.launch { openAccess(device) } },
                        onDeleteClick = { device -> accessToDelete = device }
                    )
                }
            }
        }

        // Dismissing clears the opened access with its key and message, so the next opened access
        // starts from an empty state.
        openedAccess?.let { device ->
            AccessDialog(
                lang = language,
                device = device,
                isLoading = openedLoading,
                key = openedKey,
                message = openedMessage,
                onDismiss = {
                    openedAccess = null
                    openedKey = null
                    openedMessage = null
                }
            )
        }

        // Dismissal is ignored while a delete runs, as on the devices screen.
        accessToDelete?.let { device ->
            DeleteDeviceDialog(
                lang = language,
                device = device,
                isDeleting = isDeleting,
                onConfirm = { scope.launch { deleteAccess(device) } },
                onDismiss = { if (!isDeleting) accessToDelete = null }
            )
        }
    }
}

/**
 * Maps a failed key request to its message key: 403 the plan does not allow it, 409 no slot is
 * left, 422 the user name was refused, 502 the server could not create the peer.
 */
internal fun accessErrorKey(statusCode: Int): String {
    // Example: 409 gives "no_slots", and 500 falls to "access_generate_error". Callers handle 401
    // before calling this.
    return when (statusCode) {
        403 -> "subscription_denied"
        409 -> "no_slots"
        422 -> "check_username"
        502 -> "peer_create_error"
        else -> "access_generate_error"
    }
}

/**
 * Stateless: the screen passes every value in and gets every change back through callbacks. With
 * no format chosen, it shows only the two format options. Once one is chosen, it shows that format
 * with a change button, the Amnezia fields when they apply, the generate button and the error.
 */
@Composable
private fun NewClientCard(
    lang: String,
    format: AccessFormat?,
    username: String,
    onUsernameChange: (String) -> Unit,
    locations: List<AmneziaLocationItem>,
    locationsLoading: Boolean,
    locationsError: String?,
    selectedServerId: Int?,
    onLocationSelect: (Int) -> Unit,
    isGenerating: Boolean,
    error: String?,
    onFormatSelect: (AccessFormat) -> Unit,
    onChangeFormat: () -> Unit,
    onGenerate: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(26.dp))
            .background(InviteCard)
            .padding(18.dp)
    ) {
        Text(
            text = appText(lang, "new_client"),
            color = InviteWhite,
            fontSize = 19.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(modifier = Modifier.height(12.dp))

        Text(
            text = appText(lang, "connection_format"),
            color = InviteMuted,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )

        Spacer(modifier = Modifier.height(8.dp))

        if (format == null) {
            FormatOption(
                title = appText(lang, "pellatec_format"),
                subtitle = appText(lang, "use_pellatec_app"),
                onClick = { onFormatSelect(AccessFormat.PELLATEC) }
            )

            Spacer(modifier = Modifier.height(8.dp))

            FormatOption(
                title = appText(lang, "amnezia_format"),
                subtitle = appText(lang, "scan_amnezia"),
                onClick = { onFormatSelect(AccessFormat.AMNEZIA) }
            )
            // return@Column ends the card's content here, so neither the format header nor the
            // generate button appears before a format is picked.
            return@Column
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = appText(
                    lang,
                    if (format == AccessFormat.PELLATEC) "pellatec_format" else "amnezia_format"
                ),
                modifier = Modifier.weight(1f),
                color = InviteWhite,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )

            // The format cannot be changed while a key is being made.
            TextButton(onClick = onChangeFormat, enabled = !isGenerating) {
                Text(
                    text = appText(lang, "change_format"),
                    color = InviteAccent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        // The name field, locations and warnings appear for the Amnezia format only. The PELLATEC
        // format needs no input.
        if (format == AccessFormat.AMNEZIA) {
            Spacer(modifier = Modifier.height(10.dp))

            OutlinedTextField(
                value = username,
                onValueChange = onUsernameChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = {
                    Text(text = appText(lang, "username"), color = InviteMuted, fontSize = 16.sp)
                },
                singleLine = true,
                shape = RoundedCornerShape(28.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = InviteWhite,
                    unfocusedTextColor = InviteWhite,
                    focusedContainerColor = InviteSoft,
                    unfocusedContainerColor = InviteSoft,
                    cursorColor = InviteAccent,
                    focusedBorderColor = InviteAccent.copy(alpha = 0.88f),
                    unfocusedBorderColor = InviteBorder
                )
            )

            Spacer(modifier = Modifier.height(14.dp))

            Text(
                text = appText(lang, "select_amnezia_location"),
                color = InviteMuted,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Checked in order: loading wins over an error, and an error wins over an empty list.
            // The rows show only when none of these apply.
            when {
                locationsLoading -> Text(
                    text = appText(lang, "loading_locations"),
                    color = InviteMuted,
                    fontSize = 14.sp
                )

                locationsError != null -> Text(
                    text = locationsError,
                    color = InviteError,
                    fontSize = 14.sp
                )

                locations.isEmpty() -> Text(
                    text = appText(lang, "no_locations_available"),
                    color = InviteMuted,
                    fontSize = 14.sp
                )

                else -> locations.forEach { location ->
                    AmneziaLocationRow(
                        location = location,
                        selected = location.serverId == selectedServerId,
                        onClick = { onLocationSelect(location.serverId) }
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // One peer serves one device; the warning says why.
            Text(
                text = appText(lang, "one_config_per_device"),
                color = InviteWhite,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            Text(
                text = appText(lang, "sharing_warning"),
                color = InviteMuted,
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        }

        Spacer(modifier = Modifier.height(14.dp))

        // Disabled only while generating. Missing fields are reported by generateKey through the
        // error text.
        Button(
            onClick = onGenerate,
            enabled = !isGenerating,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(26.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = InviteAccent,
                contentColor = InviteWhite,
                disabledContainerColor = InviteAccent.copy(alpha = 0.5f),
                disabledContentColor = InviteWhite
            )
        ) {
            Text(
                text = appText(lang, if (isGenerating) "generating" else "generate_qr_key"),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        // The error shows below the button and disappears once the error is cleared, for example
        // by editing the name.
        if (error != null) {
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = error,
                color = InviteError,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * One tappable choice on the format step, with a title over a muted subtitle.
 */
@Composable
private fun FormatOption(
    title: String,
    subtitle: String,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(InviteSoft)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp)
    ) {
        Text(
            text = title,
            color = InviteWhite,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.height(3.dp))
        Text(
            text = subtitle,
            color = InviteMuted,
            fontSize = 13.sp
        )
    }
}

/**
 * Unreachable locations are drawn greyed out and ignore taps, so only reachable ones can be
 * selected by tap. The filled dot marks the selected server.
 */
@Composable
private fun AmneziaLocationRow(
    location: AmneziaLocationItem,
    selected: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .clip(RoundedCornerShape(16.dp))
            .border(
                width = 1.dp,
                color = if (selected) InviteAccent.copy(alpha = 0.5f) else InviteBorder,
                shape = RoundedCornerShape(16.dp)
            )
            .clickable(enabled = location.isReachable, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = location.displayName,
            modifier = Modifier.weight(1f),
            color = if (location.isReachable) InviteWhite else InviteMuted,
            fontSize = 15.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        Box(
            modifier = Modifier
                .size(18.dp)
                .clip(CircleShape)
                .background(if (selected) InviteAccent else InviteBorder)
        )
    }
}

/**
 * A key as a QR image and as text, with copy and share. Tapping the QR shares the key too.
 */
@Composable
private fun AccessKeyCard(
    lang: String,
    key: String,
    notes: List<String>
) {
    val context = LocalContext.current
    // remember(key) encodes the QR once per key, not on every recomposition.
    val qr = remember(key) { qrImageBitmap(key) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(26.dp))
            .background(InviteCard)
            .padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A key too long for a QR code is shown as text only.
        if (qr != null) {
            Image(
                bitmap = qr,
                contentDescription = appText(lang, "tap_qr_share"),
                modifier = Modifier
                    .size(220.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .clickable { shareKey(context, lang, key) },
                contentScale = ContentScale.Fit
            )

            Spacer(modifier = Modifier.height(6.dp))

            Text(
                text = appText(lang, "tap_qr_share"),
                color = InviteMuted,
                fontSize = 12.sp
            )

            Spacer(modifier = Modifier.height(12.dp))
        }

        // The text is cut to three lines with an ellipsis. The full key is reached only through
        // copy or share.
        Text(
            text = key,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(InviteSoft)
                .padding(12.dp),
            color = InviteWhite,
            fontSize = 13.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )

        // Each note gets its own 8dp spacer above it.
        notes.forEach { note ->
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = note,
                modifier = Modifier.fillMaxWidth(),
                color = InviteMuted,
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Copy and share split the row evenly through weight(1f).
            Button(
                onClick = { copyKey(context, lang, key) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(22.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = InviteSoft,
                    contentColor = InviteWhite
                )
            ) {
                Text(text = appText(lang, "copy_key"), fontSize = 14.sp)
            }

            Button(
                onClick = { shareKey(context, lang, key) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(22.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = InviteAccent,
                    contentColor = InviteWhite
                )
            ) {
                Text(text = appText(lang, "share"), fontSize = 14.sp)
            }
        }
    }
}

/**
 * A linked access opened from the list: a spinner while its key loads, then the key card, or the
 * message (private-key notice, missing key, load error).
 */
@Composable
private fun AccessDialog(
    lang: String,
    device: AccountDeviceItem,
    isLoading: Boolean,
    key: String?,
    message: String?,
    onDismiss: () -> Unit
) {
    // The same condition openAccess uses to skip the request. It adds the private-key title above
    // the notice.
    val isPellatecGuest = device.isGuest && !device.hasAmneziaKey

    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(26.dp))
                .background(InviteBackground)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            Text(
                text = (device.deviceName as String?) ?: appText(lang, "device"),
                color = InviteWhite,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold
            )

            Text(
                text = deviceAccessLabel(lang, device),
                color = InviteMuted,
                fontSize = 13.sp
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Order matters: the spinner while loading, then the key card if a key arrived, then
            // the message card, whose text may still be empty.
            when {
                isLoading -> Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        color = InviteAccent,
                        modifier = Modifier.size(28.dp),
                        strokeWidth = 2.dp
                    )
                }

                // The dialog column scrolls, so the nested key card with its 220dp QR still fits
                // on short screens.
                key != null -> AccessKeyCard(
                    lang = lang,
                    key = key,
                    notes = listOf(appText(lang, "scan_amnezia"))
                )

                else -> Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(18.dp))
                        .background(InviteCard)
                        .padding(16.dp)
                ) {
                    if (isPellatecGuest) {
                        Text(
                            text = appText(lang, "private_key"),
                            color = InviteWhite,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                    }
                    Text(
                        text = message.orEmpty(),
                        color = InviteMuted,
                        fontSize = 14.sp,
                        lineHeight = 20.sp
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            TextButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.End)
            ) {
                Text(
                    text = appText(lang, "close"),
                    color = InviteMuted,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Encodes text as a black-on-white QR image with zxing. Returns null when the text does not fit a
 * QR code.
 */
internal fun qrImageBitmap(content: String, sizePx: Int = 512): ImageBitmap? {
    return try {
        // A one-module margin, the lowest error-correction level, which fits the most data into a
        // code, and UTF-8 so non-ASCII text encodes.
        val hints = mapOf(
            EncodeHintType.MARGIN to 1,
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.L,
            EncodeHintType.CHARACTER_SET to "UTF-8"
        )
        // encode throws when the content is too large for a QR code. The catch below turns that
        // into null. The matrix may be larger than sizePx, so its own width and height are used.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Row-major indexing: with width 512, module (3, 2) goes to index 2 * 512 + 3 =
                // 1027.
                pixels[y * width + x] = if (matrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE
            }
        }
        // ARGB_8888 matches the colour ints in pixels, and setPixels copies the whole array in one
        // call.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        bitmap.asImageBitmap()
    } catch (e: Exception) {
        null
    }
}

private fun copyKey(context: Context, lang: String, key: String) {
    // The key goes to the clipboard as plain text under the label "PellaTec VPN", and a short
    // toast confirms the copy.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("PellaTec VPN", key))
    Toast.makeText(context, appText(lang, "key_copied"), Toast.LENGTH_SHORT).show()
}

/**
 * Opens Android's share sheet with the key as plain text.
 */
private fun shareKey(context: Context, lang: String, key: String) {
    // ACTION_SEND with type text/plain offers every app that accepts shared text.
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, key)
    }
    // createChooser always shows the picker, titled with the share text.
    val chooser = Intent.createChooser(send, appText(lang, "share"))
    // A context that is not an activity needs a new task to start one.
    if (context !is android.app.Activity) {
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // With no app to handle the chooser, a toast reports the failure instead of the app crashing.
    try {
        context.startActivity(chooser)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, appText(lang, "share_error"), Toast.LENGTH_SHORT).show()
    }
}
