/*
 * Builds a landscape start screen for TV with Jetpack Compose. The left side shows the logo and
 * welcome text, and the right side shows two D-pad-navigable buttons. TvStartScreen owns the two
 * FocusRequesters and passes them down to TvStartActions, which gives each one to one
 * TvActionButton and gives the other as its up/down target. Focus therefore moves only between the
 * two buttons, and focus goes to the login button once the screen is first composed. Each button
 * keeps its own focus flag, which drives its colour, border, text weight and scale, and it invokes
 * its callback on an Enter/centre key-up or a click.
 */
package com.pellatec.vpn

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Palette shared by the composables below. TvAccent fills the focused primary button and colours
 * the second word of the title.
 */
private val TvBackground = Color(0xFF080A0E)
private val TvCard = Color(0xFF12161E)
private val TvAccent = Color(0xFFFF4325)
private val TvTextSecondary = Color(0xFF9CA3AF)

/**
 * Entry composable: the caller supplies the logo and the navigation callbacks, and the focus
 * wiring between the two buttons is set up here.
 */
@Composable
fun TvStartScreen(
    logoPainter: Painter,
    onLoginClick: () -> Unit,
    onCreateAccountClick: () -> Unit,
    onGuestClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered so the same requester survives recomposition; a fresh one each pass would be
    // detached from the button it was given to.
    val loginFocus = remember {
        FocusRequester()
    }

    // Passed to both buttons: it is the create button's own requester and the login button's
    // up/down target.
    val createFocus = remember {
        FocusRequester()
    }

    // Keyed on Unit, so this runs once when the screen enters composition. It runs after the
    // composition is applied, so the login button's focusRequester modifier is already attached
    // and a TV user lands on a button without touching anything.
    LaunchedEffect(
        Unit
    ) {
        loginFocus.requestFocus()
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.horizontalGradient(
                    listOf(
                        TvBackground,
                        Color(0xFF0B0E14),
                        Color(0xFF10131A)
                    )
                )
            )
    ) {
        // Decorative glow behind the content: the corner radius of 220dp is half the 440dp side,
        // so the shape is a circle. The radial gradient fades from a translucent tint of the
        // accent to transparent.
        Box(
            modifier = Modifier
                .align(
                    Alignment.Center
                )
                .width(
                    440.dp
                )
                .height(
                    440.dp
                )
                .background(
                    brush = Brush.radialGradient(
                        listOf(
                            Color(
                                0x22FF4325
                            ),
                            Color.Transparent
                        )
                    ),
                    shape = RoundedCornerShape(
                        220.dp
                    )
                )
        )

        // Weights split the width left after the 64dp side padding. For a 960dp-wide screen, 832dp
        // remain: the brand block gets 832/1.8 ≈ 462dp and the actions ≈ 370dp, each minus its
        // inner 36dp/34dp padding.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    horizontal = 64.dp,
                    vertical = 42.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TvStartBrandBlock(
                logoPainter = logoPainter,
                modifier = Modifier
                    .weight(
                        1f
                    )
                    .padding(
                        end = 36.dp
                    )
            )

            TvStartActions(
                loginRequester = loginFocus,
                createRequester = createFocus,
                onLoginClick = onLoginClick,
                onCreateClick = onCreateAccountClick,
                modifier = Modifier
                    .weight(
                        0.80f
                    )
                    .padding(
                        start = 34.dp
                    )
            )
        }
    }
}

/**
 * Static branding column with logo, greeting, two-colour title and tagline. Nothing in it is
 * focusable, so D-pad focus never stops here.
 */
@Composable
private fun TvStartBrandBlock(
    logoPainter: Painter,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // ContentScale.Fit keeps the logo's aspect ratio inside the 165×100dp box, letterboxing
        // rather than cropping.
        Image(
            painter = logoPainter,
            contentDescription = "PellaTec VPN",
            modifier = Modifier
                .width(
                    165.dp
                )
                .height(
                    100.dp
                ),
            contentScale = ContentScale.Fit
        )

        Spacer(
            modifier = Modifier
                .height(
                    12.dp
                )
        )

        Text(
            text = "Bienvenido a",
            color = Color.White,
            fontSize = 19.sp,
            fontWeight = FontWeight.Medium
        )

        Spacer(
            modifier = Modifier
                .height(
                    4.dp
                )
        )

        // Two Text nodes in a Row let the second word take the accent colour while sharing size
        // and weight; the trailing space in the first string supplies the gap.
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "PellaTec ",
                color = Color.White,
                fontSize = 36.sp,
                fontWeight = FontWeight.SemiBold
            )

            Text(
                text = "VPN",
                color = TvAccent,
                fontSize = 36.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        Spacer(
            modifier = Modifier
                .height(
                    22.dp
                )
        )

        // The explicit newline fixes the break point instead of leaving it to the column width.
        Text(
            text = "Navega de forma segura, privada\n" +
                    "y sin límites en cualquier lugar.",
            color = TvTextSecondary,
            fontSize = 17.sp,
            lineHeight = 24.sp
        )
    }
}

/**
 * Heading plus the two buttons. The up/down requesters are crossed so each button points at the
 * other.
 */
