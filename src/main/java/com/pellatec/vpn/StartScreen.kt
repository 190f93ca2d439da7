/*
 * Draws the app's entry screen with Jetpack Compose: a logo, a welcome title, a tagline, two
 * full-width actions and a terms note over a dark, gradient-shaded backdrop. StartScreen holds no
 * state of its own. It only forwards taps to the two callbacks it receives, so the caller decides
 * where each action leads. StartLogo and StartBackgroundDecoration are private drawing helpers,
 * and the StartScreen colour constants give all of them one shared palette.
 */
package com.pellatec.vpn

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * These private colours are shared by all three composables, so changing one restyles every place
 * that uses it.
 */
private val StartBackground = Color(0xFF080A0E)
private val StartCard = Color(0xFF101217)
private val StartBorder = Color(0xFF34363B)
private val StartText = Color(0xFFF4F4F5)
private val StartMuted = Color(0xFF94959A)
private val StartAccent = Color(0xFFFF321D)

@Composable
fun StartScreen(
    onContinueClick: () -> Unit,
    onGuestClick: () -> Unit,
) {
    // A Box stacks its children in the order they are declared, so the decoration is painted first
    // and the Column sits on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(StartBackground),
    ) {
        // This fills the whole Box but leaves out the status-bar and navigation-bar insets, so the
        // gradients reach the screen edges while the content below is padded away from them.
        StartBackgroundDecoration()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(start = 30.dp, top = 28.dp, end = 30.dp, bottom = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The three weighted spacers split the leftover height in proportion to their weights,
            // which add up to 1.85. The top and bottom gaps each get 0.55/1.85, about 30%, and the
            // middle gap gets 0.75/1.85, about 41%. The fixed spacers are not part of this split.
            Spacer(modifier = Modifier.weight(0.55f))

            StartLogo()

            Spacer(modifier = Modifier.size(36.dp))

            Text(
                text = "Bienvenido a",
                color = StartText,
                fontSize = 34.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
            )
            // The annotated string gives each part of one centred line its own colour, so both
            // parts share a single font size and stay together when the line wraps.
            Text(
                text = buildAnnotatedString {
                    withStyle(SpanStyle(color = StartText)) { append("PellaTec ") }
                    withStyle(SpanStyle(color = StartAccent)) { append("VPN") }
                },
                fontSize = 38.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.size(20.dp))

            Text(
                text = "Navega de forma segura, privada\ny sin límites en cualquier lugar.",
                color = StartMuted,
                fontSize = 17.sp,
                lineHeight = 24.sp,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.weight(0.75f))

            // The size modifier comes after fillMaxWidth, and size is held inside the constraints
            // it receives. That makes the 1.dp width fall back to the full available width, so
            // only the 56.dp height takes effect.
            Button(
                onClick = onContinueClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .size(width = 1.dp, height = 56.dp),
                shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = StartAccent,
                    contentColor = Color.White,
                ),
            ) {
                // The text fills the button's content width and is aligned to the end, which
                // pushes the single glyph to the trailing edge instead of the centre.
                Text(
                    text = "›",
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.End,
                )
            }

            Spacer(modifier = Modifier.size(14.dp))

            // This is built by hand from a Box rather than a Button. The same width rule as above
            // applies here, so this action matches the button above it in width and height.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .size(width = 1.dp, height = 56.dp)
                    .background(
                        color = StartCard.copy(alpha = 0.82f),
                        shape = RoundedCornerShape(28.dp),
                    )
                    .border(
                        width = 1.dp,
                        color = StartBorder,
                        shape = RoundedCornerShape(28.dp),
                    )
                    .clickable(onClick = onGuestClick),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "Entrar como invitado",
                    color = StartText,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                )
            }

            Spacer(modifier = Modifier.weight(0.55f))

            Text(
                text = buildAnnotatedString {
                    withStyle(SpanStyle(color = StartMuted)) {
                        append("Al continuar, aceptas nuestros\n")
                    }
                    withStyle(SpanStyle(color = StartAccent)) {
                        append("Términos y Privacidad")
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                fontSize = 14.sp,
                lineHeight = 21.sp,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.size(4.dp))
        }
    }
}

/**
 * The logo's glow sits behind the image inside a 150×164 dp frame.
 */
@Composable
private fun StartLogo() {
    Box(
        modifier = Modifier
            .size(width = 150.dp, height = 164.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The requested 170.dp is held to the parent's bounds, and the radial gradient fades from
        // the tinted accent at the centre to transparent at the edge.
        Box(
            modifier = Modifier
                .size(170.dp)
                .background(
                    brush = Brush.radialGradient(
                        listOf(
                            StartAccent.copy(alpha = 0.20f),
                            Color.Transparent,
                        ),
                    ),
                    shape = RoundedCornerShape(85.dp),
                ),
        )

        Image(
            painter = painterResource(R.drawable.ic_vpn_logo),
            contentDescription = "PellaTec VPN",
            contentScale = ContentScale.Fit,
            modifier = Modifier.size(width = 132.dp, height = 146.dp),
        )
    }
}

/**
 * This Box draws two layers and has no content or input handling.
 */
@Composable
private fun StartBackgroundDecoration() {
    // Chained background modifiers draw in order, so the vertical gradient is painted over the
    // radial one. The radial radius of 1200f is given in pixels, which means how far the glow
    // reaches depends on screen density.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF1B1C20).copy(alpha = 0.42f),
                        Color.Transparent,
                    ),
                    radius = 1200f,
                ),
            )
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Black.copy(alpha = 0.05f),
                        Color.Transparent,
                        Color.Black.copy(alpha = 0.32f),
                    ),
                ),
            ),
    )
}
