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
internal val SupportSheetMuted = Color(0xFF8F949E)
private val SupportSheetAccent = Color(0xFFFF4325)
private val SupportSheetSoft = Color(0xFF1A1F29)

// Second support step: quick tips, then the contact and cancel actions.
@Composable
private fun AppSolutionsStep(
    language: String,
    onBack: () -> Unit,
    onContact: () -> Unit,
    onCancel: () -> Unit,
) {
    // heightIn must come before verticalScroll, because the scroll hands its content unbounded
    // height; this caps the visible sheet at 760dp so taller content scrolls. The navigation-bar
    // inset sits outside the scroll, while the padding is inside it and scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, top = 0.dp, end = 22.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // 0.6666667f is 2/3 rounded to Float.
        SupportProgress(0.6666667f)
        Spacer(Modifier.height(10.dp))
        Text(
            text = appUsageText(language, "step2"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(14.dp))
        // The whole 42dp circle is the tap target for going back.
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Outlined.ArrowBack,
                contentDescription = appUsageText(language, "back"),
                modifier = Modifier.size(23.dp),
                tint = SupportSheetText,
            )
        }
        Spacer(Modifier.height(18.dp))
        Text(
            text = appUsageText(language, "quick"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = appUsageText(language, "quick_desc"),
            color = SupportSheetMuted,
            fontSize = 15.sp,
            lineHeight = 21.sp,
        )
        Spacer(Modifier.height(16.dp))
        // Dividers go only between tips, so none follows the last one.
        SupportTipRow(appUsageText(language, "tip_logout"))
        SupportProblemDivider()
        SupportTipRow(appUsageText(language, "tip_restart"))
        SupportProblemDivider()
        SupportTipRow(appUsageText(language, "tip_update"))
        Spacer(Modifier.height(22.dp))
        // Only this text is centered; the Column's other children stay start-aligned.
        Text(
            text = appUsageText(language, "not_work"),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = SupportSheetMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(Modifier.height(10.dp))
        // Only the contact action gets the filled accent style; cancel below stays a muted text
        // button.
        Button(
            onClick = onContact,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White,
            ),
        ) {
            Text(
                text = appUsageText(language, "contact"),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(Modifier.height(8.dp))
        TextButton(
            onClick = onCancel,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = appUsageText(language, "cancel"),
                color = SupportSheetMuted,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
