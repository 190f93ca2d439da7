/*
 * Builds a Compose screen where a guest types or scans an invitation key and exchanges it with the
 * server for an access token. The key text, a loading flag and an optional error message are
 * remembered state inside GuestAccessScreen. The text field and the QR scan result both write the
 * key, and both clear the error. The button calls redeemAccess, which trims and checks the key,
 * then sends it in a coroutine with a device id and a device name. It saves the returned token and
 * calls onGuestAccessGranted, and it turns any failure into a message through the updateError
 * callback.
 */
package com.pellatec.vpn

import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.RedeemInvitationRequest
import com.pellatec.vpn.network.TokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * File-private colours for this screen. The error colour is also drawn at 8% alpha as the
 * background of the error box.
 */
private val GuestBackground = Color(0xFF080A0E)
private val GuestCard = Color(0xFF171B23)
private val GuestSoft = Color(0xFF11151D)
private val GuestBorder = Color(0xFF30343D)
private val GuestText = Color(0xFFF3F4F7)
private val GuestMuted = Color(0xFF92969F)
private val GuestAccent = Color(0xFFFF4325)
private val GuestError = Color(0xFFFF6259)

/**
 * Holds all screen state and wires the two exits: onBackClick runs only from the round back
 * button, and onGuestAccessGranted runs only from redeemAccess after the token has been saved.
 */
