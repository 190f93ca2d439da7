/*
 * Renders a Compose registration screen that collects an email and two password entries, checks
 * them locally, then registers the account and this device with the server. All screen state lives
 * in remembered mutable states inside CreateAccountScreen. Every field edit clears the message,
 * and the button handler writes either a validation error or, after the network call, a success or
 * error text with a matching color. The launched coroutine builds a RegisterRequest with
 * TokenManager's device id and a display name, calls ApiClient.service.register, stores the
 * returned access token, then invokes onAccountCreated. Private helpers draw the logo, the styled
 * fields and the background gradients.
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.RegisterRequest
import com.pellatec.vpn.network.TokenManager
import java.io.IOException
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Screen palette as ARGB hex values. The internal entries can be used by other files in the
 * module, while the private ones stay local to this file.
 */
private val RegisterBackground = Color(0xFF080A0E)
private val RegisterCard = Color(0xFF101217)
private val RegisterBorder = Color(0xFF34363B)
internal val RegisterText = Color(0xFFF4F4F5)
internal val RegisterMuted = Color(0xFF94959A)
private val RegisterAccent = Color(0xFFFF321D)
internal val RegisterError = Color(0xFFFF6B5A)
internal val RegisterSuccess = Color(0xFF45E996)

/**
 * onAccountCreated runs only after register succeeds and the token has been saved. onBackClick
 * serves both the top arrow and the "Ya tengo una cuenta" box.
 */
