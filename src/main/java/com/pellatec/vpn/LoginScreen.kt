/*
 * Implements a Compose sign-in screen for the VPN client. It checks the email and password
 * locally, sends them to the login API with a per-install device id and a readable device name,
 * saves the returned owner token and then calls onLoginSuccess. A 409 reply that carries a
 * device-limit payload opens a dialog listing the account's devices. Removing a device calls a
 * delete endpoint authorized with the payload's management token, and when the server allows a
 * retry, login runs again with the same credentials. All screen state lives in remembered mutable
 * state inside LoginScreen, and the top-level helpers write to it only through the setter lambdas
 * they are given.
 */
package com.pellatec.vpn

import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.gson.Gson
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.DeviceLimitDetail
import com.pellatec.vpn.network.DeviceLimitDeviceItem
import com.pellatec.vpn.network.DeviceLimitErrorEnvelope
import com.pellatec.vpn.network.LoginRequest
import com.pellatec.vpn.network.TokenManager
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Palette shared by every composable here. LoginAccent colors the main button, focus border,
 * cursor, logo glow and dialog icons; LoginError is used only for the inline error text.
 */
private val LoginBackground = Color(0xFF080A0E)
private val LoginCard = Color(0xFF101217)
private val LoginBorder = Color(0xFF34363B)
private val LoginText = Color(0xFFF4F4F5)
private val LoginMuted = Color(0xFF94959A)
private val LoginAccent = Color(0xFFFF321D)
private val LoginError = Color(0xFFFF6B5A)

