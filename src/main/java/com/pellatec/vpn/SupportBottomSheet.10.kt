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

/**
 * Final report step. onSend receives email, site, server, dnsStatus, errorMessage and sendLogs in
 * that order. All but the last are Strings, so swapping two of them still compiles and fails
 * silently.
 */
@Composable
private fun WebsiteReportStep(
    language: String,
    onBack: () -> Unit,
    onSend: (String, String, String, String, String, Boolean) -> Unit,
) {
    // These values live only while this step stays in composition. Leaving it discards what was
    // typed. They survive recomposition only.
    var email by remember { mutableStateOf("") }
    var site by remember { mutableStateOf("") }
    var server by remember { mutableStateOf("") }
    var dnsStatus by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf("") }
    // Log sharing starts switched on, so the user has to turn it off rather than on.
    var sendLogs by remember { mutableStateOf(true) }
    // The DNS field is optional; every other field must be filled in.
    val canSend = email.isNotBlank() &&
        site.isNotBlank() &&
        server.isNotBlank() &&
        errorMessage.isNotBlank()
    // heightIn caps the sheet so long input scrolls instead of growing it. Padding placed after
    // verticalScroll sits inside the scrolled content, so the bottom 28.dp scrolls with it.
    // navigationBarsPadding sits outside and stays fixed.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // 1f fills the bar because this is the last step.
        SupportProgress(
            progress = 1f,
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = websiteText(language, "step3"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(14.dp))
        // The fixed 42.dp size is both the drawn circle and the tap area for going back.
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Outlined.ArrowBack,
                contentDescription = websiteText(language, "back"),
                tint = SupportSheetText,
                modifier = Modifier.size(23.dp),
            )
        }
        Spacer(modifier = Modifier.height(18.dp))
        SupportFieldLabel(websiteText(language, "email"))
        Spacer(modifier = Modifier.height(7.dp))
        // singleLine together with the email keyboard keeps the address on one line.
        SupportTextField(
            value = email,
            onValueChange = { email = it },
            placeholder = "correo@ejemplo.com",
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        Spacer(modifier = Modifier.height(16.dp))
        SupportFieldLabel(websiteText(language, "site_question"))
        Spacer(modifier = Modifier.height(7.dp))
        SupportTextField(
            value = site,
            onValueChange = { site = it },
            placeholder = websiteText(language, "site_hint"),
            minLines = 3,
        )
        Spacer(modifier = Modifier.height(16.dp))
        SupportFieldLabel(websiteText(language, "server_question"))
        Spacer(modifier = Modifier.height(7.dp))
        SupportTextField(
            value = server,
            onValueChange = { server = it },
            placeholder = websiteText(language, "server_hint"),
            singleLine = true,
        )
        Spacer(modifier = Modifier.height(16.dp))
        SupportFieldLabel(websiteText(language, "dns_question"))
        Spacer(modifier = Modifier.height(7.dp))
        // Optional field; it is left out of canSend.
        SupportTextField(
            value = dnsStatus,
            onValueChange = { dnsStatus = it },
            placeholder = websiteText(language, "dns_hint"),
            minLines = 2,
        )
        Spacer(modifier = Modifier.height(16.dp))
        SupportFieldLabel(websiteText(language, "error_question"))
        Spacer(modifier = Modifier.height(7.dp))
        SupportTextField(
            value = errorMessage,
            onValueChange = { errorMessage = it },
            placeholder = websiteText(language, "error_hint"),
            minLines = 4,
        )
        Spacer(modifier = Modifier.height(18.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SupportSheetSoft, RoundedCornerShape(18.dp))
                .padding(horizontal = 15.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the texts all the width the switch doesn't take, so long labels
            // wrap and the switch stays at the end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = websiteText(language, "send_logs"),
                    color = SupportSheetText,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = websiteText(language, "logs_desc"),
                    color = SupportSheetMuted,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
            }
            Spacer(modifier = Modifier.size(12.dp))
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
        Spacer(modifier = Modifier.height(20.dp))
        // The blank check only enables the button. Values go to onSend exactly as typed,
        // untrimmed, and dnsStatus may be empty.
        Button(
            onClick = {
                onSend(email, site, server, dnsStatus, errorMessage, sendLogs)
            },
            enabled = canSend,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White,
                disabledContainerColor = SupportSheetDivider,
                disabledContentColor = SupportSheetMuted,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
        ) {
            Text(
                text = websiteText(language, "send_report"),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Shared palette for this file. The disabled button reuses Divider and Muted so it matches the
 * unchecked switch.
 */
private val SupportSheetText = Color(0xFFF5F6F8)

private val SupportSheetMuted = Color(0xFF8F949E)

private val SupportSheetAccent = Color(0xFFFF4325)

private val SupportSheetDivider = Color(0xFF292E37)

private val SupportSheetSoft = Color(0xFF1A1F29)
