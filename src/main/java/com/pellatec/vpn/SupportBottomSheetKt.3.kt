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
import androidx.compose.material3.ButtonDefaults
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

/**
 * These colors are private to this file, so changing them affects only the support sheet here.
 */
private val SupportSheetText = Color(0xFFF5F6F8)
private val SupportSheetMuted = Color(0xFF8F949E)
private val SupportSheetAccent = Color(0xFFFF4325)
private val SupportSheetSoft = Color(0xFF1A1F29)

// Second step of the "unstable connection" flow: quick tips, then contact or cancel.
@Composable
private fun UnstableSolutionsStep(
    s: String,
    onBack: () -> Unit,
    onContact: () -> Unit,
    onCancel: () -> Unit,
) {
    // The nav-bar inset is applied outside the scroll, so it stays fixed while the content
    // scrolls. The inner padding scrolls with the content. Content taller than 760 dp scrolls
    // rather than growing the sheet.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, top = 0.dp, end = 22.dp, bottom = 24.dp),
        Arrangement.Top,
        Alignment.Start,
    ) {
        // 0.6666667 is 2/3, so the progress bar shows two thirds done on this second step.
        SupportProgress(0.6666667f)
        Spacer(Modifier.height(10.dp))
        Text(
            unstableText(s, "step2"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )

        Spacer(Modifier.height(14.dp))
        // The click handler sits on the whole 42 dp circle, so the full circle is the tap target,
        // not just the icon.
        Box(
            Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable { onBack() },
            contentAlignment = Alignment.Center,
        ) {
            // The localized "back" text serves as the content description for accessibility.
            Icon(
                Icons.Outlined.ArrowBack,
                unstableText(s, "back"),
                Modifier.size(23.dp),
                tint = SupportSheetText,
            )
        }

        Spacer(Modifier.height(18.dp))
        Text(
            unstableText(s, "quick"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            unstableText(s, "quick_desc"),
            color = SupportSheetMuted,
            fontSize = 15.sp,
            lineHeight = 21.sp,
        )

        // Dividers go only between tips, so none follows the last one.
        Spacer(Modifier.height(16.dp))
        SupportTipRow(unstableText(s, "tip_server"))
        SupportProblemDivider()
        SupportTipRow(unstableText(s, "tip_protocol"))
        SupportProblemDivider()
        SupportTipRow(unstableText(s, "tip_network"))
        SupportProblemDivider()
        SupportTipRow(unstableText(s, "tip_battery"))

        Spacer(Modifier.height(22.dp))
        // This overrides the column's start alignment for this one line only.
        Text(
            unstableText(s, "not_work"),
            color = SupportSheetMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        Spacer(Modifier.height(10.dp))
        Button(
            onClick = { onContact() },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White,
            ),
        ) {
            Text(
                unstableText(s, "contact"),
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
                unstableText(s, "cancel"),
                color = SupportSheetMuted,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
