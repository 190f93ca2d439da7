package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val SupportSheetText = Color(0xFFF5F6F8)

/**
 * Internal rather than private, so this muted grey can be used anywhere in the module.
 */
internal val SupportSheetMuted = Color(0xFF8F949E)

private val SupportSheetAccent = Color(0xFFFF4325)

private val SupportSheetDivider = Color(0xFF292E37)

private val SupportSheetSoft = Color(0xFF1A1F29)

private fun readReportName(state: MutableState<String>): String =
    state.value

private fun readReportAmount(state: MutableState<String>): String =
    state.value

private fun readReportNote(state: MutableState<String>): String =
    state.value

private fun readReportReference(state: MutableState<String>): String =
    state.value

private fun readReportFlag(state: MutableState<Boolean>): Boolean =
    state.value

private fun writeReportFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// The amount is passed through untrimmed; the text fields are trimmed.
private fun submitReport(
    onSubmitReportClick: (String, String, String, String, Boolean) -> Unit,
    name: MutableState<String>,
    amount: MutableState<String>,
    note: MutableState<String>,
    reference: MutableState<String>,
    consent: MutableState<Boolean>
) {
    // Arguments go in the callback's parameter order: name, amount, note, reference, consent.
    // State is read when the report is submitted, so the latest edits are sent.
    onSubmitReportClick(
        readReportName(name).trim(),
        readReportAmount(amount),
        readReportNote(note).trim(),
        readReportReference(reference).trim(),
        readReportFlag(consent)
    )
}

@Composable
private fun SupportFieldLabel(text: String) {
    Text(
        text = text,
        color = SupportSheetText,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
private fun SupportTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    singleLine: Boolean = false,
    minLines: Int = 1,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default
) {
    // The unfocused border is transparent, so an idle field shows only its soft fill and the
    // accent outline appears only on focus.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = {
            Text(text = placeholder, color = SupportSheetMuted, fontSize = 14.sp)
        },
        singleLine = singleLine,
        minLines = minLines,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = SupportSheetText,
            unfocusedTextColor = SupportSheetText,
            focusedContainerColor = SupportSheetSoft,
            unfocusedContainerColor = SupportSheetSoft,
            focusedBorderColor = SupportSheetAccent,
            unfocusedBorderColor = Color.Transparent,
            cursorColor = SupportSheetAccent
        ),
        keyboardOptions = keyboardOptions
    )
}

@Composable
private fun PaymentMethodChip(
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The height is fixed at 48dp and the width comes from the caller's modifier, so chips in a
    // row can share space by weight.
    Box(
        modifier = modifier
            .height(48.dp)
            .background(
                if (selected) {
                    // At 15% alpha the accent tints the chip while the accent-colored label stays
                    // readable.
                    SupportSheetAccent.copy(alpha = 0.15f)
                } else {
                    SupportSheetSoft
                },
                RoundedCornerShape(15.dp)
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = if (selected) SupportSheetAccent else SupportSheetText,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
private fun SupportProgress(progress: Float) {
    // Progress is a fraction, with 0f meaning empty and 1f meaning full.
    LinearProgressIndicator(
        progress = { progress },
        modifier = Modifier
            .fillMaxWidth()
            .height(4.dp),
        trackColor = SupportSheetDivider,
        color = SupportSheetAccent
    )
}

@Composable
private fun SupportTipRow(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 15.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            imageVector = Icons.Outlined.Lightbulb,
            contentDescription = null,
            tint = SupportSheetText,
            modifier = Modifier.size(23.dp)
        )
        Spacer(modifier = Modifier.size(12.dp))
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = SupportSheetText,
            fontSize = 15.sp,
            lineHeight = 21.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
