/*
 * Builds a two-pane TV login screen, with a QR code for phone sign-in on the left and an email and
 * password form with two buttons on the right. The caller supplies every input value and the
 * loading and error state, and the composables only render them and report edits and clicks back
 * through the callbacks. TvLoginScreen creates four FocusRequesters and hands them to the form,
 * whose fields and buttons chain them into a closed up/down D-pad loop. It also asks for focus on
 * the email field when the screen appears. The QR is painted from rows of characters in which '1'
 * marks a dark module: finder areas are drawn as squares and other dark modules as dots.
 */
package com.pellatec.vpn

import android.view.KeyEvent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * LoginTvBackground also serves as the ink colour for QR modules, so dark modules match the screen
 * background.
 */
private val LoginTvBackground = Color(0xFF080A0E)
private val LoginTvCard = Color(0xFF12161E)
private val LoginTvAccent = Color(0xFFFF4325)
private val LoginTvMuted = Color(0xFF8C929E)

@Composable
fun TvLoginScreen(
    email: String,
    password: String,
    qrMatrix: List<String>,
    isLoading: Boolean,
    errorMessage: String?,
    onEmailChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onLoginClick: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The requesters are remembered here, above both panels, so that every field and button can
    // name its neighbours in focusProperties. Remembering keeps the same instances across
    // recompositions, so those links stay valid.
    val emailFocus = remember { FocusRequester() }
    val passFocus = remember { FocusRequester() }
    val loginFocus = remember { FocusRequester() }
    val backFocus = remember { FocusRequester() }

    // The Unit key makes this run once when the screen enters composition, so the screen opens
    // with the email field focused.
    LaunchedEffect(Unit) {
        emailFocus.requestFocus()
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        LoginTvBackground,
                        Color(0xFF0B0E14),
                        Color(0xFF10131A)
                    )
                )
            )
    ) {
        // The corner radius is half the 420dp side, which turns the faint accent glow into a
        // circle centred behind both panels.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(420.dp)
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(Color(0x20FF4325), Color.Transparent)
                    ),
                    shape = RoundedCornerShape(210.dp)
                )
        )

        // The fixed widths add up to 430 + 52 + 470 = 952dp. SpaceBetween spreads whatever width
        // is left inside the 62dp side padding between the three children.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 62.dp, vertical = 42.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            TvQrLoginPanel(
                qrMatrix = qrMatrix,
                modifier = Modifier.width(430.dp)
            )

            Spacer(modifier = Modifier.width(52.dp))

            TvCredentialPanel(
                email = email,
                password = password,
                isLoading = isLoading,
                errorMessage = errorMessage,
                onEmailChange = onEmailChange,
                onPasswordChange = onPasswordChange,
                onLoginClick = onLoginClick,
                onBackClick = onBackClick,
                emailFocus = emailFocus,
                passFocus = passFocus,
                loginFocus = loginFocus,
                backFocus = backFocus,
                modifier = Modifier.width(470.dp)
            )
        }
    }
}