@Composable
private fun TvStartActions(
    loginRequester: FocusRequester,
    createRequester: FocusRequester,
    onLoginClick: () -> Unit,
    onCreateClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Comenzar",
            modifier = Modifier
                .fillMaxWidth(),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Start
        )

        Spacer(
            modifier = Modifier
                .height(
                    12.dp
                )
        )

        // Up and down both point to the create button, so either D-pad direction from login moves
        // to create, and the same holds in reverse below.
        TvActionButton(
            text = "Iniciar Sesión",
            onClick = onLoginClick,
            requester = loginRequester,
            upRequester = createRequester,
            downRequester = createRequester,
            isPrimary = true
        )

        Spacer(
            modifier = Modifier
                .height(
                    18.dp
                )
        )

        TvActionButton(
            text = "Crear Cuenta",
            onClick = onCreateClick,
            requester = createRequester,
            upRequester = loginRequester,
            downRequester = loginRequester
        )
    }
}

/**
 * One focusable TV button whose look follows its own focus flag. The caller's requester attaches
 * this button, and upRequester/downRequester decide where D-pad up/down goes.
 */
@Composable
private fun TvActionButton(
    text: String,
    onClick: () -> Unit,
    requester: FocusRequester,
    upRequester: FocusRequester,
    downRequester: FocusRequester,
    modifier: Modifier = Modifier,
    isPrimary: Boolean = false
) {
    // Local mirror of the focus state, updated by onFocusChanged, so the styling below recomposes
    // when focus moves.
    var focused by remember {
        mutableStateOf(
            false
        )
    }

    // Animated 1.00 to 1.02 on focus: a 62dp-high button grows by about 1.24dp. Scale applies at
    // draw time, so the neighbouring spacers do not shift.
    val buttonScale by animateFloatAsState(
        targetValue = if (
            focused
        ) {
            1.02f
        } else {
            1.00f
        },
        label = "tv_button_scale"
    )

    val shape = RoundedCornerShape(
        18.dp
    )

    // Branch order matters: focused && isPrimary is tested first, so a focused primary gets
    // TvAccent rather than the generic focused grey. An unfocused primary gets a slightly
    // different red, and an unfocused secondary gets TvCard.
    val background = when {
        focused && isPrimary -> {
            TvAccent
        }

        focused -> {
            Color(
                0xFF1A1F29
            )
        }

        isPrimary -> {
            Color(
                0xFFE83A22
            )
        }

        else -> {
            TvCard
        }
    }

    // White outline marks the focused button; unfocused buttons keep a dim grey edge.
    val borderColor = if (
        focused
    ) {
        Color.White
    } else {
        Color(
            0xFF313744
        )
    }

    // Remembered on the two requesters so recompositions caused by focus changes reuse the same
    // lambda. A new lambda is built only if a requester changes.
    val focusPropertiesBlock = remember(
        upRequester,
        downRequester
    ) {
        { props: FocusProperties ->
            props.up = upRequester

            props.down = downRequester
        }
    }

    // Keyed on onClick, so a new callback from the caller yields a new handler instead of the old
    // captured one.
    val keyHandler = remember(
        onClick
    ) {
        { keyEvent: KeyEvent ->

            val action = keyEvent.nativeKeyEvent.action
            // Only the key-up event (ACTION_UP) triggers onClick, so one press fires once.
            // Returning true consumes it in the preview pass, before clickable further down the
            // chain sees it. Key-down returns false and passes through.
            val code = keyEvent.nativeKeyEvent.keyCode

            // Key up of DPAD_CENTER, ENTER or NUMPAD_ENTER
            if (action == AndroidKeyEvent.ACTION_UP &&
                (
                        code == AndroidKeyEvent.KEYCODE_DPAD_CENTER ||
                                code == AndroidKeyEvent.KEYCODE_ENTER ||
                                code == AndroidKeyEvent.KEYCODE_NUMPAD_ENTER
                        )
            ) {
                // Runs the same callback that clickable uses, so a D-pad press and a click both
                // reach the same action.
                onClick()

                true
            } else {
                false
            }
        }
    }

    // Border width doubles from 1dp to 2dp on focus, together with the white colour above.
    val stroke = BorderStroke(
        width = if (
            focused
        ) {
            2.dp
        } else {
            1.dp
        },
        color = borderColor
    )

    // focusRequester and focusProperties come before the focus target added further down the
    // chain, so the requester and the up/down overrides apply to this button's focus node.
    // onFocusChanged reads that node's state into focused.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(
                62.dp
            )
            .scale(
                buttonScale
            )
            .focusRequester(
                requester
            )
            .focusProperties(
                focusPropertiesBlock
            )
            .onFocusChanged {
                focused = it.isFocused
            }
            .border(
                border = stroke,
                shape = shape
            )
            .background(
                color = background,
                shape = shape
            )
            .onPreviewKeyEvent(
                keyHandler
            )
            .clickable(
                onClick = onClick
            )
            .focusable(),
        contentAlignment = Alignment.Center
    ) {
        // Bold on focus, SemiBold otherwise, adding a third focus cue beside colour and scale.
        Text(
            text = text,
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = if (
                focused
            ) {
                FontWeight.Bold
            } else {
                FontWeight.SemiBold
            }
        )
    }
}