@Composable
fun GuestAccessScreen(
    onBackClick: () -> Unit,
    onGuestAccessGranted: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so recompositions reuse one TokenManager, which supplies the device id and stores
    // the guest token during redemption.
    val tokenManager = remember { TokenManager(context) }

    var inviteKey by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    // A null value hides the error box, and any text shows it below the key row. Edits, valid
    // scans and the start of a request reset it to null.
    var error by remember { mutableStateOf<String?>(null) }

    // Registered during composition so the scanner's result returns to this callback. The callback
    // only writes state, and sending still waits for the button.
    val scanLauncher = rememberLauncherForActivityResult(
        contract = ScanContract(),
    ) { result ->
        val contents = result.contents

        // A cancelled scan or a code with no text gives null or empty contents, and that leaves
        // both the key and the error as they were.
        if (!contents.isNullOrEmpty()) {
            // Uses the same trim as redeemAccess, so a scanned key passes or fails the prefix
            // check exactly as it would on submit.
            val scannedText = contents.manualTrimGuestText()

            // Only the scheme prefix is checked here. A scanned value is stored without the
            // 80-character limit that applies to typed edits.
            if (scannedText.manualStartsWithPellatec()) {
                inviteKey = scannedText
                error = null
                Toast.makeText(
                    context,
                    "Invitación escaneada",
                    Toast.LENGTH_SHORT,
                ).show()
            } else {
                // A rejected QR keeps whatever key was already in the field and only sets the
                // message.
                error = "Este QR no contiene una invitación válida de PellaTec VPN."
            }
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = GuestBackground,
    ) {
        // navigationBarsPadding keeps the bottom button clear of the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .padding(horizontal = 28.dp),
        ) {
            Spacer(modifier = Modifier.height(24.dp))

            Box(
                modifier = Modifier
                    .size(46.dp)
                    .background(
                        color = GuestSoft,
                        shape = CircleShape,
                    )
                    .clickable(onClick = onBackClick),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                    contentDescription = "Volver",
                    modifier = Modifier.size(26.dp),
                    tint = GuestText,
                )
            }

            Spacer(modifier = Modifier.height(38.dp))

            Text(
                text = "Entrar como invitado",
                color = GuestText,
                fontSize = 30.sp,
                fontWeight = FontWeight.SemiBold,
            )

            Spacer(modifier = Modifier.height(10.dp))

            Text(
                text = "Introduce o escanea la clave que compartió el propietario de la cuenta.",
                color = GuestMuted,
                fontSize = 15.sp,
                lineHeight = 21.sp,
            )

            Spacer(modifier = Modifier.height(30.dp))

            // The key row holds a fixed icon box, a flexible text column and a fixed scan button,
            // all on one rounded card.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = GuestCard,
                        shape = RoundedCornerShape(22.dp),
                    )
                    .border(
                        width = 1.dp,
                        color = GuestBorder,
                        shape = RoundedCornerShape(22.dp),
                    )
                    .padding(
                        start = 18.dp,
                        end = 14.dp,
                        top = 17.dp,
                        bottom = 17.dp,
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(
                            color = GuestSoft,
                            shape = RoundedCornerShape(15.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Key,
                        contentDescription = null,
                        modifier = Modifier.size(25.dp),
                        tint = GuestAccent,
                    )
                }

                Spacer(modifier = Modifier.width(14.dp))

                // weight(1f) gives the text column whatever width the fixed boxes and spacers
                // leave, so the scan button stays pinned to the end.
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = "Clave de invitación",
                        color = GuestMuted,
                        fontSize = 13.sp,
                    )

                    Spacer(modifier = Modifier.height(7.dp))

                    // An edit that would make the text longer than 80 characters is rejected
                    // whole. For example, pasting 81 characters leaves the previous value
                    // unchanged and keeps any error showing.
                    BasicTextField(
                        value = inviteKey,
                        onValueChange = {
                            if (it.length <= 80) {
                                inviteKey = it
                                // Each accepted edit clears the error, so a stale message
                                // disappears as soon as the user starts correcting the key.
                                error = null
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(
                            color = GuestText,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(GuestAccent),
                        decorationBox = { innerTextField ->
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // The placeholder and the editable text share one TopStart box and
                                // overlap, so the hint is drawn only while the key is empty.
                                if (inviteKey.isEmpty()) {
                                    Text(
                                        text = "pellatec:...",
                                        color = GuestMuted,
                                        fontSize = 15.sp,
                                    )
                                }

                                // The decoration box must call innerTextField, or the typed text
                                // and cursor are not drawn at all.
                                innerTextField()
                            }
                        },
                    )
                }

                Spacer(modifier = Modifier.width(10.dp))

                // The scan button is disabled while a request runs, so the key cannot be replaced
                // mid-request. The icon is dimmed to 0.45 alpha to match.
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .background(
                            color = GuestSoft,
                            shape = RoundedCornerShape(14.dp),
                        )
                        .clickable(
                            enabled = !isLoading,
                        ) {
                            openQrScanner(scanLauncher)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Image(
                        painter = painterResource(
                            id = R.drawable.ic_scanner_off,
                        ),
                        contentDescription = "Escanear invitación",
                        modifier = Modifier.size(26.dp),
                        contentScale = ContentScale.Fit,
                        alpha = if (isLoading) 0.45f else 1f,
                    )
                }
            }

            // Shown only for a non-null error. It sits between the key row and the weighted
            // spacer, so it pushes nothing off screen.
            if (error != null) {
                Spacer(modifier = Modifier.height(14.dp))

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = GuestError.copy(alpha = 0.08f),
                            shape = RoundedCornerShape(16.dp),
                        )
                        .padding(14.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = error.orEmpty(),
                        color = GuestError,
                        fontSize = 12.sp,
                        lineHeight = 17.sp,
                    )
                }
            }

            // The weighted spacer takes all leftover height, which keeps the button at the bottom
            // whatever the error box adds.
            Spacer(modifier = Modifier.weight(1f))

            // The click passes snapshots of isLoading and inviteKey plus callbacks that write back
            // into this screen's state, so redeemAccess never holds the state objects directly.
            Button(
                onClick = {
                    redeemAccess(
                        scope = scope,
                        isLoading = isLoading,
                        inviteKeyValue = inviteKey,
                        updateLoading = { isLoading = it },
                        updateError = { error = it },
                        tokenManager = tokenManager,
                        onGuestAccessGranted = onGuestAccessGranted,
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = !isLoading,
                shape = RoundedCornerShape(17.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = GuestAccent,
                    contentColor = Color.White,
                    disabledContainerColor = GuestAccent.copy(alpha = 0.55f),
                    disabledContentColor = Color.White,
                ),
            ) {
                // While loading, a spinner is placed before the label and the label switches text.
                // The button is disabled, so its disabled colours apply.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                }

                Text(
                    text = if (isLoading) "Activando..." else "Activar acceso",
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            Spacer(modifier = Modifier.height(22.dp))
        }
    }
}

/**
 * Configures the barcode scanner for QR codes only, with a prompt, no beep, a locked orientation
 * and no saved barcode image. It then launches it, and the result arrives in the callback
 * registered in GuestAccessScreen.
 */
private fun openQrScanner(
    scanLauncher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>,
) {
    val options = ScanOptions().apply {
        setDesiredBarcodeFormats(ScanOptions.QR_CODE)
        setPrompt("Escanea la invitación de PellaTec VPN")
        setBeepEnabled(false)
        setOrientationLocked(true)
        setBarcodeImageEnabled(false)
    }

    scanLauncher.launch(options)
}

/**
 * Checks run synchronously before any coroutine starts, so an empty or wrongly prefixed key shows
 * its message without ever toggling the loading state.
 */
private fun redeemAccess(
    scope: CoroutineScope,
    isLoading: Boolean,
    inviteKeyValue: String,
    updateLoading: (Boolean) -> Unit,
    updateError: (String?) -> Unit,
    tokenManager: TokenManager,
    onGuestAccessGranted: () -> Unit,
) {
    // isLoading is the value captured at click time. If it says a request is already running, the
    // click does nothing.
    if (isLoading) return

    // Only the trimmed copy is checked and sent, and the field keeps showing the untrimmed text.
    val inviteKey = inviteKeyValue.manualTrimGuestText()

    // Input made only of spaces or control characters trims to empty and lands here.
    if (inviteKey.isEmpty()) {
        updateError("Pega o escanea la clave de invitación.")
        return
    }

    // The prefix check is case-sensitive, and a bare "pellatec:" with nothing after it still
    // passes.
    if (!inviteKey.manualStartsWithPellatec()) {
        updateError("La clave debe comenzar por pellatec:")
        return
    }

    // Loading is set inside the coroutine, and the finally block always clears it, so every
    // launched request ends with the button enabled again.
    scope.launch {
        updateLoading(true)
        // Clears an earlier failure message before the new request, so only this attempt's outcome
        // is shown.
        updateError(null)

        try {
            // The request carries the trimmed key, the device id from tokenManager and a name
            // built from the device's build fields.
            val response = ApiClient.service.redeemInvitation(
                RedeemInvitationRequest(
                    inviteKey,
                    tokenManager.getOrCreateDeviceId(),
                    buildGuestDeviceName(),
                ),
            )

            // The token is stored before onGuestAccessGranted runs, so whatever the callback opens
            // can already read it.
            tokenManager.saveGuestToken(response.accessToken)
            onGuestAccessGranted()
        } catch (exception: HttpException) {
            // Each known status maps to a fixed message. Any other code is shown by number, so a
            // 500 becomes "El servidor respondió con error 500."
            when (exception.code()) {
                400 -> {
                    updateError("La clave no tiene el formato correcto.")
                }

                404 -> {
                    updateError("La clave no existe o ya fue utilizada.")
                }

                409 -> {
                    updateError("Este dispositivo ya está vinculado o no quedan espacios.")
                }

                410 -> {
                    updateError("La clave de invitación venció.")
                }

                422 -> {
                    updateError("La clave enviada no es válida.")
                }

                403 -> {
                    updateError("La cuenta anfitriona no tiene Premium activo.")
                }

                502 -> {
                    updateError("No se pudo crear el peer VPN.")
                }

                else -> {
                    updateError("El servidor respondió con error ${exception.code()}.")
                }
            }
        } catch (exception: Exception) {
            // For non-HTTP failures, the exception message is shown when it has text. A null or
            // empty message falls back to the generic text.
            updateError(
                exception.message?.takeIf { it.isNotEmpty() }
                    ?: "No se pudo activar el acceso de invitado.",
            )
        } finally {
            // Runs after success too, once onGuestAccessGranted has returned, and after every
            // caught failure.
            updateLoading(false)
        }
    }
}

/**
 * "Acme" with "X1" gives "Acme X1". An empty manufacturer with "X1" gives "X1". An empty model
 * gives the fallback even when a manufacturer is present.
 */
private fun buildGuestDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL

    return when {
        manufacturer.isNotEmpty() && model.isNotEmpty() -> "$manufacturer $model"

        model.isNotEmpty() -> model

        else -> "Dispositivo invitado"
    }
}