@Composable
private fun TvQrLoginPanel(
    qrMatrix: List<String>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Escanea el código QR para iniciar sesión desde tu móvil.",
            color = LoginTvMuted,
            fontSize = 17.sp,
            lineHeight = 23.sp
        )
        Spacer(modifier = Modifier.height(24.dp))
        Box(
            modifier = Modifier
                .size(238.dp)
                .background(Color.White, RoundedCornerShape(24.dp))
                .padding(14.dp),
            contentAlignment = Alignment.Center
        ) {
            // An empty matrix is treated as the loading state and shows a spinner and a message
            // until the caller supplies rows.
            if (qrMatrix.isEmpty()) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.width(34.dp),
                        color = LoginTvAccent,
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(14.dp))
                    Text(
                        text = "Generando QR...",
                        color = Color(0xFF353A43),
                        fontSize = 14.sp
                    )
                }
            } else {
                QrMatrixView(
                    qrMatrix = qrMatrix,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}

@Composable
private fun TvCredentialPanel(
    email: String,
    password: String,
    isLoading: Boolean,
    errorMessage: String?,
    onEmailChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onLoginClick: () -> Unit,
    onBackClick: () -> Unit,
    emailFocus: FocusRequester,
    passFocus: FocusRequester,
    loginFocus: FocusRequester,
    backFocus: FocusRequester,
    modifier: Modifier = Modifier
) {
    // This can be null when no software keyboard controller is available, which is why onDone uses
    // a safe call.
    val keyboard = LocalSoftwareKeyboardController.current

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Iniciar Sesión",
            color = Color.White,
            fontSize = 30.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Usa tu cuenta PellaTec VPN.",
            color = LoginTvMuted,
            fontSize = 16.sp
        )
        Spacer(modifier = Modifier.height(24.dp))

        // From email, D-pad up wraps to the Volver button and down goes to password. The IME Next
        // action also moves focus to password.
        TvLoginTextField(
            value = email,
            onValueChange = onEmailChange,
            label = "Correo electrónico",
            focusRequester = emailFocus,
            upFocusRequester = backFocus,
            downFocusRequester = passFocus,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { passFocus.requestFocus() })
        )

        Spacer(modifier = Modifier.height(14.dp))

        // From password, down goes to the login button. Done hides the keyboard and moves focus to
        // that button, so a following centre or Enter press submits.
        TvLoginTextField(
            value = password,
            onValueChange = onPasswordChange,
            label = "Contraseña",
            focusRequester = passFocus,
            upFocusRequester = emailFocus,
            downFocusRequester = loginFocus,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                keyboard?.hide()
                loginFocus.requestFocus()
            })
        )

        // isNullOrBlank smart-casts errorMessage to a non-null String for Text. A null or blank
        // message adds neither the text nor its spacer.
        if (!errorMessage.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = errorMessage, color = Color(0xFFFF7560), fontSize = 14.sp)
        }

        Spacer(modifier = Modifier.height(22.dp))

        // The button is enabled only while not loading and when both fields contain non-whitespace
        // text; a password of "   " keeps it disabled. Its label switches to the progress text
        // while loading.
        TvLoginActionButton(
            text = if (isLoading) "Iniciando..." else "Iniciar Sesión",
            enabled = !isLoading && email.isNotBlank() && password.isNotBlank(),
            onClick = onLoginClick,
            focusRequester = loginFocus,
            upFocusRequester = passFocus,
            downFocusRequester = backFocus,
            isPrimary = true
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Back is disabled only while loading. Its down link wraps to email, closing the loop
        // email → password → login → back → email.
        TvLoginActionButton(
            text = "Volver",
            enabled = !isLoading,
            onClick = onBackClick,
            focusRequester = backFocus,
            upFocusRequester = loginFocus,
            downFocusRequester = emailFocus,
            isPrimary = false
        )
    }
}

@Composable
private fun TvLoginTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    focusRequester: FocusRequester,
    upFocusRequester: FocusRequester,
    downFocusRequester: FocusRequester,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default
) {
    // Focus is tracked here so the extra border below can follow it.
    var isFocused by remember { mutableStateOf(false) }
    val colors = TextFieldDefaults.colors(
        focusedTextColor = Color.White,
        unfocusedTextColor = Color.White,
        focusedContainerColor = LoginTvCard,
        unfocusedContainerColor = LoginTvCard,
        focusedIndicatorColor = Color.White,
        unfocusedIndicatorColor = Color(0xFF343A45),
        cursorColor = LoginTvAccent,
        focusedLabelColor = Color.White,
        unfocusedLabelColor = LoginTvMuted
    )
    val shape = RoundedCornerShape(16.dp)

    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .height(66.dp)
            .focusRequester(focusRequester)
            .focusProperties {
                // Explicit up/down targets override Compose's geometric focus search, so the D-pad
                // always moves in the fixed order set by TvCredentialPanel.
                up = upFocusRequester
                down = downFocusRequester
            }
            .onFocusChanged { isFocused = it.isFocused }
            .then(
                if (isFocused) {
                    Modifier.border(2.dp, Color.White, shape)
                } else {
                    Modifier.border(0.dp, Color.Transparent, shape)
                }
            ),
        label = { Text(text = label, fontSize = 14.sp) },
        singleLine = true,
        shape = shape,
        colors = colors,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions
    )
}

