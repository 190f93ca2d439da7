/*
 * Shows the account's plan and its linked devices, and lets the owner delete a device.
 * DevicesScreen holds all the state. On first composition it runs loadDevices, which goes through
 * loadAccountDevices and accountRequest to ApiClient and stores the response in account. The body
 * then picks a spinner, an error card or the list from isLoading, errorMessage and account.
 * Deleting takes two steps: a row's delete button sets deviceToDelete, which opens
 * DeleteDeviceDialog, and confirming runs deleteDevice, which calls deleteAccountDevice and
 * reloads on success. InvitationKeysScreen reuses the internal helpers loadAccountDevices,
 * deleteAccountDevice, deviceItems, deviceAccessLabel, DeleteDeviceDialog and DevicesTopBar.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.pellatec.vpn.network.AccountDeviceItem
import com.pellatec.vpn.network.AccountDevicesResponse
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.TokenManager
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The palette for this screen. It is private, so InvitationKeysScreen keeps its own Invite colours
 * with the same background and card values.
 */
private val DevicesBackground = Color(0xFF080A0E)
private val DevicesCard = Color(0xFF131720)
private val DevicesCardBorder = Color(0xFF1B2230)
private val DevicesWhite = Color(0xFFF5F6F8)
private val DevicesMuted = Color(0xFF8F949E)
private val DevicesAccent = Color(0xFFFF4325)
private val DevicesDanger = Color(0xFFFF5B4A)

/**
 * Needs onSessionExpired because loading or deleting can end the session: with no stored token, or
 * on a 401, which also clears the token first.
 */
