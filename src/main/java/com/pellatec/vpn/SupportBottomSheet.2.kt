package com.pellatec.vpn

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val SupportSheetText = Color(0xFFF5F6F8)
private val SupportSheetAccent = Color(0xFFFF4325)

/**
 * First support screen: lists problem kinds as tappable rows, with every label fetched for lang.
 */
@Composable
private fun SupportProblemList(
    lang: String,
    onDismiss: () -> Unit,
    onProblemSelected: (SupportProblem) -> Unit
) {
    // heightIn caps the sheet at 760dp, so a longer list scrolls instead of growing the sheet.
    // Padding placed after verticalScroll sits inside the scrolled content, so the 24dp bottom gap
    // scrolls into view with the last row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The fraction 1f / 3f shows this list as one third of the support flow's progress.
        SupportProgress(1f / 3f)
        Spacer(Modifier.height(12.dp))

        Text(
            text = appText(lang, "support_step"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(Modifier.height(7.dp))

        Text(
            text = appText(lang, "report_problem"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(18.dp))

        Text(
            text = appText(lang, "what_problem"),
            color = SupportSheetText,
            fontSize = 19.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(Modifier.height(10.dp))

        // Each row reports one fixed SupportProblem value. A divider goes between rows, so none
        // follows the last.
        SupportProblemRow(appText(lang, "support_payment")) { onProblemSelected(SupportProblem.PAYMENT) }
        SupportProblemDivider()
        SupportProblemRow(appText(lang, "support_speed")) { onProblemSelected(SupportProblem.SPEED) }
        SupportProblemDivider()
        SupportProblemRow(appText(lang, "support_connecting")) { onProblemSelected(SupportProblem.CONNECTING) }
        SupportProblemDivider()
        SupportProblemRow(appText(lang, "support_unstable")) { onProblemSelected(SupportProblem.UNSTABLE) }
        SupportProblemDivider()
        SupportProblemRow(appText(lang, "support_app")) { onProblemSelected(SupportProblem.APP) }
        SupportProblemDivider()
        SupportProblemRow(appText(lang, "support_site")) { onProblemSelected(SupportProblem.SITE_OR_SERVICE) }
        SupportProblemDivider()
        SupportProblemRow(appText(lang, "support_streaming")) { onProblemSelected(SupportProblem.STREAMING) }
        SupportProblemDivider()
        SupportProblemRow(appText(lang, "support_other")) { onProblemSelected(SupportProblem.OTHER) }
    }
}
