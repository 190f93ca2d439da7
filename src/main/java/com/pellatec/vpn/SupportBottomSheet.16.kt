package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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

@Composable
private fun ConnectingReportStep(
    language: String,
    onBack: () -> Unit,
    onSubmit: (String, String, String, String, Boolean) -> Unit,
) {
    // Form state lives in remember, not rememberSaveable, so entered text is lost when this step
    // leaves composition or the activity is recreated.
    var email by remember { mutableStateOf("") }
    var networkType by remember { mutableStateOf("") }
    var serverSummary by remember { mutableStateOf("") }
    var solutions by remember { mutableStateOf("") }
    // Sending logs is on by default; the user has to switch it off.
    var sendLogs by remember { mutableStateOf(true) }
    val scroll = rememberScrollState()
    // Modifier order matters here. The height cap comes first, so content taller than 760dp
    // scrolls inside the sheet. The navigation bar inset is applied before the scroll, so it stays
    // outside the scrolling area. The padding after the scroll belongs to the content, so the 28dp
    // bottom gap scrolls into view at the end.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(scroll)
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp),
    ) {
        // A full bar marks this as the last step, matching the step3 label below.
        SupportProgress(1f)
        Spacer(Modifier.height(10.dp))
        Text(connectingText(language, "step3"), color = SupportSheetAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(14.dp))
        // The back control is a clickable 42dp circle, not an IconButton. The icon's content
        // description is what names it for accessibility.
        Box(
            Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Outlined.ArrowBack,
                contentDescription = connectingText(language, "back"),
                modifier = Modifier.size(23.dp),
                tint = SupportSheetText,
            )
        }
        Spacer(Modifier.height(18.dp))
        Text(
            text = connectingText(language, "report_title"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(connectingText(language, "email"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(
            value = email,
            onValueChange = { email = it },
            placeholder = "correo@ejemplo.com",
            singleLine = true,
            keyboard = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(connectingText(language, "network_type"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(
            value = networkType,
            onValueChange = { networkType = it },
            placeholder = connectingText(language, "network_hint"),
            minLines = 2,
        )
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(connectingText(language, "server_question"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(
            value = serverSummary,
            onValueChange = { serverSummary = it },
            placeholder = connectingText(language, "server_hint"),
            singleLine = true,
        )
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(connectingText(language, "solutions_question"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(
            value = solutions,
            onValueChange = { solutions = it },
            placeholder = connectingText(language, "solutions_hint"),
            minLines = 3,
        )
        Spacer(Modifier.height(18.dp))
        // The label takes all remaining width through weight(1f), which keeps the switch at the
        // end edge.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = connectingText(language, "send_logs"),
                modifier = Modifier.weight(1f),
                color = SupportSheetText,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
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
        Text(
            text = connectingText(language, "logs_desc"),
            color = SupportSheetMuted,
            fontSize = 13.sp,
            lineHeight = 18.sp,
        )
        Spacer(Modifier.height(18.dp))
        // Submit stays disabled until all four text fields hold a non-whitespace character; a
        // field of only spaces counts as empty. The log switch is not part of this check, so both
        // of its states can be sent.
        val ready = email.isNotBlank() && networkType.isNotBlank() &&
            serverSummary.isNotBlank() && solutions.isNotBlank()
        // The callback is positional: email, network type, server summary, solutions, then the log
        // flag. Reordering these arguments silently swaps fields for the caller, since four of
        // them share the String type. Values go out as typed, untrimmed.
        Button(
            onClick = { onSubmit(email, networkType, serverSummary, solutions, sendLogs) },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = ready,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White,
                disabledContainerColor = SupportSheetDivider,
                disabledContentColor = SupportSheetMuted,
            ),
        ) {
            Text(
                text = connectingText(language, "send_report"),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * These colors are private to this file and shared by the sheet's composables.
 */
private val SupportSheetText = Color(0xFFF5F6F8)
private val SupportSheetMuted = Color(0xFF8F949E)
private val SupportSheetAccent = Color(0xFFFF4325)

private val SupportSheetDivider = Color(0xFF292E37)
private val SupportSheetSoft = Color(0xFF1A1F29)
