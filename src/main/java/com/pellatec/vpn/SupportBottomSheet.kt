/*
 * Shows a three-step support flow inside a modal bottom sheet: a list of problem categories, a
 * page of quick tips for the chosen category, and a report form. SupportBottomSheet keeps the
 * current SupportStep in one remembered state and composes one page for it. Each page gets only
 * callbacks that rewrite that state or reach the caller, so pages never call each other. Each
 * report form holds its own field state and enables sending once its required fields are
 * non-blank. Texts come from appText or from per-category lookups that choose Russian, English or
 * Spanish by language prefix.
 */
package com.pellatec.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * Primary foreground of the sheet: page titles, field labels, typed text, tip and problem rows,
 * and the back and close icons all use it.
 */
private val SupportSheetText = Color(0xFFF5F6F8)

/**
 * Secondary foreground for descriptions, placeholders, Cancel labels, row chevrons and the
 * unchecked switch thumb. Unlike the rest of this palette it is internal rather than private, so
 * code elsewhere in the same module can refer to it.
 */
internal val SupportSheetMuted = Color(0xFF8F949E)

/**
 * Highlight colour shared by step labels, the progress fill, primary buttons, checked switch
 * tracks, the focused field border, the text cursor and the tint of a selected chip.
 */
private val SupportSheetAccent = Color(0xFFFF4325)

/**
 * Drawn for row dividers and the progress track, and reused for disabled buttons and unchecked
 * switch tracks, so an inactive control takes the same tone as the separators around it.
 */
private val SupportSheetDivider = Color(0xFF292E37)

/**
 * Fill for raised surfaces: the round back and close buttons, the logs rows, text field containers
 * and unselected chips.
 */
private val SupportSheetSoft = Color(0xFF1A1F29)

// Sheet background (the Settings card colour) and drag-handle tint used by SupportBottomSheet.
private val SupportSheetBackground = Color(0xFF131720)

/**
 * Tint for the sheet's drag handle only; SupportBottomSheet draws it at 60% alpha on top of
 * SupportSheetBackground.
 */
private val SettingsLightBlue = Color(0xFFADD8E6)

/**
 * Problem-report bottom sheet: problem list → solutions → report, one page per current step.
 * "Can't resolve" on a solutions page opens its report page; back on a report page returns there.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SupportBottomSheet(
    language: String,
    onDismiss: () -> Unit,
    onSubmitReport: (SupportProblem) -> Unit,
    onCantResolveSubmitReport: () -> Unit = {},
    onReportWithConfig: (String, String, String, String, Boolean) -> Unit = { _, _, _, _, _ -> }
) {
    // Only the step lives at this level. It is held with remember, not rememberSaveable, so every
    // time the sheet enters composition, and after the activity is recreated, it starts again at
    // PROBLEM_LIST. Every navigation lambda below writes this one state and the when block reads
    // it, so a single assignment recomposes the sheet with the new page.
    var currentStep by remember { mutableStateOf(SupportStep.PROBLEM_LIST) }
    // Created with default settings and only handed to ModalBottomSheet; no step reads it or
    // expands or hides the sheet through it.
    val sheetState = rememberModalBottomSheetState()

    // Dragging the sheet away, tapping the scrim or pressing back calls onDismiss, the same
    // callback every Cancel button receives, so the caller decides how the sheet goes away for
    // every kind of exit.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = SupportSheetBackground,
        dragHandle = { BottomSheetDefaults.DragHandle(color = SettingsLightBlue.copy(alpha = 0.6f)) }
    ) {
        // Exactly one page is composed for the current step. Each branch is a different
        // composable, so leaving a page drops whatever it remembered: going from a report form
        // back to its tips and forward again shows the form empty.
        when (currentStep) {
            // Entry page. The routing lambda is built here rather than passed down so the list
            // stays unaware of steps.
            SupportStep.PROBLEM_LIST -> {
                // Remembered with onSubmitReport as its key, so the lambda is rebuilt only when
                // the caller passes a different callback and the else branch never keeps an old
                // one. The assignments inside write the remembered step state, so a lambda kept
                // across recompositions still switches pages. Example: tapping the speed row calls
                // this with SPEED, currentStep becomes SPEED_SOLUTIONS, and the next composition
                // shows SpeedSolutionsStep.
                val onSelectProblem: (SupportProblem) -> Unit = remember(onSubmitReport) {
                    { problem: SupportProblem ->
                        when (problem) {
                            SupportProblem.PAYMENT -> currentStep = SupportStep.PAYMENT_SOLUTIONS
                            SupportProblem.SPEED -> currentStep = SupportStep.SPEED_SOLUTIONS
                            SupportProblem.CONNECTING -> currentStep = SupportStep.CONNECTING_SOLUTIONS
                            SupportProblem.UNSTABLE -> currentStep = SupportStep.UNSTABLE_SOLUTIONS
                            SupportProblem.APP -> currentStep = SupportStep.APP_SOLUTIONS
                            SupportProblem.SITE_OR_SERVICE -> currentStep = SupportStep.WEBSITE_SOLUTIONS
                            SupportProblem.STREAMING -> currentStep = SupportStep.STREAMING_SOLUTIONS
                            // OTHER has no tips page and opens its form directly, which is why
                            // OTHER_REPORT's back arrow returns to the list instead of to a
                            // solutions page.
                            SupportProblem.OTHER -> currentStep = SupportStep.OTHER_REPORT
                            else -> onSubmitReport(problem)
                        }
                    }
                }
                // The list's onProblemSelected gets the routing lambda, not the caller's callback,
                // so a mapped problem opens its page and only unmapped ones reach the caller.
                SupportProblemList(
                    lang = language,
                    onDismiss = onDismiss,
                    onProblemSelected = onSelectProblem
                )
            }
            // The payment tips page is the only one whose contact action also notifies the caller,
            // through onCantResolveSubmitReport, before its form opens; the other categories only
            // change the step.
            SupportStep.PAYMENT_SOLUTIONS -> PaymentSolutionsStep(
                language = language,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onOpenSupport = remember(onCantResolveSubmitReport) {
                    {
                        // The caller's callback runs first and the step changes after it. The
                        // lambda is remembered against that callback, so a new callback from the
                        // caller replaces it; with the default no-op only the page switch happens.
                        onCantResolveSubmitReport()
                        currentStep = SupportStep.PAYMENT_REPORT
                    }
                },
                onClose = onDismiss
            )
            // The form's submit goes straight to onReportWithConfig, which receives email, payment
            // method code, purchase info, problem description and the logs flag in that order;
            // with the default no-op nothing leaves the sheet.
            SupportStep.PAYMENT_REPORT -> PaymentReportStep(
                language = language,
                onBack = { currentStep = SupportStep.PAYMENT_SOLUTIONS },
                onSubmit = onReportWithConfig
            )
            // Speed, connecting, unstable, app, website and streaming all follow one pattern: the
            // contact button opens the matching report step, back on that report returns to these
            // tips, back here returns to the list, and Cancel closes the sheet.
            SupportStep.SPEED_SOLUTIONS -> SpeedSolutionsStep(
                language = language,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onContactUs = { currentStep = SupportStep.SPEED_REPORT },
                onCancel = onDismiss
            )
            SupportStep.SPEED_REPORT -> SpeedReportStep(
                language = language,
                onBack = { currentStep = SupportStep.SPEED_SOLUTIONS },
                onSend = { _, _, _, _, _ -> }
            )
            SupportStep.CONNECTING_SOLUTIONS -> ConnectingSolutionsStep(
                language = language,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onContact = { currentStep = SupportStep.CONNECTING_REPORT },
                onCancel = onDismiss
            )
            SupportStep.CONNECTING_REPORT -> ConnectingReportStep(
                language = language,
                onBack = { currentStep = SupportStep.CONNECTING_SOLUTIONS },
                onSubmit = { _, _, _, _, _ -> }
            )
            SupportStep.UNSTABLE_SOLUTIONS -> UnstableSolutionsStep(
                language = language,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onContact = { currentStep = SupportStep.UNSTABLE_REPORT },
                onCancel = onDismiss
            )
            SupportStep.UNSTABLE_REPORT -> UnstableReportStep(
                language = language,
                onBack = { currentStep = SupportStep.UNSTABLE_SOLUTIONS },
                onSubmit = { _, _, _, _, _ -> }
            )
            SupportStep.APP_SOLUTIONS -> AppSolutionsStep(
                language = language,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onContact = { currentStep = SupportStep.APP_REPORT },
                onCancel = onDismiss
            )
            SupportStep.APP_REPORT -> AppReportStep(
                language = language,
                onBack = { currentStep = SupportStep.APP_SOLUTIONS },
                onSend = { _, _, _, _, _ -> }
            )
            SupportStep.WEBSITE_SOLUTIONS -> WebsiteSolutionsStep(
                language = language,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onContact = { currentStep = SupportStep.WEBSITE_REPORT },
                onCancel = onDismiss
            )
            SupportStep.WEBSITE_REPORT -> WebsiteReportStep(
                language = language,
                onBack = { currentStep = SupportStep.WEBSITE_SOLUTIONS },
                onSend = { _, _, _, _, _, _ -> }
            )
            SupportStep.STREAMING_SOLUTIONS -> StreamingSolutionsStep(
                language = language,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onContact = { currentStep = SupportStep.STREAMING_REPORT },
                onCancel = onDismiss
            )
            SupportStep.STREAMING_REPORT -> StreamingReportStep(
                language = language,
                onBack = { currentStep = SupportStep.STREAMING_SOLUTIONS },
                onSendReport = { _, _, _, _, _, _ -> }
            )
            // Reached only from the OTHER row, so its back arrow targets the list.
            SupportStep.OTHER_REPORT -> OtherReportStep(
                language = language,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onSend = { _, _, _, _ -> }
            )
        }
    }
}

/**
 * First page of the flow: a progress bar, the step label, two headings and one tappable row per
 * category, eight in all, with dividers between them. Each row only calls onProblemSelected with a
 * fixed SupportProblem; SupportBottomSheet's lambda decides whether that opens a page or reaches
 * the caller. All visible strings come from appText with lang, so their wording and fallback
 * depend on appText.
 */
