package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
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

private val SupportSheetText = Color(0xFFF5F6F8)
private val SupportSheetMuted = Color(0xFF8F949E)
private val SupportSheetAccent = Color(0xFFFF4325)

private val SupportSheetSoft = Color(0xFF1A1F29)

/**
 * Second screen of the support flow. Every label is looked up with connectingText(s, key), so a
 * new text needs a key there.
 */
@Composable
private fun ConnectingSolutionsStep(
    s: String,
    onBack: () -> Unit,
    onContact: () -> Unit,
    onCancel: () -> Unit
) {
    // Height is capped at 760dp and the rest scrolls. The nav-bar inset comes before
    // verticalScroll, so it stays outside the scrolled area. The side and bottom padding come
    // after it, so they scroll with the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 24.dp)
    ) {
        // 2/3 goes with the "step2" label below, so change both together.
        SupportProgress(2f / 3f)
        Spacer(Modifier.height(10.dp))
        Text(connectingText(s, "step2"), color = SupportSheetAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(14.dp))
        // The 42dp circle is the whole back target, not just the 23dp icon. Its "back" text is the
        // icon's content description.
        Box(
            modifier = Modifier.size(42.dp).background(SupportSheetSoft, CircleShape).clickable(onClick = onBack),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Outlined.ArrowBack, connectingText(s, "back"), modifier = Modifier.size(23.dp), tint = SupportSheetText) }
        Spacer(Modifier.height(18.dp))
        Text(connectingText(s, "quick"), color = SupportSheetText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(connectingText(s, "quick_desc"), color = SupportSheetMuted, fontSize = 15.sp, lineHeight = 21.sp)
        Spacer(Modifier.height(16.dp))
        SupportTipRow(connectingText(s, "tip_server"))
        // Dividers sit only between tips, never after the last one.
        SupportProblemDivider()
        SupportTipRow(connectingText(s, "tip_protocol"))
        SupportProblemDivider()
        SupportTipRow(connectingText(s, "tip_network"))
        Spacer(Modifier.height(22.dp))
        // Only this line is centered; everything else keeps the Column's start alignment.
        Text(connectingText(s, "not_work"), modifier = Modifier.align(Alignment.CenterHorizontally), color = SupportSheetMuted, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(10.dp))
        Button(
            onClick = onContact,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SupportSheetAccent, contentColor = Color.White)
        ) { Text(connectingText(s, "contact"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
        Spacer(Modifier.height(8.dp))
        TextButton(
            onClick = onCancel,
            modifier = Modifier.fillMaxWidth()
        ) { Text(connectingText(s, "cancel"), color = SupportSheetMuted, fontSize = 15.sp, fontWeight = FontWeight.Medium) }
    }
}