@Composable
fun DevicesScreen(
    onBackClick: () -> Unit,
    onSessionExpired: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps one TokenManager for the life of this composition instead of building a new
    // one on every recomposition.
    val tokenManager = remember { TokenManager(context) }
    // Read once, as the other screens do; the language dialog lives on Settings.
    val language = remember { getSavedLanguage(context) }
    // Remembered once and handed to deviceItems with the list, so the rows can mark the phone this
    // app runs on.
    val currentDeviceId = remember { tokenManager.getOrCreateDeviceId() }
    val scope = rememberCoroutineScope()

    // Stays null until the first successful load; a later failed load leaves the previous value in
    // place.
    var account by remember { mutableStateOf<AccountDevicesResponse?>(null) }
    // Starts true so the first frame already shows the spinner, before the LaunchedEffect has
    // started the request.
    var isLoading by remember { mutableStateOf(true) }
    // Set only through the onError callback, so a load that ends by expiring the session leaves it
    // null.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // The device waiting for the delete confirmation; null while no dialog is open.
    var deviceToDelete by remember { mutableStateOf<AccountDeviceItem?>(null) }
    // Disables both dialog buttons and blocks dismissal while the delete request runs.
    var isDeleting by remember { mutableStateOf(false) }
    // Shown above the list after a failed delete; cleared by the next delete.
    var deleteError by remember { mutableStateOf<String?>(null) }

    // On failure account keeps its old value: the ?.let assigns only a non-null response. Example:
    // with no stored token, loadAccountDevices calls onSessionExpired and returns null without
    // onError, so errorMessage stays null; the body still shows the error card, because account is
    // null, using the default load-error text.
    suspend fun loadDevices() {
        isLoading = true
        errorMessage = null
        loadAccountDevices(tokenManager, onSessionExpired) { errorMessage = appText(language, "devices_load_error") }
            ?.let { account = it }
        isLoading = false
    }

    // The dialog closes (deviceToDelete = null) whatever the outcome; a failure shows up as
    // deleteError above the list instead. A device without a server id makes deleteAccountDevice
    // return false with no callback, so the dialog just closes.
    suspend fun deleteDevice(device: AccountDeviceItem) {
        isDeleting = true
        deleteError = null
        val deleted = deleteAccountDevice(tokenManager, device, onSessionExpired) {
            deleteError = appText(language, "access_delete_error")
        }
        deviceToDelete = null
        // The counts come from the server, so the list is reloaded rather than edited.
        if (deleted) loadDevices()
        // isDeleting stays true through the reload, so a second confirm cannot start while the
        // list is refreshing.
        isDeleting = false
    }

    // A Unit key runs the first load once when the screen enters composition, not again on
    // recomposition.
    LaunchedEffect(Unit) {
        loadDevices()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DevicesBackground)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 12.dp)
        ) {
            DevicesTopBar(
                title = appText(language, "devices"),
                backLabel = appText(language, "back"),
                onBackClick = onBackClick
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Copied to a local val so the compiler can smart-cast it to non-null in the else
            // branch; a delegated state property cannot be smart-cast.
            val loaded = account
            when {
                // The spinner shows only when nothing has loaded yet. During the reload after a
                // delete, account is still set, so the old list stays on screen instead.
                isLoading && loaded == null -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(210.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            color = DevicesAccent,
                            modifier = Modifier.size(32.dp),
                            strokeWidth = 3.dp
                        )
                    }
                }

                // An error wins over stale data. If a reload fails after an earlier success,
                // errorMessage is set while account still holds the old response, and the error
                // card replaces the list.
                errorMessage != null || loaded == null -> {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(25.dp))
                            .background(DevicesCard)
                            .padding(22.dp)
                    ) {
                        Text(
                            text = errorMessage ?: appText(language, "devices_load_error"),
                            color = DevicesMuted,
                            fontSize = 15.sp,
                            lineHeight = 21.sp
                        )

                        Spacer(modifier = Modifier.height(10.dp))

                        Text(
                            text = appText(language, "retry"),
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .clickable { scope.launch { loadDevices() } }
                                .padding(vertical = 8.dp),
                            color = DevicesAccent,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                else -> {
                    // weight(1f) gives the lazy list the height left under the top bar; a
                    // LazyColumn needs a bounded height inside a Column.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentPadding = PaddingValues(bottom = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The fixed string keys for the plan card, title and error cannot clash
                        // with device keys, which are server ids or strings prefixed "device_".
                        item(key = "plan") {
                            DevicesPlanCard(lang = language, account = loaded)
                        }

                        item(key = "linked_devices_title") {
                            Text(
                                text = appText(language, "linked_devices"),
                                modifier = Modifier.padding(top = 8.dp),
                                color = DevicesMuted,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }

                        // Added as an item only while a delete error is set, so the list has no
                        // empty gap otherwise.
                        deleteError?.let { message ->
                            item(key = "delete_error") {
                                Text(
                                    text = message,
                                    color = DevicesDanger,
                                    fontSize = 14.sp
                                )
                            }
                        }

                        // Row clicks do nothing here; only the delete button acts.
                        deviceItems(
                            lang = language,
                            devices = loaded.devices,
                            currentDeviceId = currentDeviceId,
                            onDeviceClick = {},
                            onDeleteClick = { device -> deviceToDelete = device }
                        )
                    }
                }
            }
        }

        // Drawn whenever a device is waiting for confirmation. Dismissal by back press or an
        // outside tap is ignored while isDeleting is true, so the dialog stays until the request
        // ends.
        deviceToDelete?.let { device ->
            DeleteDeviceDialog(
                lang = language,
                device = device,
                isDeleting = isDeleting,
                onConfirm = { scope.launch { deleteDevice(device) } },
                onDismiss = { if (!isDeleting) deviceToDelete = null }
            )
        }
    }
}

/**
 * The account's devices, for the devices and invitation-keys screens; null when they cannot be
 * loaded. Without a stored token onSessionExpired is called; other failures go as in accountRequest.
 */
internal suspend fun loadAccountDevices(
    tokenManager: TokenManager,
    onSessionExpired: () -> Unit,
    onError: () -> Unit
): AccountDevicesResponse? {
    // null.also calls onSessionExpired and still returns null, so the caller sees the same result
    // as a failed request, but onError is not called.
    val authorization = tokenManager.getAuthorizationHeader() ?: return null.also { onSessionExpired() }
    // The Authorization header value comes from TokenManager and is passed to each ApiClient call.
    return accountRequest(tokenManager, onSessionExpired, onError) { ApiClient.service.getAccountDevices(authorization) }
}

/**
 * Deletes a device of the account; true once the server has deleted it. Nothing is sent without a
 * stored token or for a device without a server id; failures go as in accountRequest.
 */
internal suspend fun deleteAccountDevice(
    tokenManager: TokenManager,
    device: AccountDeviceItem,
    onSessionExpired: () -> Unit,
    onError: () -> Unit
): Boolean {
    // Both values are read before the check, so a missing token and a missing server id both end
    // here with false and neither callback. Unlike loadAccountDevices, this path does not call
    // onSessionExpired.
    val authorization = tokenManager.getAuthorizationHeader()
    val deviceId = device.id
    if (authorization == null || deviceId == null) return false
    // The result is true when the request returns without throwing and gives a non-null value.
    // accountRequest turns every exception into null.
    return accountRequest(tokenManager, onSessionExpired, onError) {
        ApiClient.service.deleteDeviceAccess(authorization, deviceId)
    } != null
}