@Composable
private fun TvLoginActionButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    upFocusRequester: FocusRequester,
    downFocusRequester: FocusRequester,
    isPrimary: Boolean,
    modifier: Modifier = Modifier
) {
    var focused by remember { mutableStateOf(false) }
    // A focused button grows by 2% with animation; a 470dp-wide button, for example, renders at
    // about 479.4dp.
    val scale by animateFloatAsState(targetValue = if (focused) 1.02f else 1f, label = "tv_login_button_scale")
    val shape = RoundedCornerShape(17.dp)
    // The disabled grey takes priority over isPrimary, so a disabled login button loses its accent
    // colour.
    val baseColor = if (!enabled) Color(0xFF242932) else if (isPrimary) LoginTvAccent else LoginTvCard
    val border = if (focused) Color.White else Color(0xFF343A45)

    // focusable(enabled = true) keeps the button focusable even when clickable is disabled, so
    // D-pad navigation can still land on and pass through a disabled button.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp)
            .scale(scale)
            .focusRequester(focusRequester)
            .focusProperties {
                up = upFocusRequester
                down = downFocusRequester
            }
            .onFocusChanged { focused = it.isFocused }
            .border(border = BorderStroke(if (focused) 2.dp else 1.dp, color = border), shape = shape)
            .background(color = baseColor, shape = shape)
            // D-pad center / Enter on key release triggers the click
            .onPreviewKeyEvent { keyEvent ->
                val nativeEvent = keyEvent.nativeKeyEvent
                // The click fires only on key release, and only for centre, Enter or numpad Enter,
                // and only while the button is enabled. Key-down events and any other keys fall
                // through unhandled.
                if (enabled &&
                    nativeEvent.action == KeyEvent.ACTION_UP &&
                    (nativeEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        nativeEvent.keyCode == KeyEvent.KEYCODE_ENTER ||
                        nativeEvent.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                ) {
                    onClick()
                    // Returning true consumes the release event, so it is not delivered further
                    // down the chain.
                    true
                } else {
                    false
                }
            }
            .clickable(enabled = enabled, onClick = onClick)
            .focusable(enabled = true),
        contentAlignment = Alignment.Center
    ) {
        // The label is greyed when the button is disabled, matching the grey background chosen
        // above.
        Text(
            text = text,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            color = if (enabled) Color.White else Color(0xFF7B818B)
        )
    }
}

@Composable
private fun QrMatrixView(
    qrMatrix: List<String>,
    modifier: Modifier = Modifier
) {
    Canvas(modifier = modifier) {
        // This repeats the empty-list guard so the view also works on its own, since maxOf below
        // throws on an empty list.
        if (qrMatrix.isEmpty()) return@Canvas
        val rows = qrMatrix.size
        // The widest row sets the column count, so shorter rows simply leave cells blank on their
        // right side.
        val cols = qrMatrix.maxOf { it.length }
        // cols is zero when every row is an empty string, and the size division below would then
        // be by zero.
        if (rows <= 0 || cols <= 0) return@Canvas

        // Cells are kept square by taking the smaller fit. For example, a 210×210 px canvas with
        // 29 columns and 29 rows gives a cell of about 7.24px and a grid exactly 210px wide.
        val cell = minOf(size.width / cols, size.height / rows)
        // Any space left over on the axis that did not set the cell size is split evenly, which
        // centres the grid.
        val startX = (size.width - (cell * cols)) / 2f
        val startY = (size.height - (cell * rows)) / 2f
        val finderSize = 8
        // The matrix carries a 4-module quiet zone on each side
        val quietZone = 4
        // qrSize is the code's width without both 4-module quiet zones; 29 columns gives 21.
        val qrSize = cols - 8

        // Finder patterns (including their separator) are drawn as squares
        fun isFinderArea(row: Int, col: Int): Boolean {
            // This shifts matrix indices into code coordinates, so (0,0) is the first module
            // inside the quiet zone.
            val r = row - quietZone
            val c = col - quietZone
            // The range -1 until 8 covers -1..7: the 7-module finder, the separator at 7, and one
            // ring at -1 inside the quiet zone.
            val topLeft = r in -1 until finderSize && c in -1 until finderSize
            // With qrSize 21, c runs from 13 to 21, covering the separator at 13, the finder at
            // 14..20, and column 21 in the quiet zone.
            val topRight = r in -1 until finderSize && c in (qrSize - finderSize)..qrSize
            // This uses the same row span as the top-right check, mirrored to the bottom rows with
            // the left-hand column range.
            val bottomLeft = r in (qrSize - finderSize)..qrSize && c in -1 until finderSize
            return topLeft || topRight || bottomLeft
        }

        qrMatrix.forEachIndexed { y, row ->
            row.forEachIndexed { x, char ->
                if (char != '1') return@forEachIndexed
                val px = startX + (x * cell)
                val py = startY + (y * cell)
                // Finder areas are drawn as solid squares so they stay contiguous for scanning.
                // Other dark modules become circles of radius 0.43 cell, leaving a small gap
                // between neighbours.
                if (isFinderArea(y, x)) {
                    drawRect(
                        color = LoginTvBackground,
                        topLeft = Offset(px, py),
                        size = Size(cell, cell)
                    )
                } else {
                    drawCircle(
                        color = LoginTvBackground,
                        radius = cell * 0.43f,
                        center = Offset(px + (cell / 2f), py + (cell / 2f))
                    )
                }
            }
        }
    }
}
