package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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

/**
 * Palette shared by the support sheet composables in this file.
 */
private val SupportSheetText = Color(0xFFF5F6F8)
private val SupportSheetMuted = Color(0xFF8F949E)
private val SupportSheetAccent = Color(0xFFFF4325)
private val SupportSheetSoft = Color(0xFF1A1F29)

// Streaming solutions step of the support sheet: a scrollable column with a back button,
// the quick-fix texts, tip rows with dividers, and the contact and cancel buttons.
@Composable
private fun StreamingSolutionsStep(language: String, onBack: () -> Unit, onContact: () -> Unit, onCancel: () -> Unit) {
    // Order matters: heightIn caps the sheet at 760dp, and navigationBarsPadding sits outside the
    // scroll so the inset stays fixed. Padding comes after verticalScroll, so the side and bottom
    // padding scroll with the content.
    Column(Modifier.fillMaxWidth().heightIn(max = 760.dp).navigationBarsPadding().verticalScroll(rememberScrollState()).padding(start = 22.dp, end = 22.dp, bottom = 24.dp)) {
        // 2f / 3f (about 0.67) marks the second of three steps and should stay in step with the
        // "step2" label below.
        SupportProgress(2f / 3f)
        Spacer(Modifier.height(10.dp))
        Text(streamingText(language, "step2"), color = SupportSheetAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(14.dp))
        // The click handler covers the whole 42dp box, not just the drawn circle.
        Box(Modifier.size(42.dp).background(SupportSheetSoft, CircleShape).clickable(onClick = onBack), contentAlignment = Alignment.Center) {
            Icon(Icons.Outlined.ArrowBack, contentDescription = streamingText(language, "back"), modifier = Modifier.size(23.dp), tint = SupportSheetText)
        }
        Spacer(Modifier.height(18.dp))
        Text(streamingText(language, "quick"), color = SupportSheetText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(streamingText(language, "quick_desc"), color = SupportSheetMuted, fontSize = 15.sp, lineHeight = 21.sp)
        Spacer(Modifier.height(16.dp))
        // Four tips take three dividers, one between each pair and none at either end.
        SupportTipRow(streamingText(language, "tip_server")); SupportProblemDivider(); SupportTipRow(streamingText(language, "tip_restart")); SupportProblemDivider(); SupportTipRow(streamingText(language, "tip_dns")); SupportProblemDivider(); SupportTipRow(streamingText(language, "tip_region"))
        Spacer(Modifier.height(22.dp))
        // Only this text is centred; the other children keep the column's start alignment.
        Text(streamingText(language, "not_work"), modifier = Modifier.align(Alignment.CenterHorizontally), color = SupportSheetMuted, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(10.dp))
        Button(onClick = onContact, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(containerColor = SupportSheetAccent, contentColor = Color.White)) {
            Text(streamingText(language, "contact"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(8.dp))
        TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
            Text(streamingText(language, "cancel"), color = SupportSheetMuted, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        }
    }
}