@Composable
fun CreateAccountScreen(
    onAccountCreated: () -> Unit,
    onBackClick: () -> Unit
) {
    val localContext = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so recompositions reuse one TokenManager instead of building a new one from the
    // context each time.
    val tokenManager = remember { TokenManager(localContext) }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val repeatPassword = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    val showRepeatPassword = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    // An empty message hides the message row (see the check on message.value). messageColor says
    // whether a non-empty message is an error or a success.
    val message = remember { mutableStateOf("") }
    val messageColor = remember { mutableStateOf(RegisterError) }

    // Builds "Manufacturer Model" for the registered device, falling back to "Android".
    fun deviceDisplayName(): String {
        // orEmpty covers a null platform string, and only a lowercase first letter is titlecased,
        // so "samsung" becomes "Samsung" while "Xiaomi" is left as is.
        val manufacturer = Build.MANUFACTURER.orEmpty().trim().replaceFirstChar { character ->
            if (character.isLowerCase()) character.titlecase() else character.toString()
        }
        val model = Build.MODEL.orEmpty().trim()

        // Blank parts are dropped and identical parts are merged. For example, ("Google", "Pixel
        // 7") gives "Google Pixel 7", ("Google", "Google") gives "Google", and two blanks give
        // "Android". The result is capped at 120 characters.
        return listOf(manufacturer, model)
            .filter(String::isNotBlank)
            .distinct()
            .joinToString(" ")
            .ifBlank { "Android" }
            .take(120)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(RegisterBackground)
    ) {
        // Declared before the Column so the content is drawn on top of the gradients in the Box.
        RegisterBackgroundDecoration()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .padding(start = 30.dp, top = 18.dp, end = 30.dp, bottom = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Navigates back without checking isLoading, unlike the secondary box below, which
                // is disabled during a request.
                IconButton(onClick = onBackClick) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                        contentDescription = "Volver",
                        tint = RegisterText
                    )
                }
            }

            Spacer(modifier = Modifier.height(4.dp))

            RegisterLogo()

            Spacer(modifier = Modifier.height(13.dp))

            Text(
                text = "Crear cuenta",
                color = RegisterText,
                fontSize = 34.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = (-0.7).sp
            )

            Spacer(modifier = Modifier.height(5.dp))

            Text(
                text = "Crea tu cuenta de forma segura",
                color = RegisterMuted,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(22.dp))

            // Each onValueChange also clears message, so a stale error disappears as soon as the
            // user edits any field.
            RegisterTextField(
                value = email.value,
                onValueChange = {
                    email.value = it
                    message.value = ""
                },
                label = "Correo electrónico",
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Outlined.MailOutline,
                        contentDescription = null
                    )
                },
                keyboardType = KeyboardType.Email
            )

            Spacer(modifier = Modifier.height(11.dp))

            RegisterTextField(
                value = password.value,
                onValueChange = {
                    password.value = it
                    message.value = ""
                },
                label = "Contraseña",
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Outlined.Lock,
                        contentDescription = null
                    )
                },
                trailingIcon = {
                    val interactionSource = remember { MutableInteractionSource() }
                    Icon(
                        imageVector = if (showPassword.value) {
                            Icons.Outlined.VisibilityOff
                        } else {
                            Icons.Outlined.Visibility
                        },
                        contentDescription = null,
                        modifier = Modifier
                            .size(25.dp)
                            .clickable(interactionSource = interactionSource, indication = null) {
                                // Flipping this state recomposes the field. That swaps the icon,
                                // which shows VisibilityOff while the text is visible, and
                                // switches visualTransformation. indication = null removes the
                                // ripple on the icon.
                                showPassword.value = !showPassword.value
                            },
                        tint = RegisterMuted
                    )
                },
                keyboardType = KeyboardType.Password,
                visualTransformation = if (showPassword.value) {
                    VisualTransformation.None
                } else {
                    PasswordVisualTransformation()
                }
            )

            Spacer(modifier = Modifier.height(11.dp))

            RegisterTextField(
                value = repeatPassword.value,
                onValueChange = {
                    repeatPassword.value = it
                    message.value = ""
                },
                label = "Confirmar contraseña",
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Outlined.Lock,
                        contentDescription = null
                    )
                },
                trailingIcon = {
                    val interactionSource = remember { MutableInteractionSource() }
                    Icon(
                        imageVector = if (showRepeatPassword.value) {
                            Icons.Outlined.VisibilityOff
                        } else {
                            Icons.Outlined.Visibility
                        },
                        contentDescription = null,
                        modifier = Modifier
                            .size(25.dp)
                            .clickable(interactionSource = interactionSource, indication = null) {
                                // Independent of showPassword, so each field is revealed on its
                                // own.
                                showRepeatPassword.value = !showRepeatPassword.value
                            },
                        tint = RegisterMuted
                    )
                },
                keyboardType = KeyboardType.Password,
                visualTransformation = if (showRepeatPassword.value) {
                    VisualTransformation.None
                } else {
                    PasswordVisualTransformation()
                }
            )

            // The spacer sits inside the condition so the gap before the button only grows when
            // there is text to show.
            if (message.value.isNotEmpty()) {
                Spacer(modifier = Modifier.height(9.dp))

                Text(
                    text = message.value,
                    modifier = Modifier.fillMaxWidth(),
                    color = messageColor.value,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(modifier = Modifier.height(18.dp))

            Button(
                onClick = {
                    val cleanEmail = email.value.trim()

                    when {
                        // Checks run in order and the first failure wins. The email is trimmed, so
                        // "  a@b " passes as "a@b", while "abc" stops at the "@" check. The only
                        // format rule is that "@" is present.
                        cleanEmail.isEmpty() -> {
                            messageColor.value = RegisterError
                            message.value = "Escribe tu correo electrónico"
                        }

                        "@" !in cleanEmail -> {
                            messageColor.value = RegisterError
                            message.value = "Escribe un correo válido"
                        }

                        // Length counts the raw password, untrimmed, including spaces. "1234567"
                        // (7 characters) fails, "12345678" passes.
                        password.value.length < 8 -> {
                            messageColor.value = RegisterError
                            message.value = "La contraseña debe tener al menos 8 caracteres"
                        }

                        // Exact string comparison, so a trailing space in only one field counts as
                        // a mismatch.
                        password.value != repeatPassword.value -> {
                            messageColor.value = RegisterError
                            message.value = "Las contraseñas no coinciden"
                        }

                        else -> {
                            // Set before launching, so the recomposed button is disabled and a
                            // second tap cannot start another request while this one runs.
                            isLoading.value = true
                            message.value = ""

                            scope.launch {
                                try {
                                    val apiService = ApiClient.service

                                    // Sends the trimmed email but the password exactly as typed,
                                    // plus the device identity from TokenManager and
                                    // deviceDisplayName().
                                    val request = RegisterRequest(
                                        email = cleanEmail,
                                        password = password.value,
                                        deviceId = tokenManager.getOrCreateDeviceId(),
                                        deviceName = deviceDisplayName(),
                                        deviceType = "android"
                                    )

                                    val response = apiService.register(request)

                                    // The token is saved before the success message and the
                                    // callback. If saving throws, the generic catch shows an error
                                    // and onAccountCreated is not called.
                                    tokenManager.saveOwnerToken(response.accessToken)

                                    messageColor.value = RegisterSuccess
                                    message.value = "Cuenta creada correctamente"

                                    onAccountCreated()
                                } catch (error: HttpException) {
                                    messageColor.value = RegisterError
                                    // Maps HTTP status to a user message. For example, 409 gives
                                    // "Ya existe una cuenta con ese correo", and any unlisted code
                                    // such as 401 or 503 falls through to the generic text.
                                    message.value = when (error.code()) {
                                        400 -> "Los datos enviados no son válidos"
                                        409 -> "Ya existe una cuenta con ese correo"
                                        422 -> "Revisa el correo y la contraseña"
                                        500 -> "Error interno del servidor"
                                        else -> "No se pudo crear la cuenta"
                                    }
                                } catch (error: IOException) {
                                    // IOException covers connection and transport failures that
                                    // produce no HTTP response.
                                    messageColor.value = RegisterError
                                    message.value = "No se pudo conectar con el servidor"
                                } catch (error: Exception) {
                                    // This catch comes after the specific ones. Both HttpException
                                    // and IOException are Exceptions and would otherwise be
                                    // swallowed here.
                                    messageColor.value = RegisterError
                                    message.value = "Ocurrió un error creando la cuenta"
                                } finally {
                                    // Runs on every path, so the button is re-enabled after
                                    // success, any error or an exception. On success this happens
                                    // after onAccountCreated has already run.
                                    isLoading.value = false
                                }
                            }
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                enabled = !isLoading.value,
                shape = RoundedCornerShape(27.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = RegisterAccent,
                    contentColor = Color.White,
                    disabledContainerColor = RegisterAccent.copy(alpha = 0.55f)
                )
            ) {
                // The spinner replaces the label while loading, and the button keeps its 54dp
                // height so the layout does not jump.
                if (isLoading.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = Color.White,
                        strokeWidth = 2.3.dp
                    )
                } else {
                    Text(
                        text = "Crear cuenta",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // A secondary action drawn to match the button: same 54dp height and 27dp corners, so
            // the ends are fully rounded. Clicks are ignored while a request is in flight.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp)
                    .background(
                        color = RegisterCard.copy(alpha = 0.88f),
                        shape = RoundedCornerShape(27.dp)
                    )
                    .border(
                        width = 1.dp,
                        color = RegisterBorder,
                        shape = RoundedCornerShape(27.dp)
                    )
                    .clickable(enabled = !isLoading.value, onClick = onBackClick),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Ya tengo una cuenta",
                    color = RegisterText,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            // Because the Column fills the screen, this weighted spacer takes the leftover height
            // and pushes the legal text to the bottom.
            Spacer(modifier = Modifier.weight(1f))

            // Two spans that differ only in color. No click annotation is attached, so the
            // accented part is not a link.
            val legalText = buildAnnotatedString {
                withStyle(SpanStyle(color = RegisterMuted)) {
                    append("Al crear una cuenta, aceptas nuestros ")
                }
                withStyle(SpanStyle(color = RegisterAccent)) {
                    append("Términos y Privacidad.")
                }
            }

            Text(
                text = legalText,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp
            )

            Spacer(modifier = Modifier.height(5.dp))
        }
    }
}

/**
 * The glow box is 104dp, larger than its 92x98dp parent, so it spills past the logo area. A 52dp
 * corner on a 104dp square makes a circle, and the radial gradient fades from translucent accent
 * to transparent. The 76x84dp image is centered on top.
 */
@Composable
private fun RegisterLogo() {
    Box(
        modifier = Modifier.size(92.dp, 98.dp),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(104.dp)
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            RegisterAccent.copy(alpha = 0.18f),
                            Color.Transparent
                        )
                    ),
                    shape = RoundedCornerShape(52.dp)
                )
        )

        Image(
            painter = painterResource(id = R.drawable.ic_vpn_logo),
            contentDescription = "PellaTec VPN",
            modifier = Modifier.size(width = 76.dp, height = 84.dp),
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * The label is passed as a placeholder rather than a floating label, so it disappears once text is
 * entered. Fields are single-line with a fixed 56dp height. The container is slightly more opaque
 * when focused (0.88 versus 0.76), and the border turns the accent color.
 */
@Composable
private fun RegisterTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    leadingIcon: @Composable (() -> Unit)?,
    trailingIcon: @Composable (() -> Unit)? = null,
    keyboardType: KeyboardType,
    visualTransformation: VisualTransformation = VisualTransformation.None
) {
    val colors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = RegisterText,
        unfocusedTextColor = RegisterText,
        focusedContainerColor = RegisterCard.copy(alpha = 0.88f),
        unfocusedContainerColor = RegisterCard.copy(alpha = 0.76f),
        disabledContainerColor = RegisterCard,
        cursorColor = RegisterAccent,
        focusedBorderColor = RegisterAccent.copy(alpha = 0.88f),
        unfocusedBorderColor = RegisterBorder,
        focusedLeadingIconColor = RegisterMuted,
        unfocusedLeadingIconColor = RegisterMuted,
        focusedTrailingIconColor = RegisterMuted,
        unfocusedTrailingIconColor = RegisterMuted
    )

    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        placeholder = {
            Text(
                text = label,
                color = RegisterMuted,
                fontSize = 16.sp
            )
        },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(28.dp),
        colors = colors
    )
}

/**
 * Two backgrounds are layered on one full-size Box. First comes a faint radial glow with a 1000px
 * radius from the center, then a vertical gradient that darkens the top slightly (0.08) and the
 * bottom more (0.30), leaving the middle clear.
 */
@Composable
private fun RegisterBackgroundDecoration() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF191B20).copy(alpha = 0.42f),
                        Color.Transparent
                    ),
                    radius = 1000f
                )
            )
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Black.copy(alpha = 0.08f),
                        Color.Transparent,
                        Color.Black.copy(alpha = 0.30f)
                    )
                )
            )
    )
}
