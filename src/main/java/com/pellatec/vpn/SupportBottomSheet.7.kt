package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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

private val SupportSheetText = Color(0xFFF5F6F8)
private val SupportSheetMuted = Color(0xFF8F949E)
private val SupportSheetAccent = Color(0xFFFF4325)
private val SupportSheetDivider = Color(0xFF292E37)
private val SupportSheetSoft = Color(0xFF1A1F29)

/*
 * Part of the support bottom sheet: the streaming report step, with its
 * progress header, back button, text fields, log switch and send button.
 */
@Composable
private fun StreamingReportStep(
    language: String,
    onBack: () -> Unit,
    onSendReport: (String, String, String, String, String, Boolean) -> Unit
) {
    // Entries are held with remember, so they last only while this step stays in composition.
    // Leaving the step and coming back starts with empty fields.
    var email by remember { mutableStateOf("") }
    var service by remember { mutableStateOf("") }
    var server by remember { mutableStateOf("") }
    var device by remember { mutableStateOf("") }
    var problem by remember { mutableStateOf("") }
    // The log switch starts on, so logs are included unless the user turns them off.
    var sendLogs by remember { mutableStateOf(true) }

    // The height cap keeps the sheet from filling the screen, and vertical scrolling lets the
    // content run past 760dp. The navigation-bar inset comes before the scroll so it stays outside
    // the scrolling area. The padding comes after it, so the 28dp bottom gap scrolls with the
    // content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp)
    ) {
        // The progress header is drawn full because this is the third step.
        SupportProgress(1f)
        Spacer(Modifier.height(10.dp))
        Text(streamingText(language, "step3"), color = SupportSheetAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)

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
                contentDescription = streamingText(language, "back"),
                modifier = Modifier.size(23.dp),
                tint = SupportSheetText
            )
        }
        Spacer(Modifier.height(18.dp))
        Text(streamingText(language, "report_title"), color = SupportSheetText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))

        SupportFieldLabel(streamingText(language, "email"))
        Spacer(Modifier.height(7.dp))
        // The placeholder is a fixed literal and does not follow the language parameter. The email
        // keyboard type only changes the on-screen keyboard and does not validate anything.
        SupportTextField(email, { email = it }, "correo@ejemplo.com", singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
        Spacer(Modifier.height(16.dp))

        SupportFieldLabel(streamingText(language, "service_question"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(service, { service = it }, streamingText(language, "service_hint"), maxLines = 2)
        Spacer(Modifier.height(16.dp))

        SupportFieldLabel(streamingText(language, "server_question"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(server, { server = it }, streamingText(language, "server_hint"), singleLine = true)
        Spacer(Modifier.height(16.dp))

        SupportFieldLabel(streamingText(language, "device_question"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(device, { device = it }, streamingText(language, "device_hint"), maxLines = 2)
        Spacer(Modifier.height(16.dp))

        SupportFieldLabel(streamingText(language, "problem_question"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(problem, { problem = it }, streamingText(language, "problem_hint"), maxLines = 4)
        Spacer(Modifier.height(18.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SupportSheetSoft, RoundedCornerShape(18.dp))
                .padding(horizontal = 15.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets the texts take the remaining width and wrap, so the switch keeps its
            // own size at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(streamingText(language, "send_logs"), color = SupportSheetText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Text(streamingText(language, "logs_desc"), color = SupportSheetMuted, fontSize = 13.sp, lineHeight = 18.sp)
            }
            Spacer(Modifier.size(12.dp))
            Switch(
                checked = sendLogs,
                onCheckedChange = { sendLogs = it },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = SupportSheetAccent,
                    uncheckedThumbColor = SupportSheetMuted,
                    uncheckedTrackColor = SupportSheetDivider
                )
            )
        }

        Spacer(Modifier.height(20.dp))
        // Every one of the five fields must hold a non-whitespace character before the report can
        // be sent. The log switch never gates sending, and the email is not checked for format.
        val canSend = email.isNotBlank() && service.isNotBlank() && server.isNotBlank() && device.isNotBlank() && problem.isNotBlank()
        Button(
            onClick = { onSendReport(email, service, server, device, problem, sendLogs) },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = canSend,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White,
                disabledContainerColor = SupportSheetDivider,
                disabledContentColor = SupportSheetMuted
            )
        ) {
            Text(streamingText(language, "send_report"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