/**
 * Root of the screen. It owns all login and dialog state and passes setter lambdas to startLogin
 * and removeDevice, so they never hold Compose state themselves.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onCreateAccount: () -> Unit,
    onBackClick: () -> Unit,
    onHelpClick: () -> Unit = {}
) {
    val context = LocalContext.current
    // This scope belongs to the composition, so the login and delete coroutines launched from it
    // are cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // TokenManager is remembered so that recompositions reuse one instance; it supplies the device
    // id and stores the token.
    val tokenManager = remember { TokenManager(context) }

    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var showPassword by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    // An empty string means there is no error to show. Both field editors reset it, so a stale
    // message disappears as soon as the user types.
    var errorMessage by remember { mutableStateOf("") }
    // Non-null only while the server reports the device limit; it drives the dialog below and is
    // also the source list for removals.
    var deviceLimitDetail by remember { mutableStateOf<DeviceLimitDetail?>(null) }
    // Holds the id of the device whose deletion is in flight. Non-null locks every row and the
    // dialog's close paths.
    var removingDeviceId by remember { mutableStateOf<Int?>(null) }

    // One Gson instance, reused to parse 409 error bodies.
    val gson = remember { Gson() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LoginBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first so the content column in the same Box sits on top of the gradients.
        LoginBackgroundDecoration()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .padding(start = 30.dp, top = 26.dp, end = 30.dp, bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .background(LoginCard, RoundedCornerShape(22.dp))
                        .clickable(onClick = onBackClick),
                    contentAlignment = Alignment.Center
                ) {
                    // The back button only calls onBackClick; the screen keeps no navigation state
                    // of its own.
                    Icon(Icons.Outlined.ArrowBack, contentDescription = "Regresar", modifier = Modifier.size(23.dp), tint = LoginText)
                }
            }

            Spacer(modifier = Modifier.height(4.dp))

            LoginLogo()

            Spacer(modifier = Modifier.height(18.dp))

            Text(
                text = "Iniciar sesión",
                color = LoginText,
                fontSize = 36.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = (-0.8).sp
            )

            Spacer(modifier = Modifier.height(5.dp))

            Text(
                text = "Accede de forma segura a tu cuenta",
                color = LoginMuted,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(26.dp))

            // Typing in the email field also clears any error message.
            LoginTextField(
                value = email,
                onValueChange = {
                    email = it
                    errorMessage = ""
                },
                placeholder = "Correo electrónico",
                leadingIcon = {
                    Icon(Icons.Outlined.Mail, contentDescription = null, modifier = Modifier.size(24.dp), tint = LoginMuted)
                },
                keyboardType = KeyboardType.Email
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Password field. The trailing eye icon flips showPassword with no ripple (indication
            // = null), and that flag chooses between the masking and plain transformations below.
            LoginTextField(
                value = password,
                onValueChange = {
                    password = it
                    errorMessage = ""
                },
                placeholder = "Contraseña",
                leadingIcon = {
                    Icon(Icons.Outlined.Lock, contentDescription = null, modifier = Modifier.size(24.dp), tint = LoginMuted)
                },
                trailingIcon = {
                    Icon(
                        imageVector = if (showPassword) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                        contentDescription = if (showPassword) "Ocultar contraseña" else "Mostrar contraseña",
                        modifier = Modifier
                            .size(25.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { showPassword = !showPassword },
                        tint = LoginMuted
                    )
                },
                keyboardType = KeyboardType.Password,
                visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation()
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 1.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                TextButton(onClick = onHelpClick) {
                    Text(
                        text = "¿Necesitas ayuda?",
                        color = LoginMuted,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // The error line takes up space only while errorMessage is non-empty, so the layout
            // shifts when it appears.
            if (errorMessage.isNotEmpty()) {
                Text(
                    text = errorMessage,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                    color = LoginError,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // The three error callbacks all write the same errorMessage state. A device-limit
            // payload from startLogin is stored in deviceLimitDetail, which opens the dialog.
            Button(
                onClick = {
                    startLogin(
                        coroutineScope = coroutineScope,
                        email = email,
                        password = password,
                        tokenManager = tokenManager,
                        onLoginSuccess = onLoginSuccess,
                        gson = gson,
                        onEmailError = { errorMessage = it },
                        onPasswordError = { errorMessage = it },
                        onLoadingChange = { isLoading = it },
                        onErrorMessage = { errorMessage = it },
                        onDeviceLimit = { deviceLimitDetail = it }
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                enabled = !isLoading,
                shape = RoundedCornerShape(27.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = LoginAccent,
                    contentColor = Color.White,
                    disabledContainerColor = LoginAccent.copy(alpha = 0.55f)
                )
            ) {
                // While loading, a spinner replaces the label, and the button is disabled through
                // enabled = !isLoading.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = Color.White,
                        strokeWidth = 2.3.dp
                    )
                } else {
                    Text("Iniciar sesión", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // The create-account control is a clickable Box, not a Button, and it is disabled
            // while a login request is running.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp)
                    .background(LoginCard.copy(alpha = 0.88f), RoundedCornerShape(27.dp))
                    .border(1.dp, LoginBorder, RoundedCornerShape(27.dp))
                    .clickable(enabled = !isLoading, onClick = onCreateAccount),
                contentAlignment = Alignment.Center
            ) {
                Text("Crear cuenta", color = LoginText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }

            // A weighted spacer takes the leftover height and pushes the terms text to the bottom
            // of the column.
            Spacer(modifier = Modifier.weight(1f))

            Text(
                text = buildAnnotatedString {
                    withStyle(SpanStyle(color = LoginMuted)) {
                        append("Al continuar, aceptas nuestros ")
                    }
                    withStyle(SpanStyle(color = LoginAccent)) {
                        append("Términos y Privacidad.")
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp
            )

            Spacer(modifier = Modifier.height(18.dp))
        }
    }

    // The dialog is composed only while deviceLimitDetail is non-null; setting it to null closes
    // the dialog.
    deviceLimitDetail?.let { detail ->
        DeviceLimitDialog(
            detail = detail,
            removingDeviceId = removingDeviceId,
            onDismiss = {
                if (removingDeviceId == null) {
                    deviceLimitDetail = null
                }
            },
            onRemove = { device ->
                removeDevice(
                    coroutineScope = coroutineScope,
                    detail = deviceLimitDetail,
                    item = device,
                    setRemovingDeviceId = { removingDeviceId = it },
                    setDeviceLimitDetail = { deviceLimitDetail = it },
                    setLoading = { isLoading = it },
                    setErrorMessage = { errorMessage = it },
                    tokenManager = tokenManager,
                    email = email,
                    password = password,
                    gson = gson,
                    onLoginSuccess = onLoginSuccess
                )
            }
        )
    }
}

@Composable
private fun LoginBackgroundDecoration() {
    // Two stacked backgrounds: a faint radial lift first, then a vertical gradient that darkens
    // the bottom to 30% black.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF191B20).copy(alpha = 0.42f),
                        Color.Transparent
                    ),
                    radius = 1000f
                )
            )
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color.Black.copy(alpha = 0.08f),
                        Color.Transparent,
                        Color.Black.copy(alpha = 0.30f)
                    )
                )
            )
    )
}

@Composable
private fun LoginLogo() {
    // The glow box is drawn first, centered behind the logo image.
    Box(
        modifier = Modifier.size(112.dp, 122.dp),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(120.dp)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            LoginAccent.copy(alpha = 0.18f),
                            Color.Transparent
                        )
                    ),
                    RoundedCornerShape(60.dp)
                )
        )
        Image(
            painter = painterResource(id = R.drawable.ic_vpn_logo),
            contentDescription = "PellaTec VPN",
            modifier = Modifier.size(100.dp, 110.dp),
            contentScale = ContentScale.Fit
        )
    }
}

@Composable
private fun LoginTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    leadingIcon: @Composable () -> Unit,
    trailingIcon: @Composable (() -> Unit)? = null,
    keyboardType: KeyboardType,
    visualTransformation: VisualTransformation = VisualTransformation.None
) {
    // The corner radius of 28.5dp is half of the 57dp height, which gives the field a pill shape.
    // singleLine keeps Enter from adding newlines.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .height(57.dp),
        placeholder = {
            Text(
                text = placeholder,
                color = LoginMuted,
                fontSize = 16.sp
            )
        },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(28.5.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = LoginText,
            unfocusedTextColor = LoginText,
            focusedContainerColor = LoginCard.copy(alpha = 0.88f),
            unfocusedContainerColor = LoginCard.copy(alpha = 0.76f),
            disabledContainerColor = LoginCard,
            cursorColor = LoginAccent,
            focusedBorderColor = LoginAccent.copy(alpha = 0.88f),
            unfocusedBorderColor = LoginBorder,
            focusedLeadingIconColor = LoginMuted,
            unfocusedLeadingIconColor = LoginMuted,
            focusedTrailingIconColor = LoginMuted,
            unfocusedTrailingIconColor = LoginMuted
        )
    )
}

@Composable
private fun DeviceLimitDialog(
    detail: DeviceLimitDetail,
    removingDeviceId: Int?,
    onDismiss: () -> Unit,
    onRemove: (DeviceLimitDeviceItem) -> Unit
) {
    // Back press closes the dialog only when no delete is pending, and tapping outside never
    // closes it, so a device cannot be removed without a visible outcome.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = removingDeviceId == null,
            dismissOnClickOutside = false
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF111319), RoundedCornerShape(24.dp))
                .border(1.dp, LoginBorder, RoundedCornerShape(24.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .background(LoginAccent.copy(alpha = 0.12f), RoundedCornerShape(13.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Outlined.Devices,
                        contentDescription = null,
                        modifier = Modifier.size(23.dp),
                        tint = LoginAccent
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Límite de dispositivos",
                        color = LoginText,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Shows the server's counts directly, for example devicesUsed 3 and maxDevices
                    // 3 render as "3/3 en uso".
                    Text(
                        text = "${detail.devicesUsed}/${detail.maxDevices} en uso",
                        color = LoginMuted,
                        fontSize = 13.sp
                    )
                }
            }

            Spacer(modifier = Modifier.height(14.dp))

            Text(
                text = "Elimina un dispositivo para iniciar sesión en este equipo.",
                color = LoginMuted,
                fontSize = 14.sp,
                lineHeight = 20.sp
            )

            Spacer(modifier = Modifier.height(14.dp))

            // Capped at 320dp, so a long device list scrolls inside the dialog instead of
            // stretching it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 320.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Keyed by device id, so rows keep their identity when removeDevice filters the
                // deleted device out of the list.
                items(detail.devices, key = { it.id }) { device ->
                    DeviceLimitRow(
                        item = device,
                        removing = removingDeviceId == device.id,
                        disabled = removingDeviceId != null,
                        onRemove = { onRemove(device) }
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Disabled during a removal, which matches the blocked back press.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.End),
                enabled = removingDeviceId == null
            ) {
                Text("Cerrar", color = LoginMuted, fontWeight = FontWeight.Medium)
            }
        }
    }
}

@Composable
private fun DeviceLimitRow(
    item: DeviceLimitDeviceItem,
    removing: Boolean,
    disabled: Boolean,
    onRemove: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(LoginCard, RoundedCornerShape(17.dp))
            .border(1.dp, LoginBorder, RoundedCornerShape(17.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            Icons.Outlined.Devices,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = LoginMuted
        )
        Spacer(modifier = Modifier.width(11.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null or blank name falls back to a generic label, with guests getting "Dispositivo
            // invitado" and all others "Dispositivo".
            Text(
                text = item.deviceName?.takeIf { it.isNotBlank() }
                    ?: if (item.isGuest) "Dispositivo invitado" else "Dispositivo",
                color = LoginText,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
            // The guest check comes first, so a guest device of type android_tv still shows
            // "Invitado". Any unmatched type shows the app's own label.
            Text(
                text = when {
                    item.isGuest -> "Invitado"
                    item.deviceType == "android_tv" -> "Android TV"
                    item.deviceType == "amnezia" -> "AmneziaVPN"
                    else -> "PellaTec VPN"
                },
                color = LoginMuted,
                fontSize = 12.sp
            )
        }
        // Disabled whenever any deletion is in flight, not only for this row.
        Box(
            modifier = Modifier
                .size(38.dp)
                .background(LoginAccent.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
                .clickable(enabled = !disabled, onClick = onRemove),
            contentAlignment = Alignment.Center
        ) {
            if (removing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = LoginAccent,
                    strokeWidth = 2.dp
                )
            } else {
                Icon(
                    Icons.Outlined.DeleteOutline,
                    contentDescription = "Eliminar dispositivo",
                    modifier = Modifier.size(21.dp),
                    tint = LoginAccent
                )
            }
        }
    }
}

/**
 * Validates the input and reports the first problem, or marks loading and launches the login
 * request. Its result reaches the caller only through the callbacks. It returns before the network
 * call finishes.
 */
