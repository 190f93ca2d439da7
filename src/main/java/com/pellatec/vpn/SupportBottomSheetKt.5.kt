package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val SupportSheetText = Color(0xFFF5F6F8)

private val SupportSheetMuted = Color(0xFF8F949E)

private val SupportSheetAccent = Color(0xFFFF4325)

private val SupportSheetSoft = Color(0xFF1A1F29)

/**
 * Second support step. It shows the speed tip, then lets the user go back, escalate through
 * onContactUs, or dismiss through onCancel.
 */
@Composable
private fun SpeedSolutionsStep(
    language: String,
    onBack: () -> Unit,
    onContactUs: () -> Unit,
    onCancel: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, top = 0.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 1f / 1.5f gives about 0.667, so the bar shows this step two thirds of the way along.
        SupportProgress(progress = 1f / 1.5f)
        Spacer(Modifier.height(10.dp))
        Text(
            appText(language, "support_step_2"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(Modifier.height(14.dp))
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Outlined.ArrowBack,
                contentDescription = appText(language, "back"),
                tint = SupportSheetText,
                modifier = Modifier.size(23.dp)
            )
        }

        Spacer(Modifier.height(18.dp))
        Text(
            appText(language, "quick_solutions"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(6.dp))
        Text(
            appText(language, "quick_solutions_desc"),
            color = SupportSheetMuted,
            fontSize = 15.sp,
            lineHeight = 21.sp
        )

        Spacer(Modifier.height(16.dp))
        SupportTipRow(appText(language, "speed_tip_only"))

        Spacer(Modifier.height(22.dp))
        Text(
            appText(language, "did_not_work"),
            modifier = Modifier
                .align(Alignment.CenterHorizontally),
            color = SupportSheetMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(Modifier.height(10.dp))
        Button(
            onClick = onContactUs,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White
            )
        ) {
            Text(appText(language, "contact_us"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }

        Spacer(Modifier.height(8.dp))
        TextButton(
            onClick = onCancel,
            modifier = Modifier
                .fillMaxWidth()
        ) {
            Text(appText(language, "cancel"), color = SupportSheetMuted, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        }
    }
}
