/*
 * Shows a full-screen dark panel where the user can start an analysis of the installed apps or
 * switch the feature off, with an animated network graphic above the buttons. Tapping the primary
 * button while inactive sets isAnalyzing, and a LaunchedEffect keyed on that flag reacts to it.
 * The effect walks a copy of the app list through VeiCellsEngine.analyzeApp one app at a time and
 * updates the count and progress state after each app. It then passes a VeiCellsAnalysisResult to
 * onVeiCellsActivated and clears the flag. While the flag is set, a progress panel replaces the
 * primary button and the back button ignores taps. The caller owns the activation state and
 * supplies it through isActivated.
 */
package com.pellatec.vpn

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.sin

/**
 * Palette shared by every composable in this file; the values are plain ARGB constants.
 */
private val VeiOsBlack   = Color(0xFF000000)
private val VeiOsWhite   = Color(0xFFF7F7F8)
private val VeiOsBlue    = Color(0xFF38A8FF)
private val VeiOsBlueSoft = Color(0xFF7CC8FF)
private val VeiOsLine    = Color(0xFF8FCBFF)

/**
 * The screen never changes isActivated itself, so the primary button's label only switches after
 * the caller recomposes it with a new value. A scan that runs to completion calls
 * onVeiCellsActivated once. If the screen leaves composition mid-scan, the effect is cancelled and
 * that callback never runs.
 */
@Composable
fun AdvancedOptionsScreen(
    installedApps: List<InstalledAppInfo>,
    isActivated: Boolean, // VeiOS está activo
    onBackClick: () -> Unit,
    onVeiCellsActivated: (VeiCellsAnalysisResult) -> Unit,
    onVeiOsDeactivated: () -> Unit,
    onWhatIsVeiOsClick: () -> Unit,
    onAnalyzingChange: (Boolean) -> Unit = {}
) {
    // Progreso del análisis (solo se muestra al pulsar ACTIVAR)
    var isAnalyzing by remember { mutableStateOf(false) }
    // Fraction from 0 to 1, computed as scannedCount divided by the size of the copied list.
    var scanProgress by remember { mutableFloatStateOf(0f) }
    var scannedCount by remember { mutableIntStateOf(0) }
    // The total is kept as separate state so the panel can show the size of the list being scanned
    // rather than the live list size.
    var scanTotal    by remember { mutableIntStateOf(installedApps.size) }

    // remember runs its initializer once, so this keeps the idle total in step when the list size
    // changes. During a scan the total stays that of the copied list; it catches up when the scan
    // ends.
    LaunchedEffect(installedApps.size, isAnalyzing) { if (!isAnalyzing) scanTotal = installedApps.size }

    // ── Análisis de apps (se ejecuta al activar) ─────────────────────────────
    LaunchedEffect(isAnalyzing) {
        // The effect also runs on first composition with isAnalyzing false, so the caller is told
        // false once before any scan starts. It is told again each time the flag changes.
        onAnalyzingChange(isAnalyzing)
        if (isAnalyzing) {
            // Snapshot of the list, so that a new installedApps passed in during the scan changes
            // neither the iteration nor the denominator.
            val apps = installedApps.toList()
            scanTotal = apps.size
            scannedCount = 0
            scanProgress = 0f
            // With no apps the loop below would never run. Instead the panel stays up for 350 ms
            // and an empty result is reported.
            if (apps.isEmpty()) {
                delay(350)
                onVeiCellsActivated(VeiCellsAnalysisResult(emptyList()))
                isAnalyzing = false
                // Ends this run of the effect; clearing the flag above has already scheduled a new
                // run.
                return@LaunchedEffect
            }
            // Results keep the order of apps. Each counter update runs after that app's analysis
            // returns. For example, with 4 apps, the second app sets scannedCount to 2 and
            // scanProgress to 0.5.
            val results = apps.mapIndexedTo(ArrayList()) { i, app ->
                VeiCellsEngine.analyzeApp(app).also {
                    scannedCount = i + 1
                    scanProgress = scannedCount.toFloat() / apps.size
                    // The pause lets a frame show each new count and makes every app a
                    // cancellation point. 100 apps therefore take at least 2.8 s.
                    delay(28)
                }
            }
            onVeiCellsActivated(VeiCellsAnalysisResult(results))
            // Clearing the flag restarts both effects: the first resyncs scanTotal with the live
            // list, and this one reports false and does nothing else.
            isAnalyzing = false
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(VeiOsBlack)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 34.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // ── Header (solo botón atrás) ─────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Circular 46 dp tap target around the icon; enabled is false for the whole scan.
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .clip(CircleShape)
                        .clickable(onClick = onBackClick, enabled = !isAnalyzing),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Rounded.ArrowBack, "Volver", tint = VeiOsWhite, modifier = Modifier.size(28.dp))
                }
            }

            Spacer(Modifier.height(10.dp))

            // ── Título ────────────────────────────────────────────────
            Text(
                "VeiOS Network Engine",
                color       = VeiOsWhite,
                fontSize    = 27.sp,
                fontWeight  = FontWeight.SemiBold,
                textAlign   = TextAlign.Center,
                lineHeight  = 31.sp
            )

            Spacer(Modifier.height(30.dp))

            // ── Núcleo VeiOS ──────────────────────────────────────────
            VeiOsCore(Modifier.size(282.dp))

            // Takes all leftover height, which pushes the panel and buttons to the bottom of the
            // column.
            Spacer(Modifier.weight(1f))

            // ── Panel de progreso del análisis ────────────────────────
            if (isAnalyzing) {
                VeiCellsAnalysisPanel(
                    progress     = scanProgress,
                    scannedCount = scannedCount,
                    total        = scanTotal
                )
            } else {
                // When the feature is active, tapping deactivates it at once with no scan.
                // Otherwise the tap only sets the flag, and the LaunchedEffect above does the
                // work.
                VeiOsPrimaryButton(
                    text    = if (isActivated) "Desactivar VeiOS" else "Activar App Intelligence Engine",
                    onClick = {
                        if (isActivated) {
                            onVeiOsDeactivated()
                        } else {
                            isAnalyzing = true
                        }
                    }
                )
            }

            Spacer(Modifier.height(12.dp))

            VeiOsSecondaryButton("Qué es VeiOS", onWhatIsVeiOsClick)

            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Panel de progreso del análisis de VeiCells.
 * Muestra qué fracción de las apps instaladas ya han sido analizadas.
 */