/**
 * Runs a request; null when it fails. A 401 drops the stored token before onSessionExpired, as
 * SettingsScreen does; any other failure calls onError.
 */
private suspend fun <T> accountRequest(
    tokenManager: TokenManager,
    onSessionExpired: () -> Unit,
    onError: () -> Unit,
    request: suspend () -> T
): T? = try {
    // The HttpException catch comes first: HttpException is itself an Exception, so the order lets
    // a 401 be told apart from other failures.
    request()
} catch (e: HttpException) {
    // Only 401 counts as an expired session. Other HTTP codes such as 403 or 500 go to onError,
    // like network or parsing exceptions.
    if (e.code() == 401) {
        tokenManager.clearToken()
        onSessionExpired()
    } else {
        onError()
    }
    // Both catch branches end in null, so callers cannot tell a 401 from any other failure by the
    // return value alone.
    null
} catch (e: Exception) {
    onError()
    null
}

/**
 * The account plan, then devices used out of the maximum and the free slots, as the server counts
 * them.
 */
@Composable
private fun DevicesPlanCard(
    lang: String,
    account: AccountDevicesResponse
) {
    // Rows are separated by AccountDivider. The premium row and its divider are added together, so
    // no divider is left dangling when the row is absent.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(26.dp))
            .background(DevicesCard)
            .padding(start = 22.dp, top = 6.dp, end = 22.dp, bottom = 6.dp)
    ) {
        // replaceFirstChar capitalises only the first letter: "premium" becomes "Premium", and an
        // empty plan stays empty.
        AccountRow(
            label = appText(lang, "your_plan"),
            value = account.plan.replaceFirstChar { it.uppercase() },
            valueColor = DevicesAccent
        )

        // premium_until is shown only when the server sends one, date part first.
        account.premiumUntil?.takeIf { it.isNotBlank() }?.let { until ->
            AccountDivider()
            // substringBefore('T') keeps what comes before the first T of an ISO date-time. A
            // value with no T is shown whole.
            AccountRow(
                label = appText(lang, "premium_until"),
                value = until.substringBefore('T')
            )
        }

        AccountDivider()

        // The server's devicesUsed and maxDevices are shown as sent, for example "2 / 5" followed
        // by the devices_unit word.
        AccountRow(
            label = appText(lang, "used"),
            value = "${account.devicesUsed} / ${account.maxDevices} ${appText(lang, "devices_unit")}"
        )

        AccountDivider()

        // devicesAvailable is the server's own count and is not computed from used and max here.
        AccountRow(
            label = appText(lang, "free"),
            value = "${account.devicesAvailable} ${appText(lang, "devices_unit")}"
        )
    }
}

/**
 * The device rows shared by the devices and invitation-keys screens. Rows come from
 * DevicesItemContent, keys from the server id (or the device id when the server sends none).
 */
internal fun LazyListScope.deviceItems(
    lang: String,
    devices: List<AccountDeviceItem>,
    currentDeviceId: String?,
    onDeviceClick: (AccountDeviceItem) -> Unit,
    onDeleteClick: (AccountDeviceItem) -> Unit
) {
    // key is derived per device: the server id, or the string "device_" plus deviceId when id is
    // null. Keys in one lazy list must be unique, and a repeated key makes Compose throw.
    items(
        count = devices.size,
        key = DevicesItemsKeyLookup({ device -> device.id ?: "device_${device.deviceId}" }, devices),
        contentType = DevicesItemsContentTypeLookup(DevicesItemsDefaultContentType(), devices),
        itemContent = DevicesItemContent(devices, lang, currentDeviceId, onDeviceClick, onDeleteClick).content
    )
}

/**
 * One device row with its delete button. The current device (selected) is marked "this device".
 */
