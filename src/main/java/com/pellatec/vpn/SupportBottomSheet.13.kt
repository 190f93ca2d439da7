package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val SupportSheetText = Color(0xFFF5F6F8)

/**
 * Internal rather than private, so this colour can be used from other files in the module.
 */
internal val SupportSheetMuted = Color(0xFF8F949E)

private val SupportSheetAccent = Color(0xFFFF4325)

private val SupportSheetDivider = Color(0xFF292E37)

private val SupportSheetSoft = Color(0xFF1A1F29)

// Final step of the unstable-connection report: contact and context fields plus the log-sharing switch.
@Composable
private fun UnstableReportStep(
    language: String,
    onBack: () -> Unit,
    onSubmit: (String, String, String, String, Boolean) -> Unit
) {
    // Held with remember rather than rememberSaveable, so typed values are lost if this step
    // leaves composition or the activity is recreated.
    val email = remember { mutableStateOf("") }
    val network = remember { mutableStateOf("") }
    val trigger = remember { mutableStateOf("") }
    val solutions = remember { mutableStateOf("") }
    // Log sharing starts switched on, so the user must actively turn it off.
    val logs = remember { mutableStateOf(true) }
    // The 760dp cap is applied before verticalScroll, so taller content scrolls inside the sheet
    // instead of growing it. The padding comes after the scroll, so it scrolls along with the
    // content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp)
    ) {
        // Full progress because this is the last step of the report.
        SupportProgress(progress = 1f)
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = unstableText(language, "step3"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.height(14.dp))
        // The click handler covers the whole 42dp box around the back arrow, giving a larger tap
        // target than the 23dp icon.
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Outlined.ArrowBack,
                contentDescription = unstableText(language, "back"),
                tint = SupportSheetText,
                modifier = Modifier.size(23.dp)
            )
        }
        Spacer(modifier = Modifier.height(18.dp))
        Text(
            text = unstableText(language, "report_title"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(16.dp))
        SupportFieldLabel(unstableText(language, "email"))
        Spacer(modifier = Modifier.height(7.dp))
        SupportTextField(
            value = email.value,
            onValueChange = { email.value = it },
            placeholder = "correo@ejemplo.com",
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
        Spacer(modifier = Modifier.height(16.dp))
        SupportFieldLabel(unstableText(language, "network_type"))
        Spacer(modifier = Modifier.height(7.dp))
        SupportTextField(
            value = network.value,
            onValueChange = { network.value = it },
            placeholder = unstableText(language, "network_hint"),
            minLines = 2
        )
        Spacer(modifier = Modifier.height(16.dp))
        SupportFieldLabel(unstableText(language, "trigger_question"))
        Spacer(modifier = Modifier.height(7.dp))
        SupportTextField(
            value = trigger.value,
            onValueChange = { trigger.value = it },
            placeholder = unstableText(language, "trigger_hint"),
            minLines = 3
        )
        Spacer(modifier = Modifier.height(16.dp))
        SupportFieldLabel(unstableText(language, "solutions_question"))
        Spacer(modifier = Modifier.height(7.dp))
        SupportTextField(
            value = solutions.value,
            onValueChange = { solutions.value = it },
            placeholder = unstableText(language, "solutions_hint"),
            minLines = 3
        )
        Spacer(modifier = Modifier.height(18.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SupportSheetSoft, RoundedCornerShape(18.dp))
                .padding(horizontal = 15.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the texts all width the switch does not need, keeping the switch at
            // the right edge even with long translations.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = unstableText(language, "send_logs"),
                    color = SupportSheetText,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = unstableText(language, "logs_desc"),
                    color = SupportSheetMuted,
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )
            }
            Spacer(modifier = Modifier.size(12.dp))
            // When on, the switch uses the accent colour; when off, it uses the muted and divider
            // colours that also mark the disabled send button.
            Switch(
                checked = logs.value,
                onCheckedChange = { logs.value = it },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = SupportSheetAccent,
                    uncheckedThumbColor = SupportSheetMuted,
                    uncheckedTrackColor = SupportSheetDivider
                )
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        // The button stays disabled until all four text fields hold a non-whitespace character.
        // The log switch does not count here, so a report can be sent with logs on or off.
        val canSubmit =
            email.value.isNotBlank() &&
                network.value.isNotBlank() &&
                trigger.value.isNotBlank() &&
                solutions.value.isNotBlank()
        // Arguments go in a fixed order: email, network, trigger, solutions, logs flag. Text is
        // passed exactly as typed, untrimmed, because the check above only rejects blank input.
        Button(
            onClick = {
                onSubmit(
                    email.value,
                    network.value,
                    trigger.value,
                    solutions.value,
                    logs.value
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = canSubmit,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White,
                disabledContainerColor = SupportSheetDivider,
                disabledContentColor = SupportSheetMuted
            )
        ) {
            Text(
                text = unstableText(language, "send_report"),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
