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
private val SupportSheetMuted = Color(0xFF8F949E)
private val SupportSheetAccent = Color(0xFFFF4325)
private val SupportSheetDivider = Color(0xFF292E37)
private val SupportSheetSoft = Color(0xFF1A1F29)

// Final step of the support sheet: contact form with an optional log attachment.
@Composable
private fun OtherReportStep(
    language: String,
    onBack: () -> Unit,
    onSend: (email: String, subject: String, details: String, attachLogs: Boolean) -> Unit,
) {
    // Plain remember keeps the typed text across recompositions only, so it is lost once this step
    // leaves composition.
    val email = remember { mutableStateOf("") }
    val subject = remember { mutableStateOf("") }
    val details = remember { mutableStateOf("") }
    // Logs are attached by default and only left out when the user turns the switch off.
    val sendLogs = remember { mutableStateOf(true) }

    // The 760dp cap gives the scroll a bounded height, so a tall form scrolls inside the sheet
    // instead of growing. Applying navigationBarsPadding before the scroll keeps the scrolling
    // area above the navigation bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp),
    ) {
        // The progress bar is full because this is the last step.
        SupportProgress(1.0f)
        Spacer(Modifier.height(10.dp))
        Text(
            text = otherText(language, "step"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(14.dp))
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Outlined.ArrowBack,
                contentDescription = otherText(language, "back"),
                modifier = Modifier.size(23.dp),
                tint = SupportSheetText,
            )
        }
        Spacer(Modifier.height(18.dp))
        Text(
            text = otherText(language, "title"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = otherText(language, "subtitle"),
            color = SupportSheetMuted,
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
        Spacer(Modifier.height(18.dp))

        SupportFieldLabel(otherText(language, "email"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(
            email.value,
            { email.value = it },
            "correo@ejemplo.com",
            true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
            ),
        )
        Spacer(Modifier.height(16.dp))

        SupportFieldLabel(otherText(language, "subject_question"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(
            subject.value,
            { subject.value = it },
            otherText(language, "subject_hint"),
            lines = 2,
        )
        Spacer(Modifier.height(16.dp))

        SupportFieldLabel(otherText(language, "details_question"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(
            details.value,
            { details.value = it },
            otherText(language, "details_hint"),
            lines = 5,
        )
        Spacer(Modifier.height(18.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SupportSheetSoft, RoundedCornerShape(18.dp))
                .padding(horizontal = 15.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight lets the two texts take the width left over, so the switch keeps its natural
            // size at the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = otherText(language, "send_logs"),
                    color = SupportSheetText,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = otherText(language, "logs_desc"),
                    color = SupportSheetMuted,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
            }
            Spacer(Modifier.size(12.dp))
            Switch(
                checked = sendLogs.value,
                onCheckedChange = { sendLogs.value = it },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = SupportSheetAccent,
                    uncheckedThumbColor = SupportSheetMuted,
                    uncheckedTrackColor = SupportSheetDivider,
                ),
            )
        }
        Spacer(Modifier.height(20.dp))

        // Sending needs all three fields to hold a non-whitespace character, so input like "  "
        // keeps the button disabled. The values reach onSend exactly as typed, surrounding spaces
        // included.
        val canSend = email.value.isNotBlank() && subject.value.isNotBlank() && details.value.isNotBlank()
        // The lambda reads the state when it is clicked, so the latest edits and switch position
        // are sent.
        Button(
            onClick = { onSend(email.value, subject.value, details.value, sendLogs.value) },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = canSend,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White,
                disabledContainerColor = SupportSheetDivider,
                disabledContentColor = SupportSheetMuted,
            ),
        ) {
            Text(
                text = otherText(language, "send_report"),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