@Composable
private fun SupportProblemList(
    lang: String,
    onDismiss: () -> Unit,
    onProblemSelected: (SupportProblem) -> Unit
) {
    // Modifier order matters in this chain. heightIn caps the page at 760dp so long content
    // scrolls instead of stretching the sheet; navigationBarsPadding keeps content above the
    // system navigation bar and outside the scroll area; padding comes after verticalScroll, so
    // the side and bottom gaps sit inside the scrolling content and the bottom gap scrolls into
    // view at the end. Every page here repeats this chain, so changing one page's order makes it
    // differ from the rest.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // One third filled for the first of three steps; tips pages show two thirds and every
        // report form shows a full bar.
        SupportProgress(1f / 3f)
        Spacer(Modifier.height(12.dp))

        // Accent-coloured step label above the title, the same position every page uses.
        Text(
            text = appText(lang, "support_step"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(Modifier.height(7.dp))

        Text(
            text = appText(lang, "report_problem"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(18.dp))

        Text(
            text = appText(lang, "what_problem"),
            color = SupportSheetText,
            fontSize = 19.sp,
            fontWeight = FontWeight.SemiBold
        )

        Spacer(Modifier.height(10.dp))

        // Rows appear in the order written here; each lambda passes its own fixed SupportProblem,
        // so moving a row changes only its place on screen, never where it leads.
        SupportProblemRow(appText(lang, "support_payment")) { onProblemSelected(SupportProblem.PAYMENT) }
        SupportProblemDivider()
        SupportProblemRow(appText(lang, "support_speed")) { onProblemSelected(SupportProblem.SPEED) }
        SupportProblemDivider()
        SupportProblemRow(appText(lang, "support_connecting")) { onProblemSelected(SupportProblem.CONNECTING) }
        SupportProblemDivider()
        SupportProblemRow(appText(lang, "support_unstable")) { onProblemSelected(SupportProblem.UNSTABLE) }
        SupportProblemDivider()
        SupportProblemRow(appText(lang, "support_app")) { onProblemSelected(SupportProblem.APP) }
        SupportProblemDivider()
        SupportProblemRow(appText(lang, "support_site")) { onProblemSelected(SupportProblem.SITE_OR_SERVICE) }
        SupportProblemDivider()
        SupportProblemRow(appText(lang, "support_streaming")) { onProblemSelected(SupportProblem.STREAMING) }
        SupportProblemDivider()
        // No divider follows the last row; dividers only sit between rows.
        SupportProblemRow(appText(lang, "support_other")) { onProblemSelected(SupportProblem.OTHER) }
    }
}

/**
 * Payment help step: lists quick fixes, then offers contact or cancel. All visible strings come
 * from appText keyed by language.
 */
@Composable
private fun PaymentSolutionsStep(
    language: String,
    onBack: () -> Unit,
    onOpenSupport: () -> Unit,
    onClose: () -> Unit,
) {
    // Arrangement.Top and Alignment.Start are the Column defaults and are only written out; the
    // rest of the chain matches the other pages.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 0.6666667f is the float nearest two thirds, the same value the other tips pages get from
        // 2f / 3f, so all middle pages fill the bar equally.
        SupportProgress(0.6666667f)
        Spacer(Modifier.height(10.dp))

        Text(
            appText(language, "support_step_2"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )

        Spacer(Modifier.height(14.dp))

        // The back control is a 42dp circle painted by background and made tappable by clickable.
        // clickable merges its children's semantics, so the icon's localized description labels
        // the whole control for screen readers.
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Outlined.ArrowBack,
                contentDescription = appText(language, "back"),
                modifier = Modifier.size(23.dp),
                tint = SupportSheetText,
            )
        }

        Spacer(Modifier.height(18.dp))

        Text(
            appText(language, "quick_solutions"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )

        Spacer(Modifier.height(6.dp))

        Text(
            appText(language, "quick_solutions_desc"),
            color = SupportSheetMuted,
            fontSize = 15.sp,
            lineHeight = 21.sp,
        )

        Spacer(Modifier.height(16.dp))

        // Three payment tips, each from its own appText key, with dividers only between them; a
        // fourth tip needs another key and another divider before it.
        SupportTipRow(text = appText(language, "payment_tip_1"))
        SupportProblemDivider()
        SupportTipRow(text = appText(language, "payment_tip_2"))
        SupportProblemDivider()
        SupportTipRow(text = appText(language, "payment_tip_3"))

        Spacer(Modifier.height(22.dp))

        // align overrides the column's Start alignment for this text alone, centring the prompt
        // above the contact button.
        Text(
            appText(language, "did_not_work"),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = SupportSheetMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )

        Spacer(Modifier.height(10.dp))

        // onOpenSupport is the remembered lambda from SupportBottomSheet: it notifies the caller
        // and then switches to the payment report form.
        Button(
            onClick = onOpenSupport,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White,
            ),
        ) {
            Text(
                appText(language, "contact_us"),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        Spacer(Modifier.height(8.dp))

        // Cancel closes the whole sheet through the caller's onDismiss instead of stepping back;
        // only the round back button returns to the list.
        TextButton(
            onClick = onClose,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                appText(language, "cancel"),
                color = SupportSheetMuted,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

// Final step of the support sheet: contact form with an optional log attachment.
@Composable
private fun OtherReportStep(
    language: String,
    onBack: () -> Unit,
    onSend: (email: String, subject: String, details: String, attachLogs: Boolean) -> Unit,
) {
    // The form fields are plain MutableState objects read and written through .value instead of
    // property delegation. remember ties them to this page, so they start empty each time the step
    // is opened.
    val email = remember { mutableStateOf("") }
    val subject = remember { mutableStateOf("") }
    val details = remember { mutableStateOf("") }
    // Log sharing starts switched on, so the user must turn the switch off to leave logs out.
    val sendLogs = remember { mutableStateOf(true) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp),
    ) {
        // 1.0f because a report form is the last step; the bar is full.
        SupportProgress(1.0f)
        Spacer(Modifier.height(10.dp))
        // Every text on this page comes from otherText, not appText, so a new label needs a key in
        // all three of otherText's maps.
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
        // Positional arguments map to value, onValueChange, placeholder and singleLine, so the
        // bare true keeps the email field to one line. The placeholder is passed as a literal and
        // does not change with language.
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
        // minLines only sets the starting height. maxLines keeps its default, which for a field
        // that is not single-line is unlimited, so the field grows as text is added.
        SupportTextField(
            subject.value,
            { subject.value = it },
            otherText(language, "subject_hint"),
            minLines = 2,
        )
        Spacer(Modifier.height(16.dp))

        SupportFieldLabel(otherText(language, "details_question"))
        Spacer(Modifier.height(7.dp))
        // The details field starts five lines tall, the tallest on this form, and keeps growing
        // with its text.
        SupportTextField(
            details.value,
            { details.value = it },
            otherText(language, "details_hint"),
            minLines = 5,
        )
        Spacer(Modifier.height(18.dp))

        // In the logs row the text column has weight(1f), so it wraps within whatever width
        // remains after the 12dp spacer and the switch.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SupportSheetSoft, RoundedCornerShape(18.dp))
                .padding(horizontal = 15.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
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
            // Checked shows a white thumb on the accent track; unchecked shows the muted thumb on
            // the divider-coloured track.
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

        // Recomputed on every recomposition from the three field states. isNotBlank treats a field
        // holding only spaces as empty, and the log switch plays no part. Example: with email and
        // details typed but a subject of three spaces, the button stays disabled.
        val canSend = email.value.isNotBlank() && subject.value.isNotBlank() && details.value.isNotBlank()
        // The click sends the values exactly as typed, untrimmed, in the order email, subject,
        // details, log flag; only the enable check ignores surrounding whitespace.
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

// The small state readers and writers for the other-report form, a helper that submits the
// trimmed form values, and a localized text lookup.

private fun readOtherEmail(state: MutableState<String>): String = state.value

private fun readOtherSubject(state: MutableState<String>): String = state.value

private fun readOtherDetails(state: MutableState<String>): String = state.value

private fun readOtherSendLogs(state: MutableState<Boolean>): Boolean = state.value

private fun setOtherSendLogs(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reads all four states at the moment it runs, trims the three strings and passes the flag as is,
 * in the order of OtherReportStep's onSend parameters: email, subject, details, logs.
 */
private fun submitOtherReport(
    submit: (String, String, String, Boolean) -> Unit,
    email: MutableState<String>,
    subject: MutableState<String>,
    details: MutableState<String>,
    sendLogs: MutableState<Boolean>
) {
    submit(
        readOtherEmail(email).trim(),
        readOtherSubject(subject).trim(),
        readOtherDetails(details).trim(),
        readOtherSendLogs(sendLogs)
    )
}

/**
 * Builds all three language maps on each call and then picks one by prefix of the lowercased
 * language: a value starting with ru gives Russian, en gives English, anything else Spanish.
 * Kotlin's lowercase() without arguments does not depend on the device locale, so EN-gb becomes
 * en-gb and selects English everywhere.
 */
private fun otherText(language: String, key: String): String {
    val en = mapOf(
        "title" to "Something else",
        "step" to "Step 3 of 3",
        "subtitle" to "If your issue does not fit any of the previous categories, tell us about it here.",
        "subject_question" to "What do you need help with?",
        "subject_hint" to "For example: an account, server, configuration, or app feature",
        "details_question" to "Tell us in detail what is happening",
        "details_hint" to "Describe what you were doing, what you expected, and what actually happened. Include any error message or code you saw.",
        "email" to "Email",
        "logs_desc" to "The log helps us inspect technical events from the app. Passwords and private keys are not included.",
        "send_logs" to "Send error logs",
        "back" to "Back",
        "send_report" to "Send report"
    )
    val es = mapOf(
        "title" to "Otra cosa",
        "step" to "Paso 3 de 3",
        "subtitle" to "Si tu problema no encaja en las categor\u00edas anteriores, cu\u00e9ntanos qu\u00e9 ocurre.",
        "subject_question" to "\u00bfCon qu\u00e9 necesitas ayuda?",
        "subject_hint" to "Por ejemplo: un problema con tu cuenta, un servidor, una configuraci\u00f3n o una funci\u00f3n de la app",
        "details_question" to "Cu\u00e9ntanos con detalle qu\u00e9 est\u00e1 ocurriendo",
        "details_hint" to "Describe qu\u00e9 estabas haciendo, qu\u00e9 esperabas que ocurriera y qu\u00e9 sucedi\u00f3 realmente. Incluye cualquier mensaje o c\u00f3digo de error que aparezca.",
        "email" to "Correo",
        "logs_desc" to "El registro nos ayudar\u00e1 a revisar eventos t\u00e9cnicos de la aplicaci\u00f3n. No incluye contrase\u00f1as ni claves privadas.",
        "send_logs" to "Enviar registro de errores",
        "back" to "Volver",
        "send_report" to "Enviar informe"
    )
    // Russian map; it holds the same twelve keys as the English and Spanish maps above.
    val ru = mapOf(
        "title" to "Другая проблема",
        "step" to "Шаг 3 из 3",
        "subtitle" to "Если ваша проблема не подходит ни под одну из предыдущих категорий, опишите её здесь.",
        "subject_question" to "С чем вам нужна помощь?",
        "subject_hint" to "Например: проблема с аккаунтом, сервером, настройкой или функцией приложения",
        "details_question" to "Расскажите подробнее, что происходит",
        "details_hint" to "Опишите, что вы делали, что ожидали увидеть и что произошло. Если появился код или сообщение об ошибке, укажите его.",
        "email" to "Электронная почта",
        "logs_desc" to "Журнал поможет нам проверить технические события приложения. Пароли и приватные ключи не отправляются.",
        "send_logs" to "Отправить журнал ошибок",
        "back" to "Назад",
        "send_report" to "Отправить отчёт"
    )
    // Only the first two characters decide: ru-by selects Russian, and fr or de fall through to
    // Spanish.
    val normalized = language.lowercase()
    val selected = when {
        normalized.startsWith("ru") -> ru
        normalized.startsWith("en") -> en
        else -> es
    }
    // A key missing from the chosen map yields the key itself instead of throwing. Example: cancel
    // is in none of these maps, so otherText with key cancel returns the word cancel.
    return selected[key] ?: key
}

// Streaming solutions step of the support sheet: a scrollable column with a back button,
// the quick-fix texts, tip rows with dividers, and the contact and cancel buttons.
@Composable
private fun StreamingSolutionsStep(language: String, onBack: () -> Unit, onContact: () -> Unit, onCancel: () -> Unit) {
    // The usual page chain on one line: height cap, navigation-bar inset outside the scroll, then
    // padding inside it.
    Column(Modifier.fillMaxWidth().heightIn(max = 760.dp).navigationBarsPadding().verticalScroll(rememberScrollState()).padding(start = 22.dp, end = 22.dp, bottom = 24.dp)) {
        // 2f / 3f marks the middle of three steps, matching the other tips pages.
        SupportProgress(2f / 3f)
        Spacer(Modifier.height(10.dp))
        Text(streamingText(language, "step2"), color = SupportSheetAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(14.dp))
        // Same 42dp back circle as the other pages; clickable merges the icon's localized
        // description into the control.
        Box(Modifier.size(42.dp).background(SupportSheetSoft, CircleShape).clickable(onClick = onBack), contentAlignment = Alignment.Center) {
            Icon(Icons.Outlined.ArrowBack, contentDescription = streamingText(language, "back"), modifier = Modifier.size(23.dp), tint = SupportSheetText)
        }
        Spacer(Modifier.height(18.dp))
        Text(streamingText(language, "quick"), color = SupportSheetText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(streamingText(language, "quick_desc"), color = SupportSheetMuted, fontSize = 15.sp, lineHeight = 21.sp)
        Spacer(Modifier.height(16.dp))
        // Four tips joined by semicolons on one line with a divider between each pair, three
        // dividers in all; the order on screen is server, restart, DNS, region.
        SupportTipRow(streamingText(language, "tip_server")); SupportProblemDivider(); SupportTipRow(streamingText(language, "tip_restart")); SupportProblemDivider(); SupportTipRow(streamingText(language, "tip_dns")); SupportProblemDivider(); SupportTipRow(streamingText(language, "tip_region"))
        Spacer(Modifier.height(22.dp))
        // Centred prompt; the column itself aligns children to the start.
        Text(streamingText(language, "not_work"), modifier = Modifier.align(Alignment.CenterHorizontally), color = SupportSheetMuted, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(10.dp))
        // SupportBottomSheet wires onContact to open STREAMING_REPORT.
        Button(onClick = onContact, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(containerColor = SupportSheetAccent, contentColor = Color.White)) {
            Text(streamingText(language, "contact"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(8.dp))
        // onCancel is the caller's onDismiss, so this closes the sheet.
        TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
            Text(streamingText(language, "cancel"), color = SupportSheetMuted, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/*
 * The streaming report step of the support bottom sheet, with its
 * progress header, back button, text fields, log switch and send button.
 */
@Composable
private fun StreamingReportStep(
    language: String,
    onBack: () -> Unit,
    onSendReport: (String, String, String, String, String, Boolean) -> Unit
) {
    // Five text fields and the log flag, each a delegated remembered state local to this page; all
    // of them reset when the step leaves the sheet.
    var email by remember { mutableStateOf("") }
    var service by remember { mutableStateOf("") }
    var server by remember { mutableStateOf("") }
    var device by remember { mutableStateOf("") }
    var problem by remember { mutableStateOf("") }
    // Log sharing starts on, as in most report forms here.
    var sendLogs by remember { mutableStateOf(true) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp)
    ) {
        // Full bar for the last of three steps.
        SupportProgress(1f)
        Spacer(Modifier.height(10.dp))
        // Every text here comes from streamingText, so a new label needs a key in all three of its
        // language branches.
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
        // Named singleLine and an email keyboard; the placeholder literal is the same in every
        // language.
        SupportTextField(email, { email = it }, "correo@ejemplo.com", singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
        Spacer(Modifier.height(16.dp))

        SupportFieldLabel(streamingText(language, "service_question"))
        Spacer(Modifier.height(7.dp))
        // maxLines = 2 without singleLine lets the field wrap to two visible lines and then scroll
        // inside itself; minLines stays 1.
        SupportTextField(service, { service = it }, streamingText(language, "service_hint"), maxLines = 2)
        Spacer(Modifier.height(16.dp))

        SupportFieldLabel(streamingText(language, "server_question"))
        Spacer(Modifier.height(7.dp))
        // The server answer is kept to one line.
        SupportTextField(server, { server = it }, streamingText(language, "server_hint"), singleLine = true)
        Spacer(Modifier.height(16.dp))

        SupportFieldLabel(streamingText(language, "device_question"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(device, { device = it }, streamingText(language, "device_hint"), maxLines = 2)
        Spacer(Modifier.height(16.dp))

        SupportFieldLabel(streamingText(language, "problem_question"))
        Spacer(Modifier.height(7.dp))
        // Up to four visible lines for the description before the field scrolls internally.
        SupportTextField(problem, { problem = it }, streamingText(language, "problem_hint"), maxLines = 4)
        Spacer(Modifier.height(18.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SupportSheetSoft, RoundedCornerShape(18.dp))
                .padding(horizontal = 15.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(streamingText(language, "send_logs"), color = SupportSheetText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Text(streamingText(language, "logs_desc"), color = SupportSheetMuted, fontSize = 13.sp, lineHeight = 18.sp)
            }
            Spacer(Modifier.size(12.dp))
            // Switch colours match every other logs switch: accent track when on, divider track
            // when off.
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
        // All five text fields must be non-blank; the log flag never blocks sending. Example: with
        // four fields filled and a server field of only spaces, the button stays disabled.
        val canSend = email.isNotBlank() && service.isNotBlank() && server.isNotBlank() && device.isNotBlank() && problem.isNotBlank()
        // Values go out untrimmed, by position, in the order email, service, server, device,
        // problem, log flag; onSendReport's six parameters receive them in exactly that order.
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

// Private helpers that read the streaming report step's state values and submit them,
// plus the localized text lookup for the streaming report screens.

private val serviceValue = { state: MutableState<String> -> state.value }

private val deviceValue = { state: MutableState<String> -> state.value }

private val versionValue = { state: MutableState<String> -> state.value }

private val problemValue = { state: MutableState<String> -> state.value }

private val serverValue = { state: MutableState<String> -> state.value }

private val submitLogErrorsValue = { state: MutableState<Boolean> -> state.value }

private val setSubmitLogErrors = { state: MutableState<Boolean>, value: Boolean -> state.value = value }

// Passes the trimmed report fields and the log flag to the report callback.
private val submitStreamingReport = { onReportStreaming: (
    service: String,
    device: String,
    versionApp: String,
    problem: String,
    serverName: String,
    submitLogErrors: Boolean
) -> Unit, serviceState: MutableState<String>, deviceState: MutableState<String>, versionState: MutableState<String>, problemState: MutableState<String>, serverState: MutableState<String>, submitLogErrorsState: MutableState<Boolean> ->
    onReportStreaming(
        serviceValue(serviceState).trim(),
        deviceValue(deviceState).trim(),
        versionValue(versionState).trim(),
        problemValue(problemState).trim(),
        serverValue(serverState).trim(),
        submitLogErrorsValue(submitLogErrorsState)
    )
}

// Russian and English by language prefix, Spanish for every other language; unknown keys are returned as they are.
private fun streamingText(language: String, key: String): String {
    // lowercase() without a locale argument is locale-independent in Kotlin, so the prefix test
    // behaves the same on every device; RU and ru-RU both pick Russian.
    val normalized = language.lowercase()
    return when {
        // Each language branch is its own when over keys, so a new text must be added to all
        // three; a key left out of one branch shows the raw key in that language only.
        normalized.startsWith("ru") -> when (key) {
            "report_title" -> "Проблема со стримингом"
            "step2" -> "Шаг 2 из 3"
            "contact" -> "Связаться с нами"
            "service_question" -> "Какой стриминговый сервис вы используете?"
            "service_hint" -> "Например: Netflix, Disney+, Max, Prime Video"
            "step3" -> "Шаг 3 из 3"
            "device_question" -> "На каком устройстве возникает проблема?"
            "device_hint" -> "Например: Android, Android TV, телевизор, браузер"
            "email" -> "Электронная почта"
            "problem_question" -> "Что именно происходит?"
            "problem_hint" -> "Например: сервис видит VPN, не загружает видео, показывает другой регион или выдаёт код ошибки."
            "quick" -> "Быстрые решения"
            "quick_desc" -> "Эти советы могут помочь быстрее решить проблему со стримингом."
            "tip_server" -> "Попробуйте другой сервер PellaTec. Доступ к Netflix, Disney+, Max и другим сервисам может отличаться в зависимости от локации."
            "tip_region" -> "Проверьте, что выбранная страна соответствует каталогу или региону, который вы хотите открыть."
            "tip_restart" -> "Полностью закройте стриминговое приложение после подключения VPN и откройте его снова."
            "tip_dns" -> "Отключите пользовательский DNS, прокси или блокировщик рекламы, чтобы сервис использовал только VPN-соединение."
            "not_work" -> "Не помогло?"
            "send_logs" -> "Отправить журнал ошибок"
            "logs_desc" -> "Журнал поможет проверить подключение к выбранному серверу. Пароли и приватные ключи не отправляются."
            "server_question" -> "К какому серверу PellaTec вы подключены?"
            "server_hint" -> "Например: Finland или USA"
            "back" -> "Назад"
            "send_report" -> "Отправить отчёт"
            "cancel" -> "Отмена"
            else -> key
        }
        // English branch; same keys as the Russian one above.
        normalized.startsWith("en") -> when (key) {
            "report_title" -> "Streaming problem"
            "step2" -> "Step 2 of 3"
            "contact" -> "Contact us"
            "service_question" -> "Which streaming service are you using?"
            "service_hint" -> "For example: Netflix, Disney+, Max, Prime Video"
            "step3" -> "Step 3 of 3"
            "device_question" -> "Which device has the problem?"
            "device_hint" -> "For example: Android, Android TV, television, browser"
            "email" -> "Email"
            "problem_question" -> "What exactly happens?"
            "problem_hint" -> "For example: the service detects a VPN, video won't load, the wrong region appears, or an error code is shown."
            "quick" -> "Quick solutions"
            "quick_desc" -> "These suggestions may help you solve the streaming problem faster."
            "tip_server" -> "Try another PellaTec server. Access to Netflix, Disney+, Max, and other services can vary by location."
            "tip_region" -> "Make sure the selected country matches the catalog or region you are trying to access."
            "tip_restart" -> "Fully close the streaming app after connecting the VPN, then open it again."
            "tip_dns" -> "Disable custom DNS, proxies, or ad blockers so the service uses only the VPN connection."
            "not_work" -> "Didn't work?"
            "send_logs" -> "Send error logs"
            "logs_desc" -> "The log helps us verify the connection to the selected server. Passwords and private keys are not included."
            "server_question" -> "Which PellaTec server are you connected to?"
            "server_hint" -> "For example: Finland or USA"
            "back" -> "Back"
            "send_report" -> "Send report"
            "cancel" -> "Cancel"
            else -> key
        }
        else -> when (key) {
            "report_title" -> "Problema con streaming"
            "step2" -> "Paso 2 de 3"
            "contact" -> "Contáctanos"
            "service_question" -> "¿Qué servicio de streaming estás intentando utilizar?"
            "service_hint" -> "Por ejemplo: Netflix, Disney+, Max, Prime Video"
            "step3" -> "Paso 3 de 3"
            "device_question" -> "¿En qué dispositivo ocurre el problema?"
            "device_hint" -> "Por ejemplo: Android, Android TV, televisor o navegador"
            "email" -> "Correo"
            "problem_question" -> "¿Qué ocurre exactamente?"
            "problem_hint" -> "Por ejemplo: detecta la VPN, no carga el vídeo, muestra otra región o aparece un código de error."
            "quick" -> "Soluciones rápidas"
            "quick_desc" -> "Estos consejos podrían ayudarte a resolver más rápido el problema de streaming."
            "tip_server" -> "Prueba otro servidor de PellaTec. El acceso a Netflix, Disney+, Max y otros servicios puede variar según la ubicación."
            "tip_region" -> "Comprueba que el país seleccionado corresponde al catálogo o región que quieres abrir."
            "tip_restart" -> "Cierra completamente la app de streaming después de conectar la VPN y vuelve a abrirla."
            "tip_dns" -> "Desactiva DNS personalizados, proxies o bloqueadores para que el servicio utilice únicamente la conexión VPN."
            "not_work" -> "¿No funcionó?"
            "send_logs" -> "Enviar registro de errores"
            "logs_desc" -> "El registro nos ayudará a comprobar la conexión con el servidor seleccionado. No incluye contraseñas ni claves privadas."
            "server_question" -> "¿A qué servidor de PellaTec estás conectado?"
            "server_hint" -> "Por ejemplo: Finlandia o Estados Unidos"
            "back" -> "Volver"
            "send_report" -> "Enviar informe"
            "cancel" -> "Cancelar"
            else -> key
        }
    }
}

/**
 * Tips page for sites or services that will not open: three tips on DNS, server and browser, then
 * contact and cancel, with texts from websiteText. Several calls pass arguments by position: Box
 * takes contentAlignment second, Icon takes contentDescription and modifier second and third, and
 * buttonColors takes containerColor then contentColor, so reordering those arguments changes what
 * they set.
 */
@Composable
private fun WebsiteSolutionsStep(
    language: String,
    onBack: () -> Unit,
    onContact: () -> Unit,
    onCancel: () -> Unit
) {
    // top = 0.dp equals the default and is only written out; otherwise the chain matches the other
    // pages.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, top = 0.dp, end = 22.dp, bottom = 24.dp)
    ) {
        // Two thirds, the middle of three steps.
        SupportProgress(2f / 3f)
        Spacer(Modifier.height(10.dp))
        Text(websiteText(language, "step2"), color = SupportSheetAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(14.dp))
        // Positional Alignment.Center fills Box's contentAlignment parameter.
        Box(
            Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable(onClick = onBack),
            Alignment.Center
        ) {
            // Positional arguments here are the vector, the localized contentDescription and the
            // 23dp modifier, in that order.
            Icon(Icons.Outlined.ArrowBack, websiteText(language, "back"), Modifier.size(23.dp), tint = SupportSheetText)
        }
        Spacer(Modifier.height(18.dp))
        Text(websiteText(language, "quick"), color = SupportSheetText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(websiteText(language, "quick_desc"), color = SupportSheetMuted, fontSize = 15.sp, lineHeight = 21.sp)
        Spacer(Modifier.height(16.dp))
        // Tips appear in the order DNS, server, browser, each separated by a divider.
        SupportTipRow(websiteText(language, "tip_dns"))
        SupportProblemDivider()
        SupportTipRow(websiteText(language, "tip_server"))
        SupportProblemDivider()
        SupportTipRow(websiteText(language, "tip_browser"))
        Spacer(Modifier.height(22.dp))
        // align centres just this prompt within the start-aligned column.
        Text(
            websiteText(language, "not_work"),
            color = SupportSheetMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
        Spacer(Modifier.height(10.dp))
        // SupportBottomSheet wires onContact to open WEBSITE_REPORT.
        Button(
            onClick = onContact,
            Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(SupportSheetAccent, Color.White)
        ) {
            Text(websiteText(language, "contact"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(8.dp))
        // Cancel closes the sheet through the caller's onDismiss.
        TextButton(onClick = onCancel, Modifier.fillMaxWidth()) {
            Text(websiteText(language, "cancel"), color = SupportSheetMuted, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * Report form for a site or service that will not open: email, site, server, DNS or proxy or
 * ad-blocker status, what happens, and a logs switch that starts on. Field states are local and
 * delegated, so they clear when the step leaves the sheet. The button passes six values untrimmed,
 * in the order email, site, server, DNS status, error message, log flag, matching onSend's six
 * parameters.
 */
@Composable
private fun WebsiteReportStep(
    language: String,
    onBack: () -> Unit,
    onSend: (String, String, String, String, String, Boolean) -> Unit,
) {
    var email by remember { mutableStateOf("") }
    var site by remember { mutableStateOf("") }
    var server by remember { mutableStateOf("") }
    var dnsStatus by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf("") }
    // Log sharing starts on.
    var sendLogs by remember { mutableStateOf(true) }
    // The DNS field is optional; every other field must be filled in.
    val canSend = email.isNotBlank() &&
        site.isNotBlank() &&
        server.isNotBlank() &&
        errorMessage.isNotBlank()
    // Alignment.Start is the Column default and is only written out.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Full bar for the final step.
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
        // This form has no title text: the step label and the back button lead straight into the
        // email field.
        SupportFieldLabel(websiteText(language, "email"))
        Spacer(modifier = Modifier.height(7.dp))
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
        // The site field starts three lines tall and can grow without limit, since maxLines keeps
        // its unlimited default.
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
        // The DNS answer is sent with the rest but does not gate the button, and its hint asks the
        // user to write a plain no when nothing is in use.
        SupportTextField(
            value = dnsStatus,
            onValueChange = { dnsStatus = it },
            placeholder = websiteText(language, "dns_hint"),
            minLines = 2,
        )
        Spacer(modifier = Modifier.height(16.dp))
        SupportFieldLabel(websiteText(language, "error_question"))
        Spacer(modifier = Modifier.height(7.dp))
        // Four starting lines for the error description, the tallest field on this form.
        SupportTextField(
            value = errorMessage,
            onValueChange = { errorMessage = it },
            placeholder = websiteText(language, "error_hint"),
            minLines = 4,
        )
        Spacer(modifier = Modifier.height(18.dp))
        // Logs row: tinted rounded box with the texts taking weight(1f) and the switch at the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SupportSheetSoft, RoundedCornerShape(18.dp))
                .padding(horizontal = 15.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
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
        // The click passes values as typed; canSend, computed above the layout, is what keeps the
        // button off until the four required fields are non-blank.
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

// Second support step: quick tips, then the contact and cancel actions.
@Composable
private fun AppSolutionsStep(
    language: String,
    onBack: () -> Unit,
    onContact: () -> Unit,
    onCancel: () -> Unit,
) {
    // Same page chain as the other tips pages; top = 0.dp and Arrangement.Top are defaults that
    // are only written out.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, top = 0.dp, end = 22.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // 0.6666667f is the float nearest two thirds, equal to 2f / 3f.
        SupportProgress(0.6666667f)
        Spacer(Modifier.height(10.dp))
        // Texts on both app pages come from appUsageText.
        Text(
            text = appUsageText(language, "step2"),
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
            // The icon's localized description labels the whole back circle, because clickable
            // merges child semantics.
            Icon(
                imageVector = Icons.Outlined.ArrowBack,
                contentDescription = appUsageText(language, "back"),
                modifier = Modifier.size(23.dp),
                tint = SupportSheetText,
            )
        }
        Spacer(Modifier.height(18.dp))
        Text(
            text = appUsageText(language, "quick"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = appUsageText(language, "quick_desc"),
            color = SupportSheetMuted,
            fontSize = 15.sp,
            lineHeight = 21.sp,
        )
        Spacer(Modifier.height(16.dp))
        // Three tips in the order log out, restart, update, with dividers between them.
        SupportTipRow(appUsageText(language, "tip_logout"))
        SupportProblemDivider()
        SupportTipRow(appUsageText(language, "tip_restart"))
        SupportProblemDivider()
        SupportTipRow(appUsageText(language, "tip_update"))
        Spacer(Modifier.height(22.dp))
        // Centred prompt inside the start-aligned column.
        Text(
            text = appUsageText(language, "not_work"),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = SupportSheetMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(Modifier.height(10.dp))
        // SupportBottomSheet wires onContact to open APP_REPORT.
        Button(
            onClick = onContact,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White,
            ),
        ) {
            Text(
                text = appUsageText(language, "contact"),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(Modifier.height(8.dp))
        // Cancel closes the sheet through the caller's onDismiss.
        TextButton(
            onClick = onCancel,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = appUsageText(language, "cancel"),
                color = SupportSheetMuted,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * Extension readers and a writer on MutableState; each returns or sets value directly, with no
 * trimming or checks.
 */
private fun MutableState<String>.readTitleText(): String = value

private fun MutableState<String>.readDetailsText(): String = value

private fun MutableState<String>.readEmailText(): String = value

private fun MutableState<String>.readAttemptsText(): String = value

private fun MutableState<Boolean>.readIncludeDiagnostics(): Boolean = value

private fun MutableState<Boolean>.setIncludeDiagnostics(value: Boolean) {
    this.value = value
}

/**
 * Reads every state at the moment it runs, trims the four strings and passes the flag unchanged.
 * Arguments are positional, so they reach onSubmit in the order title, description, email,
 * attempts, includeDiagnostics.
 */
private fun submitAppReport(
    onSubmit: (title: String, description: String, email: String, attempts: String, includeDiagnostics: Boolean) -> Unit,
    titleText: MutableState<String>,
    detailsText: MutableState<String>,
    emailText: MutableState<String>,
    attemptsText: MutableState<String>,
    includeDiagnostics: MutableState<Boolean>
) {
    // Trimming happens only here; the states themselves keep whatever whitespace was typed.
    onSubmit(
        titleText.readTitleText().trim(),
        detailsText.readDetailsText().trim(),
        emailText.readEmailText().trim(),
        attemptsText.readAttemptsText().trim(),
        includeDiagnostics.readIncludeDiagnostics()
    )
}

// Languages other than Russian and English fall back to Spanish; unknown keys are returned as-is.
private fun appUsageText(language: String, key: String): String {
    // Locale.ROOT keeps the lowercasing independent of the device locale; the other lookups get
    // the same result from Kotlin's argument-free lowercase().
    val normalized = language.lowercase(Locale.ROOT)
    return when {
        // One table serves both AppSolutionsStep and AppReportStep, so tip keys and form keys sit
        // side by side; a new key must be added to all three branches.
        normalized.startsWith("ru") -> when (key) {
            "cancel" -> "Отмена"
            "back" -> "Назад"
            "email" -> "Электронная почта"
            "step2" -> "Шаг 2 из 3"
            "step3" -> "Шаг 3 из 3"
            "quick" -> "Быстрые решения"
            "quick_desc" -> "Эти советы могут помочь быстрее решить проблему."
            "tip_logout" -> "Выйдите из аккаунта и войдите снова."
            "tip_restart" -> "Полностью закройте приложение и откройте его снова."
            "tip_update" -> "Убедитесь, что установлена последняя версия PellaTec VPN."
            "not_work" -> "Не помогло?"
            "send_logs" -> "Отправить журнал ошибок"
            "logs_desc" -> "Журнал помогает определить причину ошибки приложения. Пароли и приватные ключи не отправляются."
            "report_title" -> "Проблема в приложении"
            "problem_question" -> "В чём проблема?"
            "problem_hint" -> "Опишите проблему как можно подробнее и укажите текст ошибки, если он появляется."
            "what_doing" -> "Что вы пытались сделать?"
            "what_doing_hint" -> "Например: открыть настройки, выбрать сервер или подключить VPN"
            "solutions_question" -> "Какие быстрые решения вы уже пробовали?"
            "solutions_hint" -> "Например: перезапустил приложение, заново вошёл в аккаунт и проверил обновления"
            "contact" -> "Связаться с нами"
            "send_report" -> "Отправить отчёт"
            else -> key
        }
        // English branch; any language that starts with neither ru nor en reaches the Spanish
        // branch below.
        normalized.startsWith("en") -> when (key) {
            "cancel" -> "Cancel"
            "back" -> "Back"
            "email" -> "Email"
            "step2" -> "Step 2 of 3"
            "step3" -> "Step 3 of 3"
            "quick" -> "Quick solutions"
            "quick_desc" -> "These suggestions may help you solve the problem faster."
            "tip_logout" -> "Log out of your account and sign in again."
            "tip_restart" -> "Fully close the app and open it again."
            "tip_update" -> "Make sure you have the latest version of PellaTec VPN installed."
            "not_work" -> "Didn't work?"
            "send_logs" -> "Send error logs"
            "logs_desc" -> "The log helps identify the cause of the app error. Passwords and private keys are not included."
            "report_title" -> "App problem"
            "problem_question" -> "What is the problem?"
            "problem_hint" -> "Describe the problem in as much detail as possible and include any error message you see."
            "what_doing" -> "What were you trying to do?"
            "what_doing_hint" -> "For example: open settings, choose a server, or connect the VPN"
            "solutions_question" -> "Which quick solutions have you tried?"
            "solutions_hint" -> "For example: restarted the app, signed in again, and checked for updates"
            "contact" -> "Contact us"
            "send_report" -> "Send report"
            else -> key
        }
        else -> when (key) {
            "cancel" -> "Cancelar"
            "back" -> "Volver"
            "email" -> "Correo"
            "step2" -> "Paso 2 de 3"
            "step3" -> "Paso 3 de 3"
            "quick" -> "Soluciones rápidas"
            "quick_desc" -> "Estos consejos podrían ayudarte a resolver el problema más rápido."
            "tip_logout" -> "Cierra sesión y vuelve a iniciarla."
            "tip_restart" -> "Cierra completamente la aplicación y vuelve a abrirla."
            "tip_update" -> "Comprueba que tienes instalada la última versión de PellaTec VPN."
            "not_work" -> "¿No funcionó?"
            "send_logs" -> "Enviar registro de errores"
            "logs_desc" -> "El registro ayuda a identificar la causa del error de la aplicación. No incluye contraseñas ni claves privadas."
            "report_title" -> "Problema al usar la aplicación"
            "problem_question" -> "¿Cuál es el problema?"
            "problem_hint" -> "Describe el problema con el mayor detalle posible e indica cualquier mensaje de error que aparezca."
            "what_doing" -> "¿Qué intentabas hacer?"
            "what_doing_hint" -> "Por ejemplo: abrir Ajustes, elegir un servidor o conectar la VPN"
            "solutions_question" -> "¿Qué soluciones rápidas has intentado?"
            "solutions_hint" -> "Por ejemplo: reinicié la app, volví a iniciar sesión y comprobé si había actualizaciones"
            "contact" -> "Contáctanos"
            "send_report" -> "Enviar informe"
            else -> key
        }
    }
}

// Final step of the unstable-connection report: contact and context fields plus the log-sharing switch.
@Composable
private fun UnstableReportStep(
    language: String,
    onBack: () -> Unit,
    onSubmit: (String, String, String, String, Boolean) -> Unit
) {
    // Plain MutableState holders read and written through .value: four text fields plus the log
    // flag, all remembered only while this page is shown.
    val email = remember { mutableStateOf("") }
    val network = remember { mutableStateOf("") }
    val trigger = remember { mutableStateOf("") }
    val solutions = remember { mutableStateOf("") }
    // Log sharing starts on.
    val logs = remember { mutableStateOf(true) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp)
    ) {
        // Full bar for the last of three steps.
        SupportProgress(progress = 1f)
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = unstableText(language, "step3"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.height(14.dp))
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
        // Single-line email field with the email keyboard; the placeholder is a literal shared by
        // every language.
        SupportTextField(
            value = email.value,
            onValueChange = { email.value = it },
            placeholder = "correo@ejemplo.com",
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Network type starts two lines tall and can grow; it is free text here, not a choice.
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
        // Trigger and tried-solutions fields each start three lines tall.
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
        // All four text fields must be non-blank. Example: leaving tried solutions empty keeps the
        // button disabled even with the other three filled; the log flag does not matter.
        val canSubmit =
            email.value.isNotBlank() &&
                network.value.isNotBlank() &&
                trigger.value.isNotBlank() &&
                solutions.value.isNotBlank()
        // Values go out untrimmed in the order email, network, trigger, solutions, log flag,
        // matching onSubmit's five parameters by position.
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

// Report form for an unstable connection: quick tips, a few questions and an option to attach logs.
@Composable
private fun UnstableReportStep(
	language: String,
	networkTypes: List<String>,
	onBack: () -> Unit,
	onCancel: () -> Unit,
	onSendUnstableReport: (String, String, String, String, Boolean) -> Unit,
) {
	// rememberSaveable stores these values in saved instance state, so unlike the other forms they
	// survive configuration changes and activity recreation; String and Boolean are saveable
	// without a custom saver.
	var networkType by rememberSaveable { mutableStateOf("") }
	var wifiName by rememberSaveable { mutableStateOf("") }
	var instabilityTrigger by rememberSaveable { mutableStateOf("") }
	var triedSolutions by rememberSaveable { mutableStateOf("") }
	// Log sharing starts off on this form, unlike the forms that use a Switch.
	var sendLogs by rememberSaveable { mutableStateOf(false) }

	// Local helper that fixes the language, so each lookup below only names the key for
	// unstableText.
	fun text(key: String): String = unstableText(language, key)

	// Only width and scrolling are set here; there is no height cap, inset or side padding as on
	// the other pages.
	Column(
		modifier =
			Modifier
				.fillMaxWidth()
				.verticalScroll(rememberScrollState()),
	) {
		// onBack drives the back circle and onCancel the close icon; canGoBack = true makes the
		// back circle appear.
		SupportSheetHeader(
			title = text("report_title"),
			canGoBack = true,
			onBack = onBack,
			onClose = onCancel,
		)

		// Typography and colours come from MaterialTheme rather than the sheet palette, so this
		// form follows the app theme.
		Text(
			text = text("step2"),
			style = MaterialTheme.typography.labelSmall,
			color = MaterialTheme.colorScheme.onSurfaceVariant,
		)

		Text(
			text = text("quick"),
			style = MaterialTheme.typography.titleSmall,
		)

		Text(
			text = text("quick_desc"),
			style = MaterialTheme.typography.bodyMedium,
			color = MaterialTheme.colorScheme.onSurfaceVariant,
		)

		// The four tips are plain texts with no icons or dividers, in the order protocol, server,
		// network, battery.
		Text(
			text = text("tip_protocol"),
			style = MaterialTheme.typography.bodySmall,
		)

		Text(
			text = text("tip_server"),
			style = MaterialTheme.typography.bodySmall,
		)

		Text(
			text = text("tip_network"),
			style = MaterialTheme.typography.bodySmall,
		)

		Text(
			text = text("tip_battery"),
			style = MaterialTheme.typography.bodySmall,
		)

		// Step three label follows the tips inside the same scrolling column.
		Text(
			text = text("step3"),
			style = MaterialTheme.typography.labelSmall,
			color = MaterialTheme.colorScheme.onSurfaceVariant,
		)

		Text(
			text = text("network_type"),
			style = MaterialTheme.typography.titleSmall,
		)

		// Chips are built from networkTypes exactly as given, and a tap stores that chip's own
		// string, so networkType can only become one of those values.
		SupportSingleChoiceChips(
			values = networkTypes,
			selected = networkType,
			onSelect = { networkType = it },
		)

		// Labelled with a fixed Wi-Fi SSID string instead of a looked-up text; the hint still
		// follows language.
		SupportInlineField(
			value = wifiName,
			onValueChange = { wifiName = it },
			label = "Wi-Fi SSID",
			hint = text("network_hint"),
		)

		// multiline = true turns singleLine off, so the field keeps SupportTextField's unlimited
		// maxLines.
		SupportInlineField(
			value = instabilityTrigger,
			onValueChange = { instabilityTrigger = it },
			label = text("trigger_question"),
			hint = text("trigger_hint"),
			multiline = true,
		)

		// Tried solutions uses the same multiline field as the trigger question.
		SupportInlineField(
			value = triedSolutions,
			onValueChange = { triedSolutions = it },
			label = text("solutions_question"),
			hint = text("solutions_hint"),
			multiline = true,
		)

		Row(
			modifier = Modifier.fillMaxWidth(),
			verticalAlignment = Alignment.CenterVertically,
		) {
			// A Checkbox instead of a Switch; it writes the same saveable flag.
			Checkbox(
				checked = sendLogs,
				onCheckedChange = { sendLogs = it },
			)

			Text(
				text = text("send_logs"),
				style = MaterialTheme.typography.bodyMedium,
				modifier = Modifier.padding(start = 8.dp),
			)
		}

		// The logs description sits below the checkbox row in smaller muted type.
		Text(
			text = text("logs_desc"),
			style = MaterialTheme.typography.bodySmall,
			color = MaterialTheme.colorScheme.onSurfaceVariant,
		)

		// Cancel and send share one row; Cancel calls onCancel, the same callback as the header's
		// close icon.
		Row(
			modifier = Modifier.fillMaxWidth(),
			verticalAlignment = Alignment.CenterVertically,
		) {
			TextButton(onClick = onCancel) {
				Text(text("cancel"))
			}

			// Values are trimmed before the call, in the order network type, Wi-Fi name, trigger,
			// tried solutions, log flag; contentPadding of 16dp on every side replaces the default
			// button padding.
			Button(
				onClick = {
					onSendUnstableReport(
						networkType.trim(),
						wifiName.trim(),
						instabilityTrigger.trim(),
						triedSolutions.trim(),
						sendLogs,
					)
				},
				contentPadding = PaddingValues(16.dp),
			) {
				Text(text("send_report"))
			}
		}
	}
}

// Russian and English are picked by language prefix, Spanish otherwise; unknown keys are returned as is.
private fun unstableText(
	language: String,
	key: String,
): String {
	// Locale-independent lowercasing, so Ru and RU select Russian on any device.
	val lang = language.lowercase()
	return when {
		// One table serves UnstableSolutionsStep and both UnstableReportStep forms; tip_protocol
		// and tip_battery are read by the tips page and by the saveable form alike.
		lang.startsWith("ru") ->
			when (key) {
				"report_title" -> "Нестабильное соединение"
				"step2" -> "Шаг 2 из 3"
				"network_type" -> "Тип сети"
				"network_hint" -> "Например: домашний Wi-Fi, мобильная сеть, публичный Wi-Fi"
				"tip_network" -> "Переключитесь между Wi-Fi и мобильной сетью, чтобы проверить стабильность другой сети."
				"trigger_question" -> "Есть ли действие, после которого соединение становится нестабильным?"
				"trigger_hint" -> "Например: блокировка экрана, смена сети или работа приложения в фоне"
				"step3" -> "Шаг 3 из 3"
				"quick" -> "Быстрые решения"
				"quick_desc" -> "Эти советы могут помочь быстрее решить проблему."
				"tip_protocol" -> "Попробуйте другой VPN-протокол."
				"tip_server" -> "Попробуйте другой сервер. Более близкая локация часто обеспечивает более стабильное соединение."
				"tip_battery" -> "Отключите режим энергосбережения. Ограничения батареи могут прерывать работу VPN в фоновом режиме."
				"solutions_question" -> "Какие быстрые решения вы уже пробовали?"
				"solutions_hint" -> "Например: другой сервер, другой протокол, смена сети или отключение энергосбережения"
				"contact" -> "Связаться с нами"
				"back" -> "Назад"
				"send_report" -> "Отправить отчёт"
				"not_work" -> "Не помогло?"
				"send_logs" -> "Отправить журнал ошибок"
				"logs_desc" -> "Журнал помогает определить причину разрывов и нестабильности. Пароли и приватные ключи не отправляются."
				"email" -> "Электронная почта"
				"cancel" -> "Отмена"
				else -> key
			}

		// English branch, with the same keys as the Russian one.
		lang.startsWith("en") ->
			when (key) {
				"report_title" -> "Unstable connection"
				"step2" -> "Step 2 of 3"
				"network_type" -> "Network type"
				"network_hint" -> "For example: home Wi-Fi, mobile data, public Wi-Fi"
				"tip_network" -> "Switch between Wi-Fi and mobile data to check whether another network is more stable."
				"trigger_question" -> "Is there a specific action that makes the connection unstable?"
				"trigger_hint" -> "For example: locking the screen, changing networks, or leaving the app in the background"
				"step3" -> "Step 3 of 3"
				"quick" -> "Quick solutions"
				"quick_desc" -> "These suggestions may help you solve the problem faster."
				"tip_protocol" -> "Try another VPN protocol."
				"tip_server" -> "Try another server. A closer location often provides a more stable connection."
				"tip_battery" -> "Turn off battery saver. Battery restrictions can interrupt the VPN while it runs in the background."
				"solutions_question" -> "Which quick solutions have you tried?"
				"solutions_hint" -> "For example: another server, another protocol, changing networks, or disabling battery saver"
				"contact" -> "Contact us"
				"back" -> "Back"
				"send_report" -> "Send report"
				"not_work" -> "Didn't work?"
				"send_logs" -> "Send error logs"
				"logs_desc" -> "The log helps identify the cause of interruptions and instability. Passwords and private keys are not included."
				"email" -> "Email"
				"cancel" -> "Cancel"
				else -> key
			}

		else ->
			when (key) {
				"report_title" -> "Conexión débil o inestable"
				"step2" -> "Paso 2 de 3"
				"network_type" -> "Tipo de red"
				"network_hint" -> "Por ejemplo: Wi-Fi de casa, datos móviles, Wi-Fi público"
				"tip_network" -> "Cambia entre Wi-Fi y datos móviles para comprobar si otra red ofrece mayor estabilidad."
				"trigger_question" -> "¿Hay alguna acción específica que vuelva inestable la conexión?"
				"trigger_hint" -> "Por ejemplo: bloquear el dispositivo, cambiar de red o dejar la app en segundo plano"
				"step3" -> "Paso 3 de 3"
				"quick" -> "Soluciones rápidas"
				"quick_desc" -> "Estos consejos podrían ayudarte a resolver el problema más rápido."
				"tip_protocol" -> "Intenta otro protocolo VPN."
				"tip_server" -> "Prueba otro servidor. Una ubicación más cercana suele ofrecer una conexión más estable."
				"tip_battery" -> "Desactiva el ahorro de batería. Las restricciones de energía pueden interrumpir la VPN cuando funciona en segundo plano."
				"solutions_question" -> "¿Qué soluciones rápidas has intentado?"
				"solutions_hint" -> "Por ejemplo: otro servidor, otro protocolo, cambiar de red o desactivar el ahorro de batería"
				"contact" -> "Contáctanos"
				"back" -> "Volver"
				"send_report" -> "Enviar informe"
				"not_work" -> "¿No funcionó?"
				"send_logs" -> "Enviar registro de errores"
				"logs_desc" -> "El registro ayuda a identificar la causa de los cortes e inestabilidad. No incluye contraseñas ni claves privadas."
				"email" -> "Correo"
				"cancel" -> "Cancelar"
				else -> key
			}
	}
}

/**
 * Second screen of the support flow. Every label is looked up with connectingText(language, key),
 * so a new text needs a key there.
 */
@Composable
private fun ConnectingSolutionsStep(
    language: String,
    onBack: () -> Unit,
    onContact: () -> Unit,
    onCancel: () -> Unit
) {
    // Same page chain as the other tips pages.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 24.dp)
    ) {
        // Two thirds for the middle step.
        SupportProgress(2f / 3f)
        Spacer(Modifier.height(10.dp))
        Text(connectingText(language, "step2"), color = SupportSheetAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(14.dp))
        // Box and Icon written inline; the second positional Icon argument is the localized
        // contentDescription.
        Box(
            modifier = Modifier.size(42.dp).background(SupportSheetSoft, CircleShape).clickable(onClick = onBack),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Outlined.ArrowBack, connectingText(language, "back"), modifier = Modifier.size(23.dp), tint = SupportSheetText) }
        Spacer(Modifier.height(18.dp))
        Text(connectingText(language, "quick"), color = SupportSheetText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(connectingText(language, "quick_desc"), color = SupportSheetMuted, fontSize = 15.sp, lineHeight = 21.sp)
        Spacer(Modifier.height(16.dp))
        // Tips in the order server, protocol, network, with a divider between each pair.
        SupportTipRow(connectingText(language, "tip_server"))
        SupportProblemDivider()
        SupportTipRow(connectingText(language, "tip_protocol"))
        SupportProblemDivider()
        SupportTipRow(connectingText(language, "tip_network"))
        Spacer(Modifier.height(22.dp))
        Text(connectingText(language, "not_work"), modifier = Modifier.align(Alignment.CenterHorizontally), color = SupportSheetMuted, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(10.dp))
        // SupportBottomSheet wires onContact to open CONNECTING_REPORT.
        Button(
            onClick = onContact,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SupportSheetAccent, contentColor = Color.White)
        ) { Text(connectingText(language, "contact"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
        Spacer(Modifier.height(8.dp))
        // Cancel closes the sheet through the caller's onDismiss.
        TextButton(
            onClick = onCancel,
            modifier = Modifier.fillMaxWidth()
        ) { Text(connectingText(language, "cancel"), color = SupportSheetMuted, fontSize = 15.sp, fontWeight = FontWeight.Medium) }
    }
}

/**
 * Report form for failed connections: email, network type, server and tried solutions, plus a logs
 * switch that starts on. Unlike the other forms, the switch sits in a plain row with its
 * description underneath, not inside a tinted box. The button needs all four text fields non-blank
 * and passes them untrimmed with the flag, in the order email, network type, server, solutions,
 * log flag.
 */
@Composable
private fun ConnectingReportStep(
    language: String,
    onBack: () -> Unit,
    onSubmit: (String, String, String, String, Boolean) -> Unit,
) {
    var email by remember { mutableStateOf("") }
    var networkType by remember { mutableStateOf("") }
    var serverSummary by remember { mutableStateOf("") }
    var solutions by remember { mutableStateOf("") }
    var sendLogs by remember { mutableStateOf(true) }
    // Scroll state kept in a local only to pass to verticalScroll; rememberScrollState keeps the
    // position across recompositions of this page.
    val scroll = rememberScrollState()
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(scroll)
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp),
    ) {
        SupportProgress(1f)
        Spacer(Modifier.height(10.dp))
        Text(connectingText(language, "step3"), color = SupportSheetAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(14.dp))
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
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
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
        // Text with weight(1f) and the switch share this row, so a long label wraps before it can
        // push the switch off the edge.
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
        // Description placed below the row, outside any tinted box.
        Text(
            text = connectingText(language, "logs_desc"),
            color = SupportSheetMuted,
            fontSize = 13.sp,
            lineHeight = 18.sp,
        )
        Spacer(Modifier.height(18.dp))
        // All four text fields must be non-blank. Example: with network type only spaces the
        // button stays disabled.
        val ready = email.isNotBlank() && networkType.isNotBlank() &&
            serverSummary.isNotBlank() && solutions.isNotBlank()
        // Values go to onSubmit untrimmed, in the order email, network type, server, solutions,
        // log flag.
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
    // Delegated local states; all six reset when the step leaves the sheet.
    var email by remember { mutableStateOf("") }
    var networkType by remember { mutableStateOf("") }
    var whatAppTrying by remember { mutableStateOf("") }
    var currentVpnSpeed by remember { mutableStateOf("") }
    var currentPingSpeed by remember { mutableStateOf("") }
    // The log switch starts on.
    var sendErrorLogs by remember { mutableStateOf(true) }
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
        // Texts here come from appText, as on the payment pages, not from a per-category lookup.
        Text(appText(language, "support_step_3"), color = SupportSheetAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(14.dp))
        // clickable { onBack() } wraps the callback in a new lambda; the effect matches
        // clickable(onClick = onBack).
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
        // The bare true is the fourth positional parameter, singleLine.
        SupportTextField(email, { email = it }, "correo@ejemplo.com", true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "network_type"))
        Spacer(Modifier.height(7.dp))
        // Two visible lines before the field scrolls internally.
        SupportTextField(networkType, { networkType = it }, appText(language, "network_type_example"), maxLines = 2)
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "what_trying"))
        Spacer(Modifier.height(7.dp))
        // Up to three visible lines for what the user was doing.
        SupportTextField(whatAppTrying, { whatAppTrying = it }, appText(language, "what_trying_example"), maxLines = 3)
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "vpn_speed"))
        Spacer(Modifier.height(7.dp))
        // Positional true again means singleLine for the speed value.
        SupportTextField(currentVpnSpeed, { currentVpnSpeed = it }, appText(language, "vpn_speed_example"), true)
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "direct_speed"))
        Spacer(Modifier.height(7.dp))
        // Same single-line field for the direct speed value.
        SupportTextField(currentPingSpeed, { currentPingSpeed = it }, appText(language, "direct_speed_example"), true)

        Spacer(Modifier.height(18.dp))
        // Logs row: tinted rounded box, texts with weight(1f), switch at the end.
        Row(
            modifier = Modifier.fillMaxWidth().background(SupportSheetSoft, RoundedCornerShape(18.dp)).padding(horizontal = 15.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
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
        val isReadyToSend = email.isNotBlank()
            && networkType.isNotBlank()
            && whatAppTrying.isNotBlank()
            && currentVpnSpeed.isNotBlank()
            && currentPingSpeed.isNotBlank()
        // Argument order email, network type, what the user was trying, VPN speed, direct speed;
        // onSend receives them by position in that order.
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
 * Payment report form: email, a payment method picked from two chips, purchase details, a
 * description, and a logs switch that starts on. Fields use the filled SupportTextFieldFilled
 * style instead of the outlined one. SupportBottomSheet passes onReportWithConfig as onSubmit, so
 * the five values reach the caller untrimmed, in the order email, method code, purchase info,
 * description, log flag.
 */
@Composable
private fun PaymentReportStep(
    language: String,
    onBack: () -> Unit,
    onSubmit: (String, String, String, String, Boolean) -> Unit
) {
    var email by remember { mutableStateOf("") }
    // Stores a code, sbp or crypto, not the visible label, and starts as sbp. One chip is always
    // selected, so the method is never blank and is left out of canSubmit.
    var paymentMethod by remember { mutableStateOf("sbp") }
    var purchaseInfo by remember { mutableStateOf("") }
    var problemDescription by remember { mutableStateOf("") }
    var includeErrorLogs by remember { mutableStateOf(true) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp)
    ) {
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
            Icon(Icons.Outlined.ArrowBack, appText(language, "back"), modifier = Modifier.size(23.dp), tint = SupportSheetText)
        }
        Spacer(Modifier.height(18.dp))
        Text(appText(language, "payment_report_title"), color = SupportSheetText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(appText(language, "payment_report_desc"), color = SupportSheetMuted, fontSize = 14.sp, lineHeight = 20.sp)
        Spacer(Modifier.height(18.dp))
        SupportFieldLabel(appText(language, "support_email"))
        Spacer(Modifier.height(7.dp))
        // Named options, not keyboardOptions: SupportTextFieldFilled names this parameter
        // differently.
        SupportTextFieldFilled(email, { email = it }, "correo@ejemplo.com", singleLine = true, options = KeyboardOptions(keyboardType = KeyboardType.Email))
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "payment_method"))
        Spacer(Modifier.height(8.dp))
        // Two chips of equal width through weight(1f) with a 10dp gap. Each tap overwrites
        // paymentMethod, so exactly one chip is highlighted; example: tapping the second chip
        // stores crypto and the first chip's comparison becomes false.
        Row(Modifier.fillMaxWidth()) {
            // The first label is a fixed literal shown the same in every language; the second is
            // looked up through appText.
            PaymentMethodChipBordered("СБП", paymentMethod == "sbp", Modifier.weight(1f)) { paymentMethod = "sbp" }
            Spacer(Modifier.size(10.dp))
            PaymentMethodChipBordered(appText(language, "crypto"), paymentMethod == "crypto", Modifier.weight(1f)) { paymentMethod = "crypto" }
        }
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "what_bought_when"))
        Spacer(Modifier.height(7.dp))
        // Purchase info starts three lines tall and the description four; both keep growing since
        // the filled field has no maxLines parameter.
        SupportTextFieldFilled(purchaseInfo, { purchaseInfo = it }, appText(language, "purchase_example"), minLines = 3)
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appText(language, "describe_payment_problem"))
        Spacer(Modifier.height(7.dp))
        SupportTextFieldFilled(problemDescription, { problemDescription = it }, appText(language, "payment_problem_example"), minLines = 4)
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
        // Three text fields gate the button. Example: email and purchase info filled but a
        // description of only spaces keeps it disabled.
        val canSubmit = email.isNotBlank() && purchaseInfo.isNotBlank() && problemDescription.isNotBlank()
        // The method code is passed in second position, between email and purchase info.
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

// The filled text field of PaymentReportStep.
@Composable
private fun SupportTextFieldFilled(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    singleLine: Boolean = false,
    minLines: Int = 1,
    options: KeyboardOptions? = null
) {
    // Material3 TextField with all indicators transparent, so no underline shows in any state, and
    // the container stays SupportSheetSoft whether focused or not. A null options falls back to
    // KeyboardOptions.Default. There is no maxLines parameter, so TextField's own default applies.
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

// The bordered chip of PaymentReportStep.
@Composable
private fun PaymentMethodChipBordered(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Selection changes three things together: an 18%-alpha accent fill, an accent border instead
    // of the divider colour, and accent text. background and border get the same 14dp shape so
    // their corners line up, and clickable comes last so the whole 44dp box is the touch area.
    Box(
        modifier = modifier
            .height(44.dp)
            .background(if (selected) SupportSheetAccent.copy(alpha = 0.18f) else SupportSheetSoft, RoundedCornerShape(14.dp))
            .border(1.dp, if (selected) SupportSheetAccent else SupportSheetDivider, RoundedCornerShape(14.dp))
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // Text colour follows selection like the border.
        Text(label, color = if (selected) SupportSheetAccent else SupportSheetText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Readers and a writer for the payment form states; none trims or validates.
 */
private fun readReportEmail(state: MutableState<String>): String =
    state.value

private fun readReportPaymentMethod(state: MutableState<String>): String =
    state.value

private fun readReportPurchaseInfo(state: MutableState<String>): String =
    state.value

private fun readReportProblemDescription(state: MutableState<String>): String =
    state.value

private fun readReportFlag(state: MutableState<Boolean>): Boolean =
    state.value

private fun writeReportFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// The payment method is passed through untrimmed; the text fields are trimmed.
private fun submitPaymentReport(
    onSubmitReportClick: (String, String, String, String, Boolean) -> Unit,
    email: MutableState<String>,
    paymentMethod: MutableState<String>,
    purchaseInfo: MutableState<String>,
    problemDescription: MutableState<String>,
    includeErrorLogs: MutableState<Boolean>
) {
    // Arguments go in the callback's parameter order: email, paymentMethod, purchaseInfo,
    // problemDescription, includeErrorLogs.
    // State is read when the report is submitted, so the latest edits are sent.
    onSubmitReportClick(
        readReportEmail(email).trim(),
        readReportPaymentMethod(paymentMethod),
        readReportPurchaseInfo(purchaseInfo).trim(),
        readReportProblemDescription(problemDescription).trim(),
        readReportFlag(includeErrorLogs)
    )
}

/**
 * Label above each form field: 14sp semibold in the primary text colour. The spacing below it is
 * added by each caller.
 */
@Composable
private fun SupportFieldLabel(text: String) {
    Text(
        text = text,
        color = SupportSheetText,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Outlined field used by most forms. maxLines defaults from singleLine, to 1 for a single-line
 * field and Int.MAX_VALUE otherwise, so callers can pass minLines alone to set a starting height.
 * Compose rejects minLines above maxLines, so a caller setting both must keep minLines no larger.
 */
@Composable
private fun SupportTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    singleLine: Boolean = false,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default
) {
    // The border stays transparent until focus and then turns accent; the container is
    // SupportSheetSoft in both states.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = {
            Text(text = placeholder, color = SupportSheetMuted, fontSize = 14.sp)
        },
        singleLine = singleLine,
        minLines = minLines,
        maxLines = maxLines,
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

/**
 * Borderless choice chip, 48dp tall: accent text on a 15%-alpha accent fill when selected, primary
 * text on SupportSheetSoft otherwise. The caller's modifier comes first in the chain, so a width
 * or weight it sets frames both the background and the touch area.
 */
@Composable
private fun SupportChoiceChip(
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Same rounded shape for fill and ripple area; unlike PaymentMethodChipBordered there is no
    // border.
    Box(
        modifier = modifier
            .height(48.dp)
            .background(
                if (selected) {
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

/**
 * Thin 4dp bar across the page in accent over the divider colour. progress is passed as a lambda,
 * so the indicator reads the value when it draws; pages pass a third, two thirds or 1.
 */
@Composable
private fun SupportProgress(progress: Float) {
    // The caller's value is captured by the lambda; no animation is applied between steps.
    LinearProgressIndicator(
        progress = { progress },
        modifier = Modifier
            .fillMaxWidth()
            .height(4.dp),
        trackColor = SupportSheetDivider,
        color = SupportSheetAccent
    )
}

/**
 * One tip: a bulb icon and wrapped text with 15dp vertical padding. Alignment.Top keeps the icon
 * beside the first line when the text wraps, and weight(1f) gives the text all width left after
 * the icon and its 12dp gap. The icon has no content description, so only the text is announced.
 */
@Composable
private fun SupportTipRow(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 15.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // Same 23dp size as the back arrows.
        Icon(
            imageVector = Icons.Outlined.Lightbulb,
            contentDescription = null,
            tint = SupportSheetText,
            modifier = Modifier.size(23.dp)
        )
        Spacer(modifier = Modifier.size(12.dp))
        // lineHeight of 21sp matches the descriptions on the tips pages.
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

/**
 * Tappable category row with a trailing chevron.
 */
@Composable
private fun SupportProblemRow(
    text: String,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the 15dp vertical padding lies inside the touch target
    // and the ripple covers the whole row height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text the remaining width and pushes the chevron to the end.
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

/**
 * 1dp line in SupportSheetDivider, drawn between tips and between problem rows.
 */
@Composable
private fun SupportProblemDivider() {
    HorizontalDivider(
        thickness = 1.dp,
        color = SupportSheetDivider
    )
}

/**
 * Writes step into the given state; any composition reading that state sees the new step on its
 * next recomposition.
 */
private fun setSupportStep(
    state: MutableState<SupportStep>,
    step: SupportStep
) {
    state.value = step
}

/**
 * Setter helpers: each assigns the text to the given state unchanged, with no trimming or checks.
 */
private fun setOtherReportEmail(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setOtherReportSubject(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setOtherReportDetails(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setStreamingReportEmail(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setStreamingReportService(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setStreamingReportServer(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setStreamingReportDevice(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setStreamingReportProblem(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setWebsiteReportEmail(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setWebsiteReportSite(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setWebsiteReportServer(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setWebsiteReportDnsStatus(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setWebsiteReportErrorMessage(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setAppReportEmail(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setAppReportDoing(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setAppReportProblem(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setAppReportSolutions(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setUnstableReportEmail(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setUnstableReportNetwork(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setUnstableReportTrigger(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setUnstableReportSolutions(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setConnectingReportEmail(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setConnectingReportNetworkType(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setConnectingReportServerSummary(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setConnectingReportSolutions(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setSpeedReportEmail(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setSpeedReportNetworkType(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setSpeedReportWhatAppTrying(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setSpeedReportCurrentVpnSpeed(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setSpeedReportCurrentPingSpeed(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setPaymentReportEmail(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setPaymentReportPaymentMethod(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setPaymentReportPurchaseInfo(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setPaymentReportProblemDescription(state: MutableState<String>, text: String) {
    state.value = text
}

// State readers and writers used by the website report step, the callback that
// submits the report, and the localized text lookup for that step.

private fun readWebsiteEmail(value: MutableState<String>): String = value.value

private fun readWebsiteSite(value: MutableState<String>): String = value.value

private fun readWebsiteServer(value: MutableState<String>): String = value.value

private fun readWebsiteDnsStatus(value: MutableState<String>): String = value.value

private fun readWebsiteErrorMessage(value: MutableState<String>): String = value.value

/**
 * Generic Boolean reader and writer that return or set value directly.
 */
private fun readToggle(value: MutableState<Boolean>): Boolean = value.value

private fun writeToggle(value: MutableState<Boolean>, newValue: Boolean) {
    value.value = newValue
}

/**
 * Values are passed by position, so email through errorMessage must stay in the same order as the
 * parameters of submit. Swapping two inputs still compiles but sends each answer in the wrong
 * field.
 */
private fun submitWebsiteReport(
    submit: (String, String, String, String, String, Boolean) -> Unit,
    email: MutableState<String>,
    site: MutableState<String>,
    server: MutableState<String>,
    dnsStatus: MutableState<String>,
    errorMessage: MutableState<String>,
    logsAccepted: MutableState<Boolean>
) {
    // Reads each state at call time and trims the five strings; the flag is passed unchanged.
    submit(
        readWebsiteEmail(email).trim(),
        readWebsiteSite(site).trim(),
        readWebsiteServer(server).trim(),
        readWebsiteDnsStatus(dnsStatus).trim(),
        readWebsiteErrorMessage(errorMessage).trim(),
        readToggle(logsAccepted)
    )
}

// Russian and English by language prefix, Spanish otherwise; unknown keys are returned as is.
private fun websiteText(language: String, key: String): String {
    // Locale-independent lowercasing. Example: Ru-by becomes ru-by and selects Russian, while fr
    // matches neither prefix and gets Spanish.
    val normalized = language.lowercase()
    return when {
        // Keys here serve both WebsiteSolutionsStep and WebsiteReportStep; each key must appear in
        // all three branches or that language shows the raw key.
        normalized.startsWith("ru") -> when (key) {
            "quick" -> "Быстрые решения"
            "quick_desc" -> "Эти советы могут помочь быстрее решить проблему."
            "tip_server" -> "Попробуйте сервер в другой стране."
            "tip_browser" -> "Откройте сайт в другом браузере или очистите кэш браузера."
            "tip_dns" -> "Отключите пользовательский DNS, блокировщик рекламы или прокси, если они включены."
            "contact" -> "Связаться с нами"
            "not_work" -> "Не помогло?"
            "dns_question" -> "Используете пользовательский DNS, прокси или блокировщик рекламы?"
            "dns_hint" -> "Например: AdGuard DNS, NextDNS, прокси. Если нет, напишите «Нет»."
            "server_question" -> "К какому VPN-серверу вы подключены?"
            "server_hint" -> "Например: Germany #1"
            "site_question" -> "Какой сайт или сервис не открывается?"
            "site_hint" -> "Например: netflix.com, youtube.com или адрес страницы"
            "error_question" -> "Что происходит при попытке открыть сайт или сервис?"
            "error_hint" -> "Опишите, что происходит, и укажите текст ошибки, если он появляется."
            "logs_desc" -> "Журнал поможет проверить подключение и причину сбоя. Пароли и приватные ключи не отправляются."
            "email" -> "Электронная почта"
            "send_report" -> "Отправить отчёт"
            "send_logs" -> "Отправить журнал ошибок"
            "back" -> "Назад"
            "cancel" -> "Отмена"
            "step2" -> "Шаг 2 из 3"
            "step3" -> "Шаг 3 из 3"
            else -> key
        }
        // English branch, with the same keys as the Russian one.
        normalized.startsWith("en") -> when (key) {
            "quick" -> "Quick solutions"
            "quick_desc" -> "These suggestions may help you solve the problem faster."
            "tip_server" -> "Try a server in a different country."
            "tip_browser" -> "Try opening the site in another browser or clear your browser cache."
            "tip_dns" -> "Disable any custom DNS, ad blocker, or proxy if one is enabled."
            "contact" -> "Contact us"
            "not_work" -> "Didn't work?"
            "dns_question" -> "Are you using a custom DNS, proxy, or ad blocker?"
            "dns_hint" -> "For example: AdGuard DNS, NextDNS, or a proxy. If not, enter “No”."
            "server_question" -> "Which VPN server are you connected to?"
            "server_hint" -> "For example: Germany #1"
            "site_question" -> "Which website or service can't you access?"
            "site_hint" -> "For example: netflix.com, youtube.com, or the page address"
            "error_question" -> "What happens when you try to open the website or service?"
            "error_hint" -> "Describe what happens and include the exact error message if one appears."
            "logs_desc" -> "The log helps us check the connection and identify the cause. Passwords and private keys are not included."
            "email" -> "Email"
            "send_report" -> "Send report"
            "send_logs" -> "Send error logs"
            "back" -> "Back"
            "cancel" -> "Cancel"
            "step2" -> "Step 2 of 3"
            "step3" -> "Step 3 of 3"
            else -> key
        }
        else -> when (key) {
            "quick" -> "Soluciones rápidas"
            "quick_desc" -> "Estos consejos podrían ayudarte a resolver el problema más rápido."
            "tip_server" -> "Prueba un servidor de otro país."
            "tip_browser" -> "Intenta abrir el sitio desde otro navegador o limpia la caché del navegador."
            "tip_dns" -> "Desactiva cualquier DNS personalizado, bloqueador de anuncios o proxy que tengas activo."
            "contact" -> "Contáctanos"
            "not_work" -> "¿No funcionó?"
            "dns_question" -> "¿Usas un DNS personalizado, proxy o bloqueador de anuncios?"
            "dns_hint" -> "Por ejemplo: AdGuard DNS, NextDNS o un proxy. Si no usas ninguno, escribe «No»."
            "server_question" -> "¿A qué servidor VPN estás conectado?"
            "server_hint" -> "Por ejemplo: Alemania #1"
            "site_question" -> "¿A qué sitio web o servicio no puedes acceder?"
            "site_hint" -> "Por ejemplo: netflix.com, youtube.com o la dirección de la página"
            "error_question" -> "¿Qué ocurre cuando intentas abrir el sitio o servicio?"
            "error_hint" -> "Describe qué sucede e indica el mensaje de error exacto si aparece alguno."
            "logs_desc" -> "El registro nos ayudará a revisar la conexión y detectar la causa. No incluye contraseñas ni claves privadas."
            "email" -> "Correo"
            "send_report" -> "Enviar informe"
            "send_logs" -> "Enviar registro de errores"
            "back" -> "Volver"
            "cancel" -> "Cancelar"
            "step2" -> "Paso 2 de 3"
            "step3" -> "Paso 3 de 3"
            else -> key
        }
    }
}

// Last step of the support flow: collects the report fields and the logs choice, then hands them to onSend.
@Composable
private fun AppReportStep(
    language: String,
    onBack: () -> Unit,
    onSend: (String, String, String, String, Boolean) -> Unit,
) {
    // Delegated local states for the four text fields and the log flag; all reset when the step
    // leaves the sheet.
    var email by remember { mutableStateOf("") }
    var doing by remember { mutableStateOf("") }
    var problem by remember { mutableStateOf("") }
    var solutions by remember { mutableStateOf("") }
    // Log sharing starts on.
    var sendLogs by remember { mutableStateOf(true) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, bottom = 28.dp),
    ) {
        SupportProgress(1f)
        Spacer(Modifier.height(10.dp))
        Text(
            text = appUsageText(language, "step3"),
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
                contentDescription = appUsageText(language, "back"),
                tint = SupportSheetText,
                modifier = Modifier.size(23.dp),
            )
        }
        Spacer(Modifier.height(18.dp))
        Text(
            text = appUsageText(language, "report_title"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appUsageText(language, "email"))
        Spacer(Modifier.height(7.dp))
        // Single-line email field with the email keyboard; the placeholder is a literal shared by
        // every language.
        SupportTextField(
            email,
            { email = it },
            "correo@ejemplo.com",
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appUsageText(language, "what_doing"))
        Spacer(Modifier.height(7.dp))
        // The doing and solutions fields start three lines tall and the problem field four; all
        // keep growing.
        SupportTextField(doing, { doing = it }, appUsageText(language, "what_doing_hint"), minLines = 3)
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appUsageText(language, "problem_question"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(problem, { problem = it }, appUsageText(language, "problem_hint"), minLines = 4)
        Spacer(Modifier.height(16.dp))
        SupportFieldLabel(appUsageText(language, "solutions_question"))
        Spacer(Modifier.height(7.dp))
        SupportTextField(solutions, { solutions = it }, appUsageText(language, "solutions_hint"), minLines = 3)
        Spacer(Modifier.height(18.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SupportSheetSoft, RoundedCornerShape(18.dp))
                .padding(horizontal = 15.dp, vertical = 13.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(appUsageText(language, "send_logs"), color = SupportSheetText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Text(appUsageText(language, "logs_desc"), color = SupportSheetMuted, fontSize = 13.sp, lineHeight = 18.sp)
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
        // All four text fields must be non-blank. Example: a problem field of only spaces keeps
        // the button disabled even with the rest filled.
        val canSend = email.isNotBlank() && doing.isNotBlank() && problem.isNotBlank() && solutions.isNotBlank()
        // Values go to onSend untrimmed, in the order email, doing, problem, solutions, log flag.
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
            Text(appUsageText(language, "send_report"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

// Second step of the "unstable connection" flow: quick tips, then contact or cancel.
@Composable
private fun UnstableSolutionsStep(
    language: String,
    onBack: () -> Unit,
    onContact: () -> Unit,
    onCancel: () -> Unit,
) {
    // Column's second and third positional arguments are verticalArrangement and
    // horizontalAlignment, both set to their defaults.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, top = 0.dp, end = 22.dp, bottom = 24.dp),
        Arrangement.Top,
        Alignment.Start,
    ) {
        // 0.6666667f is the float nearest two thirds, equal to 2f / 3f.
        SupportProgress(0.6666667f)
        Spacer(Modifier.height(10.dp))
        Text(
            unstableText(language, "step2"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )

        Spacer(Modifier.height(14.dp))
        // clickable { onBack() } wraps the callback; the effect matches passing onBack directly.
        Box(
            Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable { onBack() },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Outlined.ArrowBack,
                unstableText(language, "back"),
                Modifier.size(23.dp),
                tint = SupportSheetText,
            )
        }

        Spacer(Modifier.height(18.dp))
        Text(
            unstableText(language, "quick"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            unstableText(language, "quick_desc"),
            color = SupportSheetMuted,
            fontSize = 15.sp,
            lineHeight = 21.sp,
        )

        Spacer(Modifier.height(16.dp))
        // Four tips in the order server, protocol, network, battery, with a divider between each
        // pair.
        SupportTipRow(unstableText(language, "tip_server"))
        SupportProblemDivider()
        SupportTipRow(unstableText(language, "tip_protocol"))
        SupportProblemDivider()
        SupportTipRow(unstableText(language, "tip_network"))
        SupportProblemDivider()
        SupportTipRow(unstableText(language, "tip_battery"))

        Spacer(Modifier.height(22.dp))
        Text(
            unstableText(language, "not_work"),
            color = SupportSheetMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        Spacer(Modifier.height(10.dp))
        // SupportBottomSheet wires onContact to open UNSTABLE_REPORT.
        Button(
            onClick = { onContact() },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White,
            ),
        ) {
            Text(
                unstableText(language, "contact"),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(Modifier.height(8.dp))
        // Cancel closes the sheet through the caller's onDismiss.
        TextButton(
            onClick = onCancel,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                unstableText(language, "cancel"),
                color = SupportSheetMuted,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * Readers return the state's value as stored; writeIncludeLogs assigns the flag.
 */
private fun readServerField(state: MutableState<String>): String = state.value

private fun readNetworkField(state: MutableState<String>): String = state.value

private fun readSolutionsField(state: MutableState<String>): String = state.value

private fun readContactField(state: MutableState<String>): String = state.value

private fun readIncludeLogs(state: MutableState<Boolean>): Boolean = state.value

private fun writeIncludeLogs(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reads each state when called, trims the four strings and passes the flag unchanged.
 */
private fun submitReport(
    onSubmit: (String, String, String, String, Boolean) -> Unit,
    server: MutableState<String>,
    network: MutableState<String>,
    solutions: MutableState<String>,
    contact: MutableState<String>,
    includeLogs: MutableState<Boolean>
) {
    // Positional order is server, network, solutions, contact, flag, so onSubmit's first parameter
    // receives the server text.
    onSubmit(
        readServerField(server).trim(),
        readNetworkField(network).trim(),
        readSolutionsField(solutions).trim(),
        readContactField(contact).trim(),
        readIncludeLogs(includeLogs)
    )
}

// Russian and English texts are picked by language prefix, any other language gets Spanish;
// an unknown key is returned as is.
private fun connectingText(language: String, key: String): String {
    // Locale.ROOT keeps the prefix test independent of the device locale.
    val normalized = language.lowercase(Locale.ROOT)
    if (normalized.startsWith("ru")) {
        return when (key) {
            "tip_network" -> "Переключитесь между Wi-Fi и мобильной сетью, чтобы проверить, не блокирует ли текущая сеть VPN-соединение."
            "server_question" -> "К какому серверу вы пытаетесь подключиться?"
            "logs_desc" -> "Журнал помогает определить причину ошибки подключения. Он будет использоваться только для диагностики проблемы."
            "cancel" -> "Отмена"
            "server_hint" -> "Например: Финляндия"
            "send_report" -> "Отправить отчёт"
            "network_hint" -> "Например: домашний Wi-Fi, мобильная сеть, публичный Wi-Fi"
            "network_type" -> "Тип сети"
            "back" -> "Назад"
            "send_logs" -> "Отправить журнал ошибок"
            "email" -> "Электронная почта"
            "quick" -> "Быстрые решения"
            "step2" -> "Шаг 2 из 3"
            "step3" -> "Шаг 3 из 3"
            "report_title" -> "Проблема с подключением"
            "contact" -> "Связаться с нами"
            "tip_protocol" -> "Попробуйте другой VPN-протокол."
            "solutions_hint" -> "Например: другой сервер, другой VPN-протокол или другая сеть"
            "not_work" -> "Не помогло?"
            "tip_server" -> "Попробуйте другой сервер. Другая локация может подключиться корректно."
            "quick_desc" -> "Эти советы могут помочь быстрее решить проблему."
            "solutions_question" -> "Какие быстрые решения вы уже пробовали?"
            else -> key
        }
    }
    // Each language is an if with an early return, so the Spanish when at the end runs only when
    // neither prefix matched.
    if (normalized.startsWith("en")) {
        return when (key) {
            "tip_network" -> "Switch between Wi-Fi and mobile data to check whether your current network is blocking the VPN connection."
            "server_question" -> "Which server are you trying to connect to?"
            "logs_desc" -> "The log helps identify the cause of the connection error. It will only be used to diagnose the problem."
            "cancel" -> "Cancel"
            "server_hint" -> "For example: Finland"
            "send_report" -> "Send report"
            "network_hint" -> "For example: home Wi-Fi, mobile data, public Wi-Fi"
            "network_type" -> "Network type"
            "back" -> "Back"
            "send_logs" -> "Send error logs"
            "email" -> "Email"
            "quick" -> "Quick solutions"
            "step2" -> "Step 2 of 3"
            "step3" -> "Step 3 of 3"
            "report_title" -> "Connection problem"
            "contact" -> "Contact us"
            "tip_protocol" -> "Try another VPN protocol."
            "solutions_hint" -> "For example: another server, another VPN protocol, or another network"
            "not_work" -> "Didn't work?"
            "tip_server" -> "Try another server. A different location may connect correctly."
            "quick_desc" -> "These suggestions may help you solve the problem faster."
            "solutions_question" -> "Which quick solutions have you tried?"
            else -> key
        }
    }
    // Spanish fallback, holding the same keys as the two branches above.
    return when (key) {
        "tip_network" -> "Cambia entre Wi-Fi y datos móviles para comprobar si la red actual está bloqueando la conexión VPN."
        "server_question" -> "¿A qué servidor intentas conectarte?"
        "logs_desc" -> "El registro ayuda a identificar la causa del error de conexión. Solo se utilizará para diagnosticar el problema."
        "cancel" -> "Cancelar"
        "server_hint" -> "Por ejemplo: Finlandia"
        "send_report" -> "Enviar informe"
        "network_hint" -> "Por ejemplo: Wi-Fi de casa, datos móviles, Wi-Fi público"
        "network_type" -> "Tipo de red"
        "back" -> "Volver"
        "send_logs" -> "Enviar registro de errores"
        "email" -> "Correo"
        "quick" -> "Soluciones rápidas"
        "step2" -> "Paso 2 de 3"
        "step3" -> "Paso 3 de 3"
        "report_title" -> "Problema de conexión"
        "contact" -> "Contáctanos"
        "tip_protocol" -> "Intenta otro protocolo VPN."
        "solutions_hint" -> "Por ejemplo: otro servidor, otro protocolo VPN o cambiar de red"
        "not_work" -> "¿No funcionó?"
        "tip_server" -> "Prueba otro servidor. Una ubicación diferente puede establecer la conexión correctamente."
        "quick_desc" -> "Estos consejos podrían ayudarte a resolver el problema más rápido."
        "solutions_question" -> "¿Qué soluciones rápidas has intentado?"
        else -> key
    }
}

/**
 * Speed tips page with a single tip, then contact and cancel, with texts from appText.
 * SupportBottomSheet wires onContactUs to open SPEED_REPORT and onCancel to close the sheet.
 */
@Composable
private fun SpeedSolutionsStep(
    language: String,
    onBack: () -> Unit,
    onContactUs: () -> Unit,
    onCancel: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 760.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 22.dp, end = 22.dp, top = 0.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 1f / 1.5f evaluates to the same float as 2f / 3f, so this bar matches the other tips
        // pages at two thirds.
        SupportProgress(progress = 1f / 1.5f)
        Spacer(Modifier.height(10.dp))
        Text(
            appText(language, "support_step_2"),
            color = SupportSheetAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )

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
                contentDescription = appText(language, "back"),
                tint = SupportSheetText,
                modifier = Modifier.size(23.dp)
            )
        }

        Spacer(Modifier.height(18.dp))
        Text(
            appText(language, "quick_solutions"),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(6.dp))
        Text(
            appText(language, "quick_solutions_desc"),
            color = SupportSheetMuted,
            fontSize = 15.sp,
            lineHeight = 21.sp
        )

        Spacer(Modifier.height(16.dp))
        // Only one tip, so no divider follows it.
        SupportTipRow(appText(language, "speed_tip_only"))

        Spacer(Modifier.height(22.dp))
        Text(
            appText(language, "did_not_work"),
            modifier = Modifier
                .align(Alignment.CenterHorizontally),
            color = SupportSheetMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(Modifier.height(10.dp))
        // Contact button styled like the other tips pages: accent fill, white text, 52dp tall.
        Button(
            onClick = onContactUs,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SupportSheetAccent,
                contentColor = Color.White
            )
        ) {
            Text(appText(language, "contact_us"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }

        Spacer(Modifier.height(8.dp))
        // Cancel closes the sheet through the caller's onDismiss.
        TextButton(
            onClick = onCancel,
            modifier = Modifier
                .fillMaxWidth()
        ) {
            Text(appText(language, "cancel"), color = SupportSheetMuted, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        }
    }
}

// Header of the one-page UnstableReportStep: an optional back circle, the title and a close icon.
@Composable
private fun SupportSheetHeader(
    title: String,
    canGoBack: Boolean,
    onBack: () -> Unit,
    onClose: () -> Unit
) {
    // Back circle, title and close circle in one row with 10dp vertical padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With canGoBack false both the circle and its 12dp spacer are left out, so the title
        // starts at the row's start edge.
        if (canGoBack) {
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .background(SupportSheetSoft, CircleShape)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Outlined.ArrowBack, contentDescription = null, modifier = Modifier.size(23.dp), tint = SupportSheetText)
            }
            Spacer(Modifier.size(12.dp))
        }
        // weight(1f) lets the title take the space between the controls and pushes the close
        // button to the end.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = SupportSheetText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        // Close circle matches the back circle: 42dp, SupportSheetSoft, tappable over its whole
        // area.
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(SupportSheetSoft, CircleShape)
                .clickable(onClick = onClose),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Outlined.Close, contentDescription = null, modifier = Modifier.size(23.dp), tint = SupportSheetText)
        }
    }
}

// One chip per value in a row; the chip equal to selected is highlighted.
@Composable
private fun SupportSingleChoiceChips(
    values: List<String>,
    selected: String,
    onSelect: (String) -> Unit
) {
    Row(Modifier.fillMaxWidth()) {
        // The spacer goes before every chip except the first, so n chips get n − 1 gaps, and
        // weight(1f) gives every chip an equal share of the width. Example: three values give
        // three equal chips with two 10dp gaps. Highlighting compares strings, so two equal values
        // would both light up.
        values.forEachIndexed { index, value ->
            if (index > 0) Spacer(Modifier.size(10.dp))
            // Each tap reports the chip's own value, not its index.
            SupportChoiceChip(value, value == selected, Modifier.weight(1f)) { onSelect(value) }
        }
    }
}

// A field label with its text field below it; multiline lifts the single-line limit.
@Composable
private fun SupportInlineField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    hint: String,
    multiline: Boolean = false
) {
    // Label, 7dp gap and field, the same spacing the forms build inline.
    Column(Modifier.fillMaxWidth()) {
        SupportFieldLabel(label)
        Spacer(Modifier.height(7.dp))
        // singleLine = !multiline; a multiline field starts one line tall and grows without limit
        // because maxLines falls back to Int.MAX_VALUE.
        SupportTextField(value, onValueChange, hint, singleLine = !multiline)
    }
}
