package com.pellatec.vpn

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The leading FF is the alpha byte, so all three colors are fully opaque.
 */
private val SupportSheetText = Color(0xFFF5F6F8)
private val SupportSheetMuted = Color(0xFF8F949E)
private val SupportSheetDivider = Color(0xFF292E37)

/**
 * Both row parameters are required. The row itself holds no selection state, so any result of a
 * tap comes only from onClick.
 */
@Composable
private fun SupportProblemRow(
    text: String,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = SupportSheetText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        Icon(
            imageVector = Icons.Outlined.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(21.dp),
            tint = SupportSheetMuted
        )
    }
}

@Composable
private fun SupportProblemDivider() {
    // Thickness is in dp, so the pixel height scales with density: 1.dp is 3 px on a 3x screen.
    HorizontalDivider(
        thickness = 1.dp,
        color = SupportSheetDivider
    )
}

/**
 * Writing value notifies every composable that read this state, and those composables recompose
 * with the new step.
 */
private fun setSupportStep6(
    state: androidx.compose.runtime.MutableState<SupportStep>,
    step: SupportStep
) {
    state.value = step
}

/**
 * Each setter replaces the whole string rather than appending. Readers of the state recompose with
 * the new text.
 */
private fun setOtherReportText96(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setOtherReportText99(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setOtherReportText102(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setStreamingReportText129(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setStreamingReportText132(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setStreamingReportText135(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setStreamingReportText138(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setStreamingReportText141(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setWebsiteReportText172(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setWebsiteReportText175(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setWebsiteReportText178(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setWebsiteReportText181(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setWebsiteReportText184(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setAppReportText215(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setAppReportText218(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setAppReportText221(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setAppReportText224(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setUnstableReportText253(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setUnstableReportText256(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setUnstableReportText259(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setUnstableReportText262(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setConnectingReportText291(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setConnectingReportText294(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setConnectingReportText297(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setConnectingReportText300(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setSpeedReportText330(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setSpeedReportText333(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setSpeedReportText336(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setSpeedReportText339(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setSpeedReportText342(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setPaymentReportText370(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setPaymentReportText373(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setPaymentReportText376(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}

private fun setPaymentReportText379(state: androidx.compose.runtime.MutableState<String>, text: String) {
    state.value = text
}