private fun startLogin(
    coroutineScope: CoroutineScope,
    email: String,
    password: String,
    tokenManager: TokenManager,
    onLoginSuccess: () -> Unit,
    gson: Gson,
    onEmailError: (String) -> Unit,
    onPasswordError: (String) -> Unit,
    onLoadingChange: (Boolean) -> Unit,
    onErrorMessage: (String) -> Unit,
    onDeviceLimit: (DeviceLimitDetail?) -> Unit
) {
    // The trimmed email is both checked and sent. The password is not trimmed, so a password made
    // only of spaces passes the check.
    val cleanEmail = email.trim()
    if (cleanEmail.isEmpty()) {
        onEmailError("Escribe tu correo electrónico")
        return
    }
    if (password.isEmpty()) {
        onPasswordError("Escribe tu contraseña")
        return
    }

    // Loading is set and the old error cleared before the coroutine starts, so the button disables
    // at once.
    onLoadingChange(true)
    onErrorMessage("")

    coroutineScope.launch {
        try {
            // Sends the stored or newly created device id, the name from deviceDisplayName and the
            // fixed type "android".
            val response = ApiClient.service.login(
                LoginRequest(
                    email = cleanEmail,
                    password = password,
                    deviceId = tokenManager.getOrCreateDeviceId(),
                    deviceName = deviceDisplayName(),
                    deviceType = "android"
                )
            )
            // The token is saved first and the device-limit dialog cleared next; onLoginSuccess
            // runs last, after both.
            tokenManager.saveOwnerToken(response.accessToken)
            onDeviceLimit(null)
            onLoginSuccess()
        } catch (e: HttpException) {
            // A 409 may carry the device limit payload in its error body
            if (e.code() == 409) {
                // The error body is read once as a string. A missing response or body gives null,
                // which the blank check below treats as no payload.
                val errorBody = e.response()?.errorBody()?.string()
                // A blank body or unparseable JSON gives a null detail instead of throwing, so the
                // generic 409 message below is used.
                val detail = try {
                    if (errorBody.isNullOrBlank()) null
                    else gson.fromJson(errorBody, DeviceLimitErrorEnvelope::class.java).detail
                } catch (_: Exception) {
                    null
                }
                // Only the DEVICE_LIMIT_REACHED code opens the dialog. Any other 409 shows the
                // server's message when it is non-blank, otherwise the fixed fallback.
                if (detail?.code == "DEVICE_LIMIT_REACHED") {
                    onDeviceLimit(detail)
                    onErrorMessage("")
                } else {
                    onErrorMessage(detail?.message?.takeIf { it.isNotBlank() } ?: "No se pudo completar el inicio de sesión")
                }
            } else {
                // Non-409 statuses map to fixed messages, for example 401 gives the
                // wrong-credentials text and 500 gives "Error del servidor 500".
                onErrorMessage(
                    when (e.code()) {
                        400, 401 -> "Correo o contraseña incorrectos"
                        403 -> "Tu cuenta no tiene acceso"
                        404 -> "Usuario no encontrado"
                        else -> "Error del servidor ${e.code()}"
                    }
                )
            }
        } catch (_: IOException) {
            // Network failures are caught here. HttpException is matched earlier and every other
            // failure falls to the general catch below.
            onErrorMessage("No se pudo conectar con el servidor")
        } catch (_: Exception) {
            onErrorMessage("Ocurrió un error al iniciar sesión")
        } finally {
            // Runs in every outcome, including the device-limit path, so the button always becomes
            // usable again.
            onLoadingChange(false)
        }
    }
}

