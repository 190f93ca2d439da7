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
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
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

/*
 * Last step of the support sheet: the speed report form. The send button is
 * enabled only once all five fields are filled in; values are trimmed on send.
 */
@Composable
private fun SpeedReportStep(
    language: String,
    onBack: () -> Unit,
    onSend: (email: String, networkType: String, whatAppTrying: String, currentVpnSpeed: String, currentPingSpeed: String) -> Unit,
) {
    var email by remember { mutableStateOf("") }
    var networkType by remember { mutableStateOf("") }
    var whatAppTrying by remember { mutableStateOf("") }
    var currentVpnSpeed by remember { mutableStateOf("") }
    var currentPingSpeed by remember { mutableStateOf("") }
    // The log toggle starts switched on.
    var sendErrorLogs by remember { mutableStateOf(true) }
    // Held with remember, so the fields are kept across recomposition but start empty again when
    // this step leaves composition or the activity is recreated.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, top = 0.dp, end = 22.dp, bottom = 28.dp),
    ) {
        SupportProgress(1f)
        Spacer(Modifier.height(10.dp))
        Text(appText(language, "support_step_3"), color = SupportSheetAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(14.dp))
        Box(
            modifier = Modifier.size(42.dp).background(SupportSheetSoft, CircleShape).clickable { onBack() },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.ArrowBack, appText(language, "back"), Modifier.size(23.dp), tint = SupportSheetText)
        }
        Spacer(Modifier.height(18.dp))
        Text(appText(language, "speed_report_title"), color = SupportSheetText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "support_email"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(email, { email = it }, "correo@ejemplo.com", true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "network_type"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(networkType, { networkType = it }, appText(language, "network_type_example"), maxLines = 2)
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "what_trying"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(whatAppTrying, { whatAppTrying = it }, appText(language, "what_trying_example"), maxLines = 3)
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "vpn_speed"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(currentVpnSpeed, { currentVpnSpeed = it }, appText(language, "vpn_speed_example"), true)
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "direct_speed"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(currentPingSpeed, { currentPingSpeed = it }, appText(language, "direct_speed_example"), true)

        Spacer(Modifier.height(18.dp))
        Row(
            modifier = Modifier.fillMaxWidth().background(SupportSheetSoft, RoundedCornerShape(18.dp)).padding(horizontal = 15.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight lets the two texts take the width the switch leaves, so a long description
            // wraps instead of squeezing the switch.
            Column(Modifier.weight(1f)) {
                Text(appText(language, "send_error_logs"), color = SupportSheetText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Text(appText(language, "send_error_logs_desc"), color = SupportSheetMuted, fontSize = 13.sp, lineHeight = 18.sp)
            }
            Spacer(Modifier.size(12.dp))
            Switch(checked = sendErrorLogs, onCheckedChange = { sendErrorLogs = it }, colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = SupportSheetAccent,
                uncheckedThumbColor = SupportSheetMuted,
                uncheckedTrackColor = SupportSheetDivider,
            ))
        }
        Spacer(Modifier.height(20.dp))
        // Recomputed from state on every recomposition, so the button turns on as soon as the last
        // field is filled. isNotBlank treats whitespace-only input as empty. Together with the
        // trims below, onSend only ever gets five non-empty strings; for example, "  " keeps the
        // button disabled and " 5 Mbps " is sent as "5 Mbps".
        val isReadyToSend = email.isNotBlank()
            && networkType.isNotBlank()
            && whatAppTrying.isNotBlank()
            && currentVpnSpeed.isNotBlank()
            && currentPingSpeed.isNotBlank()
        // onClick cannot fire while enabled is false, so the trims need no emptiness check of
        // their own.
        Button(
            onClick = {
                onSend(
                    email.trim(),
                    networkType.trim(),
                    whatAppTrying.trim(),
                    currentVpnSpeed.trim(),
                    currentPingSpeed.trim(),
                )
            },
            enabled = isReadyToSend,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White,
                disabledContainerColor = SupportSheetDivider,
                disabledContentColor = SupportSheetMuted,
            ),
        ) { Text(appText(language, "send_report"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
    }
}

/**
 * Only Muted is internal, so other files in the module can reach it; the other colors stay private
 * to this file.
 */
private val SupportSheetText = Color(0xFFF5F6F8)
internal val SupportSheetMuted = Color(0xFF8F949E)
private val SupportSheetAccent = Color(0xFFFF4325)
private val SupportSheetDivider = Color(0xFF292E37)
private val SupportSheetSoft = Color(0xFF1A1F29)