@Composable
internal fun CompactDeviceCard(
    lang: String,
    device: AccountDeviceItem,
    selected: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit
) {
    // Gson can leave device_name null despite its type.
    val name = (device.deviceName as String?)?.takeIf { it.isNotBlank() } ?: appText(lang, "device")

    // The border turns accent-coloured for the selected row. The whole row is clickable, and the
    // delete box inside takes its own clicks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(DevicesCard)
            .border(
                width = 1.dp,
                color = if (selected) DevicesAccent.copy(alpha = 0.22f) else DevicesCardBorder,
                shape = RoundedCornerShape(18.dp)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 38dp tinted circle holding the device icon, accent-coloured for the current device.
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(DevicesMuted.copy(alpha = 0.10f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Outlined.Devices,
                contentDescription = null,
                tint = if (selected) DevicesAccent else DevicesMuted,
                modifier = Modifier.size(20.dp)
            )
        }

        Spacer(modifier = Modifier.width(12.dp))

        // weight(1f) lets the name column take the width left between the icon and the delete
        // button. maxLines = 1 with an ellipsis keeps long names on one line.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = name,
                color = DevicesWhite,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            Spacer(modifier = Modifier.height(3.dp))

            // The current device shows "this device" in place of its access kind.
            Text(
                text = if (selected) appText(lang, "this_device") else deviceAccessLabel(lang, device),
                color = if (selected) DevicesAccent else DevicesMuted,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // A separate 36dp circular target, so tapping delete does not also fire the row's onClick.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .clickable(onClick = onDelete),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Outlined.DeleteOutline,
                contentDescription = appText(lang, "delete_device"),
                tint = DevicesDanger,
                modifier = Modifier.size(21.dp)
            )
        }
    }
}

/**
 * The kind of access a device holds: an AmneziaVPN access by access_type "amnezia", otherwise a
 * PellaTec VPN access, of a guest when is_guest.
 */
internal fun deviceAccessLabel(lang: String, device: AccountDeviceItem): String {
    // The order of checks matters. A device with access_type "amnezia" is labelled an AmneziaVPN
    // access even when is_guest is true. Only non-Amnezia devices are split into guest and owner
    // PellaTec accesses.
    return when {
        device.accessType == "amnezia" -> appText(lang, "access_amnezia")
        device.isGuest -> appText(lang, "guest_pellatec")
        else -> appText(lang, "access_pellatec")
    }
}

/**
 * Asks before a device is deleted. While the request runs the button reads "deleting" and the
 * dialog cannot be dismissed.
 */
@Composable
internal fun DeleteDeviceDialog(
    lang: String,
    device: AccountDeviceItem,
    isDeleting: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Dialog forwards back presses and outside taps to onDismiss. Blocking them during a delete is
    // left to the caller's onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(26.dp))
                .background(DevicesCard)
                .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 14.dp)
        ) {
            Text(
                text = appText(lang, "delete_device"),
                color = DevicesWhite,
                fontSize = 21.sp,
                fontWeight = FontWeight.SemiBold
            )

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = appText(lang, "delete_device_prompt"),
                color = DevicesMuted,
                fontSize = 15.sp,
                lineHeight = 21.sp
            )

            Spacer(modifier = Modifier.height(6.dp))

            // The name falls back to the generic "device" text only when it is null.
            Text(
                text = (device.deviceName as String?) ?: appText(lang, "device"),
                color = DevicesWhite,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )

            Spacer(modifier = Modifier.height(10.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both buttons are disabled while isDeleting, so the request cannot be confirmed
                // twice or cancelled from here.
                TextButton(onClick = onDismiss, enabled = !isDeleting) {
                    Text(
                        text = appText(lang, "cancel"),
                        color = DevicesMuted,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }

                TextButton(onClick = onConfirm, enabled = !isDeleting) {
                    // A small spinner comes before the "deleting" label only while the request
                    // runs.
                    if (isDeleting) {
                        CircularProgressIndicator(
                            color = DevicesDanger,
                            modifier = Modifier.size(14.dp),
                            strokeWidth = 2.dp
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    Text(
                        text = appText(lang, if (isDeleting) "deleting" else "delete"),
                        color = DevicesDanger,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}

/**
 * Round back button and title, as on the notifications screen.
 */
@Composable
internal fun DevicesTopBar(
    title: String,
    backLabel: String,
    onBackClick: () -> Unit
) {
    // Used by this screen and by InvitationKeysScreen. The title is kept to one line with an
    // ellipsis.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 42dp circular back button on the card colour. backLabel gives the icon its content
        // description.
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(DevicesCard)
                .clickable(onClick = onBackClick),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                contentDescription = backLabel,
                tint = DevicesWhite,
                modifier = Modifier.size(22.dp)
            )
        }

        Spacer(modifier = Modifier.width(14.dp))

        Text(
            text = title,
            color = DevicesWhite,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