/**
 * Deletes one device using the management token from the limit payload and updates the dialog's
 * list. If the server allows a retry, it closes the dialog and starts a fresh login with the given
 * credentials.
 */
private fun removeDevice(
    coroutineScope: CoroutineScope,
    detail: DeviceLimitDetail?,
    item: DeviceLimitDeviceItem,
    setRemovingDeviceId: (Int?) -> Unit,
    setDeviceLimitDetail: (DeviceLimitDetail?) -> Unit,
    setLoading: (Boolean) -> Unit,
    setErrorMessage: (String) -> Unit,
    tokenManager: TokenManager,
    email: String,
    password: String,
    gson: Gson,
    onLoginSuccess: () -> Unit
) {
    // Without a payload there is no management token, so nothing happens and no spinner is shown.
    if (detail == null) return
    // Set before launching, so the rows and close paths lock at once.
    setRemovingDeviceId(item.id)
    coroutineScope.launch {
        try {
            // Authorized with the payload's management token as a Bearer header, not with the
            // owner token.
            val response = ApiClient.service.deleteDeviceDuringLogin(
                "Bearer ${detail.managementToken}",
                item.id
            )
            // The list is rebuilt locally, with the device count taken from the server. Removing
            // id 7 from devices [3, 7, 9] leaves [3, 9], with devicesUsed set to the response's
            // value.
            val remaining = detail.devices.filterNot { it.id == item.id }
            val updated = detail.copy(
                devicesUsed = response.devicesUsed,
                devices = remaining
            )
            setDeviceLimitDetail(updated)
            // When retry is allowed, the dialog closes and startLogin launches a new coroutine in
            // the same scope. If the limit is still reached, its onDeviceLimit callback reopens
            // the dialog with new data.
            if (response.canRetryLogin) {
                setDeviceLimitDetail(null)
                startLogin(
                    coroutineScope = coroutineScope,
                    email = email,
                    password = password,
                    tokenManager = tokenManager,
                    onLoginSuccess = onLoginSuccess,
                    gson = gson,
                    onEmailError = setErrorMessage,
                    onPasswordError = setErrorMessage,
                    onLoadingChange = setLoading,
                    onErrorMessage = setErrorMessage,
                    onDeviceLimit = { setDeviceLimitDetail(it) }
                )
            }
        } catch (e: HttpException) {
            setErrorMessage(
                when (e.code()) {
                    // A 401 also closes the dialog, so the user has to log in again to get a new
                    // payload and token.
                    401 -> {
                        setDeviceLimitDetail(null)
                        "La autorización venció. Vuelve a iniciar sesión."
                    }
                    404 -> "Ese dispositivo ya no está activo"
                    502 -> "No se pudieron eliminar todos los peers del dispositivo"
                    else -> "No se pudo eliminar el dispositivo"
                }
            )
        } catch (_: IOException) {
            setErrorMessage("No se pudo conectar con el servidor")
        } catch (_: Exception) {
            setErrorMessage("No se pudo eliminar el dispositivo")
        } finally {
            // Always unlocks the dialog. In the retry case this runs after startLogin has
            // launched, not after it has finished.
            setRemovingDeviceId(null)
        }
    }
}

/**
 * Builds a device label from the manufacturer and model. For example "samsung" and "SM-G991B" give
 * "Samsung SM-G991B". "google" and "Google" collapse to "Google" through distinct, and two blank
 * values give "Android".
 */
private fun deviceDisplayName(): String {
    // Only the first character is title-cased; the rest of the manufacturer string is left as it
    // is.
    val manufacturer = Build.MANUFACTURER.orEmpty().trim().replaceFirstChar { char ->
        if (char.isLowerCase()) char.titlecase() else char.toString()
    }
    val model = Build.MODEL.orEmpty().trim()
    return listOf(manufacturer, model)
        .filter { it.isNotBlank() }
        .distinct()
        .joinToString(" ")
        .ifBlank { "Android" }
}