@Composable
private fun VeiCellsAnalysisPanel(
    progress: Float,
    scannedCount: Int,
    total: Int
) {
    // Truncates rather than rounds, then clamps. For example, a progress of 0.657 gives 65.
    val pct = (progress * 100).toInt().coerceIn(0, 100)
    Column(
        modifier = Modifier
            .fillMaxWidth(0.94f)
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFF0B1016))
            .border(1.dp, VeiOsBlue.copy(alpha = 0.34f), RoundedCornerShape(18.dp))
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // Título
        Text(
            "App Intelligence Engine",
            color       = VeiOsWhite,
            fontSize    = 15.5.sp,
            fontWeight  = FontWeight.SemiBold
        )
        Spacer(Modifier.height(3.dp))
        // Stage text is chosen from pct in bands 0–29, 30–64, 65–89 and 90–100. For example, 3 of
        // 10 apps gives 30%, which shows the second message.
        Text(
            when {
                pct < 30 -> "Detectando y leyendo aplicaciones…"
                pct < 65 -> "Clasificando servicios y tráfico…"
                pct < 90 -> "Asignando políticas de VeiCells…"
                else     -> "Finalizando VeiOS…"
            },
            color    = Color(0xFF9CA3AD),
            fontSize = 12.5.sp
        )
        Spacer(Modifier.height(12.dp))

        // Barra de progreso
        LinearProgressIndicator(
            progress     = { progress },
            modifier     = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape),
            color        = VeiOsBlue,
            trackColor   = Color(0xFF1B222C)
        )
        Spacer(Modifier.height(7.dp))
        Row(
            modifier            = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment    = Alignment.Top
        ) {
            // scannedCount counts finished apps, so it reads "0 de N" before the first
            // one completes.
            Text(
                "$scannedCount de $total apps",
                color    = Color(0xFF777F8B),
                fontSize = 11.5.sp
            )
            Text(
                "$pct%",
                color      = VeiOsBlueSoft,
                fontSize   = 12.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * One infinite transition drives two values: rotation climbs from 0 to 360 over 12 s and then
 * restarts, and pulse swings between 0.92 and 1.08 over 1.8 s each way. Both are read inside the
 * Canvas draw block, so each animation frame triggers a redraw. Radii, stroke widths and dot sizes
 * on the Canvas are in pixels, not dp.
 */
@Composable
private fun VeiOsCore(modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "veios-core")
    val rotation = transition.animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(12000), RepeatMode.Restart),
        label = "rotation"
    )
    val pulse = transition.animateFloat(
        initialValue = 0.92f, targetValue = 1.08f,
        animationSpec = infiniteRepeatable(tween(1800), RepeatMode.Reverse),
        label = "pulse"
    )
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val center = Offset(size.width / 2f, size.height / 2f)
            // side is the box's shorter side, so the 0.33–0.48 factors below are fractions of
            // the box width. For example, 0.46 reaches 92% of a square box.
            val side = size.minDimension
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(VeiOsBlue.copy(alpha = 0.12f), Color.Transparent),
                    center = center, radius = side * 0.48f
                ),
                radius = side * 0.48f, center = center
            )
            val ringRadii = floatArrayOf(side * 0.34f, side * 0.40f, side * 0.46f)
            ringRadii.forEachIndexed { i, r ->
                drawCircle(
                    color   = VeiOsBlue.copy(alpha = 0.12f + i * 0.03f),
                    radius  = r, center = center,
                    style   = Stroke(width = 1.2f)
                )
            }
            // Nodos alternos giran en sentidos opuestos
            val nodeCount = 28
            // Nodes are evenly spaced about 12.86° apart. Even indices turn forward with rotation,
            // and odd indices turn backward at 0.65 of that speed. For example, node 1 at rotation
            // 100 sits at 12.86 − 65 = −52.14°. index % 3 spreads the nodes over three radii.
            val nodes = (0 until nodeCount).map { index ->
                val angle  = Math.toRadians((index * (360f / nodeCount) +
                        rotation.value * (if (index % 2 == 0) 1f else -0.65f)).toDouble())
                val r = when (index % 3) {
                    0 -> side * 0.33f
                    1 -> side * 0.41f
                    else -> side * 0.46f
                }
                Offset(center.x + cos(angle).toFloat() * r, center.y + sin(angle).toFloat() * r)
            }
            // Each node is joined to the node three places later, wrapping at 28. The offset is
            // odd, so every line links a forward-turning node to a backward-turning one, and its
            // length keeps changing. Most links stay on one radius, but the wrap from 25, 26 and
            // 27 to 0, 1 and 2 crosses radii.
            nodes.forEachIndexed { i, node ->
                val next = nodes[(i + 3) % nodes.size]
                drawLine(color = VeiOsLine.copy(alpha = 0.18f), start = node, end = next, strokeWidth = 1f, cap = StrokeCap.Round)
            }
            // Indices 0, 5, 10, 15, 20 and 25 are drawn larger in the soft blue and scale with
            // pulse. The other nodes keep a fixed 2.2 px radius.
            nodes.forEachIndexed { i, node ->
                val active = i % 5 == 0
                drawCircle(
                    color  = if (active) VeiOsBlueSoft else VeiOsWhite,
                    radius = if (active) 3.6f * pulse.value else 2.2f,
                    center = node
                )
            }
            // The 118° arc sits at 0.43 of the side, between the second and third rings. It is
            // drawn last so it lies on top, and its start follows rotation.
            drawArc(
                color      = VeiOsBlue.copy(alpha = 0.92f),
                startAngle = rotation.value, sweepAngle = 118f, useCenter = false,
                topLeft    = Offset(center.x - side * 0.43f, center.y - side * 0.43f),
                size       = Size(side * 0.86f, side * 0.86f),
                style      = Stroke(width = 4.2f, cap = StrokeCap.Round)
            )
        }
        // The centre disc has a fixed 140 dp size and does not scale with the modifier passed in,
        // so it fills about half of the 282 dp core used above.
        Box(
            modifier = Modifier
                .size(140.dp)
                .shadow(elevation = 28.dp, shape = CircleShape, clip = false,
                        ambientColor = VeiOsBlue.copy(alpha = 0.30f),
                        spotColor = VeiOsBlue.copy(alpha = 0.35f))
                .clip(CircleShape)
                .background(brush = Brush.radialGradient(listOf(Color(0xFF11151D), Color(0xFF030407))))
                .border(1.2.dp, VeiOsBlueSoft.copy(alpha = 0.55f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text("VeiOS", color = VeiOsWhite, fontSize = 31.sp, letterSpacing = 1.2.sp, fontWeight = FontWeight.Light)
        }
    }
}

@Composable
private fun VeiOsPrimaryButton(text: String, onClick: () -> Unit) {
    // The shadow is drawn before the clip so it can spread outside the rounded shape. The clip
    // then bounds the background and the ripple.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.94f).height(58.dp)
            .shadow(elevation = 18.dp, shape = RoundedCornerShape(18.dp), clip = false,
                    ambientColor = Color.White.copy(alpha = 0.16f),
                    spotColor = Color.White.copy(alpha = 0.14f))
            .clip(RoundedCornerShape(18.dp))
            .background(VeiOsWhite)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = Color.Black, fontSize = 15.5.sp, fontWeight = FontWeight.SemiBold,
             textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 16.dp))
    }
}

@Composable
private fun VeiOsSecondaryButton(text: String, onClick: () -> Unit) {
    // Outlined variant with no fill, so the black screen shows through.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.94f).height(58.dp)
            .clip(RoundedCornerShape(18.dp))
            .border(1.25.dp, Color.White.copy(alpha = 0.92f), RoundedCornerShape(18.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = VeiOsWhite, fontSize = 15.5.sp, fontWeight = FontWeight.SemiBold)
    }
}
