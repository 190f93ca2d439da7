package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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

private val SupportSheetText = Color(0xFFF5F6F8)
internal val SupportSheetMuted = Color(0xFF8F949E)
private val SupportSheetAccent = Color(0xFFFF4325)
private val SupportSheetSoft = Color(0xFF1A1F29)

/**
 * Payment help step: lists quick fixes, then offers contact or cancel. All visible strings come
 * from appText keyed by s.
 */
@Composable
private fun PaymentSolutionsStep(
    s: String,
    onBack: () -> Unit,
    onOpenSupport: () -> Unit,
    onClose: () -> Unit,
) {
    // The height cap must come before verticalScroll. A scroller measured with an unbounded max
    // height throws, and the cap lets the content scroll within 760dp. Padding placed after the
    // scroll sits inside the scrolled content, so the bottom 24dp scrolls into view with the
    // buttons.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 0.6666667f is 2/3, matching the "support_step_2" label below, so this step fills two
        // thirds of the bar.
        SupportProgress(0.6666667f)
        Spacer(Modifier.height(10.dp))

        Text(
            appText(s, "support_step_2"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )

        Spacer(Modifier.height(14.dp))

        // Back returns to the previous step through onBack, while Cancel dismisses through
        // onClose.
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Outlined.ArrowBack,
                contentDescription = appText(s, "back"),
                modifier = Modifier.size(23.dp),
                tint = SupportSheetText,
            )
        }

        Spacer(Modifier.height(18.dp))

        Text(
            appText(s, "quick_solutions"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )

        Spacer(Modifier.height(6.dp))

        Text(
            appText(s, "quick_solutions_desc"),
            color = SupportSheetMuted,
            fontSize = 15.sp,
            lineHeight = 21.sp,
        )

        Spacer(Modifier.height(16.dp))

        // Dividers go only between tips, none after the last.
        SupportTipRow(text = appText(s, "payment_tip_1"))
        SupportProblemDivider()
        SupportTipRow(text = appText(s, "payment_tip_2"))
        SupportProblemDivider()
        SupportTipRow(text = appText(s, "payment_tip_3"))

        Spacer(Modifier.height(22.dp))

        // Centers this line alone and overrides the Column's Start alignment.
        Text(
            appText(s, "did_not_work"),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = SupportSheetMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )

        Spacer(Modifier.height(10.dp))

        // The filled accent button is the main action, and Cancel below is a muted text button.
        Button(
            onClick = onOpenSupport,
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
                appText(s, "contact_us"),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        Spacer(Modifier.height(8.dp))

        TextButton(
            onClick = onClose,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                appText(s, "cancel"),
                color = SupportSheetMuted,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