/**
 * Compares code unit by code unit. Strings shorter than the scheme return false before any
 * indexing, so "pellatec" without the colon fails.
 */
private fun String.manualStartsWithPellatec(): Boolean {
    val scheme = "pellatec:"

    if (length < scheme.length) return false

    // Only the first nine characters are compared, so anything may follow the colon. "xpellatec:"
    // fails at index 0.
    for (index in scheme.indices) {
        if (this[index] != scheme[index]) {
            return false
        }
    }

    return true
}

// Strips leading and trailing characters up to and including the space (control characters and blanks).
private fun String.manualTrimGuestText(): String {
    // An empty input is returned unchanged, before any index is read.
    if (isEmpty()) return this

    var start = 0
    var end = length

    // Any character at or below the space code point counts as trimmable here, including tabs,
    // newlines and other control characters.
    while (start < end && this[start] <= ' ') {
        start++
    }

    // Stops at start, so the two ends never cross. Example: "  pellatec:ab\n" gives start 2 and
    // end 13, which is "pellatec:ab".
    while (end > start && this[end - 1] <= ' ') {
        end--
    }

    // Copies the kept range one character at a time. The result equals substring(start, end), and
    // it is empty when the whole input was trimmable.
    val builder = StringBuilder()

    for (index in start until end) {
        builder.append(this[index])
    }

    return builder.toString()
}
