package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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

@Composable
private fun WebsiteSolutionsStep(
    s: String,
    onBack: () -> Unit,
    onContact: () -> Unit,
    onCancel: () -> Unit
) {
    // Modifier order matters: heightIn caps the sheet before verticalScroll, so content taller
    // than 760dp scrolls instead of growing. The navigation bar inset sits outside the scroll, and
    // the inner padding scrolls with the content.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, top = 0.dp, end = 22.dp, bottom = 24.dp)
    ) {
        // Fills 2 of 3 segments (about 0.667), matching the "step2" label below.
        SupportProgress(2f / 3f)
        Spacer(Modifier.height(10.dp))
        Text(websiteText(s, "step2"), color = SupportSheetAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(14.dp))
        // Size comes before clickable, so the whole 42dp circle is the tap target for onBack.
        Box(
            Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable(onClick = onBack),
            Alignment.Center
        ) {
            Icon(Icons.Outlined.ArrowBack, websiteText(s, "back"), Modifier.size(23.dp), tint = SupportSheetText)
        }
        Spacer(Modifier.height(18.dp))
        Text(websiteText(s, "quick"), color = SupportSheetText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(websiteText(s, "quick_desc"), color = SupportSheetMuted, fontSize = 15.sp, lineHeight = 21.sp)
        Spacer(Modifier.height(16.dp))
        // Dividers sit only between the three tips, with none after the last.
        SupportTipRow(websiteText(s, "tip_dns"))
        SupportProblemDivider()
        SupportTipRow(websiteText(s, "tip_server"))
        SupportProblemDivider()
        SupportTipRow(websiteText(s, "tip_browser"))
        Spacer(Modifier.height(22.dp))
        // Only this line is centered; the rest of the column stays start-aligned.
        Text(
            websiteText(s, "not_work"),
            color = SupportSheetMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
        Spacer(Modifier.height(10.dp))
        // Accent is the container colour, and white is used for the label.
        Button(
            onClick = onContact,
            Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(SupportSheetAccent, Color.White)
        ) {
            Text(websiteText(s, "contact"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(8.dp))
        TextButton(onClick = onCancel, Modifier.fillMaxWidth()) {
            Text(websiteText(s, "cancel"), color = SupportSheetMuted, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        }
    }
}
