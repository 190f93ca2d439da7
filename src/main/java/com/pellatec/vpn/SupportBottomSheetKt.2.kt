package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Divider and Muted also act as the disabled button colours and the unchecked switch colours.
 */
private val SupportSheetText = Color(0xFFF5F6F8)

private val SupportSheetMuted = Color(0xFF8F949E)

private val SupportSheetAccent = Color(0xFFFF4325)

private val SupportSheetDivider = Color(0xFF292E37)

private val SupportSheetSoft = Color(0xFF1A1F29)

// Last step of the support flow: collects the report fields and the logs choice, then hands them to onSend.
@Composable
private fun AppReportStep(
    s: String,
    onBack: () -> Unit,
    onSend: (String, String, String, String, Boolean) -> Unit,
) {
    // The form state uses remember rather than rememberSaveable, so typed text and the switch
    // value are lost when this step leaves composition or the activity is recreated.
    var email by remember { mutableStateOf("") }
    var doing by remember { mutableStateOf("") }
    var problem by remember { mutableStateOf("") }
    var solutions by remember { mutableStateOf("") }
    // Log sending starts switched on, so the user has to opt out.
    var sendLogs by remember { mutableStateOf(true) }
    // The 760dp height cap comes before verticalScroll, so a taller form scrolls inside the sheet.
    // The padding comes after the scroll, so the bottom 28dp scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp),
    ) {
        // A progress of 1f fills the bar because this is the final step.
        SupportProgress(1f)
        Spacer(Modifier.height(10.dp))
        Text(
            text = appUsageText(s, "step3"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(14.dp))
        // The clickable modifier sits after size, so the whole 42dp circle is the tap target.
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Outlined.ArrowBack,
                contentDescription = appUsageText(s, "back"),
                tint = SupportSheetText,
                modifier = Modifier.size(23.dp),
            )
        }
        Spacer(Modifier.height(18.dp))
        Text(
            text = appUsageText(s, "report_title"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appUsageText(s, "email"))
        Spacer(Modifier.height(7.dp))
        // The email keyboard type only changes the on-screen keyboard and does not restrict the
        // input.
        SupportTextField(
            email,
            { email = it },
            "correo@ejemplo.com",
            single = true,
            options = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appUsageText(s, "what_doing"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(doing, { doing = it }, appUsageText(s, "what_doing_hint"), lines = 3)
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appUsageText(s, "problem_question"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(problem, { problem = it }, appUsageText(s, "problem_hint"), lines = 4)
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appUsageText(s, "solutions_question"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(solutions, { solutions = it }, appUsageText(s, "solutions_hint"), lines = 3)
        Spacer(Modifier.height(18.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SupportSheetSoft, RoundedCornerShape(18.dp))
                .padding(horizontal = 15.dp, vertical = 13.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the labels wrap within the remaining width while the switch stays at
            // the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(appUsageText(s, "send_logs"), color = SupportSheetText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Text(appUsageText(s, "logs_desc"), color = SupportSheetMuted, fontSize = 13.sp, lineHeight = 18.sp)
            }
            Spacer(Modifier.size(12.dp))
            Switch(
                checked = sendLogs,
                onCheckedChange = { sendLogs = it },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = SupportSheetAccent,
                    uncheckedThumbColor = SupportSheetMuted,
                    uncheckedTrackColor = SupportSheetDivider,
                ),
            )
        }
        Spacer(Modifier.height(20.dp))
        // All four text fields must hold something other than whitespace before the button is
        // enabled. The logs switch never blocks sending, and the email text is checked only for
        // being non-blank.
        val canSend = email.isNotBlank() && doing.isNotBlank() && problem.isNotBlank() && solutions.isNotBlank()
        // Values go to onSend untrimmed and in the order email, doing, problem, solutions,
        // sendLogs, which is the order of onSend's parameters.
        Button(
            onClick = { onSend(email, doing, problem, solutions, sendLogs) },
            enabled = canSend,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White,
                disabledContainerColor = SupportSheetDivider,
                disabledContentColor = SupportSheetMuted,
            ),
        ) {
            Text(appUsageText(s, "send_report"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
