package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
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

@Composable
private fun PaymentReportStep(
    language: String,
    onBack: () -> Unit,
    onSubmit: (String, String, String, String, Boolean) -> Unit
) {
    // All fields use plain remember, so they reset whenever this step leaves composition.
    var email by remember { mutableStateOf("") }
    // Holds the key "sbp" or "crypto", never the chip label. It defaults to "sbp" so one chip is
    // always selected.
    var paymentMethod by remember { mutableStateOf("sbp") }
    var purchaseInfo by remember { mutableStateOf("") }
    var problemDescription by remember { mutableStateOf("") }
    // Logs are opted in by default. The user has to switch them off explicitly.
    var includeErrorLogs by remember { mutableStateOf(true) }
    // verticalScroll needs bounded height. heightIn caps the sheet at 760dp so longer content
    // scrolls inside it. The padding comes after the scroll, so the 28dp bottom gap scrolls with
    // the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp)
    ) {
        // 1f is the full value, matching the step-3 label on the final step.
        SupportProgress(1f)
        Spacer(Modifier.height(10.dp))
        Text(
            text = appText(language, "support_step_3"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(14.dp))
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable { onBack() },
            contentAlignment = Alignment.Center
        ) {
            // The localized "back" text is the icon's content description, so screen readers
            // announce the round button.
            Icon(Icons.Outlined.ArrowBack, appText(language, "back"), modifier = Modifier.size(23.dp), tint = SupportSheetText)
        }
        Spacer(Modifier.height(18.dp))
        Text(appText(language, "payment_report_title"), color = SupportSheetText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(appText(language, "payment_report_desc"), color = SupportSheetMuted, fontSize = 14.sp, lineHeight = 20.sp)
        Spacer(Modifier.height(18.dp))
        SupportFieldLabel(appText(language, "support_email"))
        Spacer(Modifier.height(7.dp))
        // This placeholder does not go through appText, so it shows unchanged for every language.
        SupportTextField(email, { email = it }, "correo@ejemplo.com", singleLine = true, options = KeyboardOptions(keyboardType = KeyboardType.Email))
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "payment_method"))
        Spacer(Modifier.height(8.dp))
        // Both chips take weight 1f, so they split the row width left after the 10dp spacer
        // equally.
        Row(Modifier.fillMaxWidth()) {
            // The "СБП" label is a literal and reads the same in every language. Only the "crypto"
            // label is localized.
            PaymentMethodChip("СБП", paymentMethod == "sbp", Modifier.weight(1f)) { paymentMethod = "sbp" }
            Spacer(Modifier.size(10.dp))
            PaymentMethodChip(appText(language, "crypto"), paymentMethod == "crypto", Modifier.weight(1f)) { paymentMethod = "crypto" }
        }
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "what_bought_when"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(purchaseInfo, { purchaseInfo = it }, appText(language, "purchase_example"), minLines = 3)
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "describe_payment_problem"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(problemDescription, { problemDescription = it }, appText(language, "payment_problem_example"), minLines = 4)
        Spacer(Modifier.height(18.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SupportSheetSoft, RoundedCornerShape(18.dp))
                .padding(horizontal = 15.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(appText(language, "send_error_logs"), color = SupportSheetText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Text(appText(language, "send_error_logs_desc"), color = SupportSheetMuted, fontSize = 13.sp, lineHeight = 18.sp)
            }
            Spacer(Modifier.size(12.dp))
            Switch(
                checked = includeErrorLogs,
                onCheckedChange = { includeErrorLogs = it },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = SupportSheetAccent,
                    uncheckedThumbColor = SupportSheetMuted,
                    uncheckedTrackColor = SupportSheetDivider
                )
            )
        }
        Spacer(Modifier.height(20.dp))
        // Whitespace-only input counts as blank and keeps the button disabled. Payment method and
        // the logs switch are not checked here, because both always hold a value.
        val canSubmit = email.isNotBlank() && purchaseInfo.isNotBlank() && problemDescription.isNotBlank()
        Button(
            onClick = { onSubmit(email, paymentMethod, purchaseInfo, problemDescription, includeErrorLogs) },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = canSubmit,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White,
                disabledContainerColor = SupportSheetDivider,
                disabledContentColor = SupportSheetMuted
            )
        ) {
            Text(appText(language, "send_report"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
private fun SupportTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    singleLine: Boolean = false,
    minLines: Int = 1,
    options: KeyboardOptions? = null
) {
    TextField(
        value = value,
        onValueChange = onValueChange,
        placeholder = { Text(placeholder, color = SupportSheetMuted) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = singleLine,
        minLines = minLines,
        shape = RoundedCornerShape(16.dp),
        keyboardOptions = options ?: KeyboardOptions.Default,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = SupportSheetSoft,
            unfocusedContainerColor = SupportSheetSoft,
            disabledContainerColor = SupportSheetSoft,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent,
            focusedTextColor = SupportSheetText,
            unfocusedTextColor = SupportSheetText,
            cursorColor = SupportSheetAccent
        )
    )
}

@Composable
private fun PaymentMethodChip(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .height(44.dp)
            .background(if (selected) SupportSheetAccent.copy(alpha = 0.18f) else SupportSheetSoft, RoundedCornerShape(14.dp))
            .border(1.dp, if (selected) SupportSheetAccent else SupportSheetDivider, RoundedCornerShape(14.dp))
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = if (selected) SupportSheetAccent else SupportSheetText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
