package com.pellatec.vpn

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * 故障反馈 Bottom Sheet：问题列表 → 解决方案 → 上报，按当前步骤切换页面。
 * 解决方案页点「不能解决」进入对应上报页，上报页返回对应解决方案页。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SupportBottomSheet(
    direction: String,
    onDismiss: () -> Unit,
    onSubmitReport: (SupportProblem) -> Unit,
    onCantResolveSubmitReport: () -> Unit,
    onReportWithConfig: (String, String, String, String, Boolean) -> Unit
) {
    // Kept with remember, so the step survives recomposition but starts again at the problem list
    // each time this sheet enters composition.
    var currentStep by remember { mutableStateOf(SupportStep.PROBLEM_LIST) }
    val sheetState = rememberModalBottomSheetState()

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = SettingsSocietyDark,
        dragHandle = { BottomSheetDefaults.DragHandle(color = SettingsLightBlue.copy(alpha = 0.6f)) }
    ) {
        when (currentStep) {
            SupportStep.PROBLEM_LIST -> {
                // Keyed on onSubmitReport so the same lambda is reused across recompositions;
                // writes to currentStep go through the state delegate, so the cached lambda still
                // changes the live step.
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
                            // OTHER has no solutions page and goes straight to its report step.
                            SupportProblem.OTHER -> currentStep = SupportStep.OTHER_REPORT
                            else -> onSubmitReport(problem)
                        }
                    }
                }
                // The list's onSubmitReport gets the routing lambda, not the caller's callback, so
                // a mapped problem opens its page and only unmapped ones reach the caller.
                SupportProblemList(
                    direction = direction,
                    onDismiss = onDismiss,
                    onSubmitReport = onSelectProblem
                )
            }
            SupportStep.PAYMENT_SOLUTIONS -> PaymentSolutionsStep(
                direction = direction,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onCantResolveReport = remember(onCantResolveSubmitReport) {
                    {
                        // Only the payment path tells the caller when a problem can't be resolved;
                        // the callback runs before the step switches to the report page.
                        onCantResolveSubmitReport()
                        currentStep = SupportStep.PAYMENT_REPORT
                    }
                },
                onClose = onDismiss
            )
            // This is the only report step whose submission is forwarded, through
            // onReportWithConfig.
            SupportStep.PAYMENT_REPORT -> PaymentReportStep(
                direction = direction,
                onBack = { currentStep = SupportStep.PAYMENT_SOLUTIONS },
                onSubmitReport = onReportWithConfig
            )
            SupportStep.SPEED_SOLUTIONS -> SpeedSolutionsStep(
                direction = direction,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onCantResolveReport = { currentStep = SupportStep.SPEED_REPORT },
                onClose = onDismiss
            )
            SupportStep.SPEED_REPORT -> SpeedReportStep(
                direction = direction,
                onBack = { currentStep = SupportStep.SPEED_SOLUTIONS },
                onSubmitReport = { _, _, _, _, _ -> }
            )
            SupportStep.CONNECTING_SOLUTIONS -> ConnectingSolutionsStep(
                direction = direction,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onCantResolveReport = { currentStep = SupportStep.CONNECTING_REPORT },
                onClose = onDismiss
            )
            SupportStep.CONNECTING_REPORT -> ConnectingReportStep(
                direction = direction,
                onBack = { currentStep = SupportStep.CONNECTING_SOLUTIONS },
                onSubmitReport = { _, _, _, _, _ -> }
            )
            SupportStep.UNSTABLE_SOLUTIONS -> UnstableSolutionsStep(
                direction = direction,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onCantResolveReport = { currentStep = SupportStep.UNSTABLE_REPORT },
                onClose = onDismiss
            )
            SupportStep.UNSTABLE_REPORT -> UnstableReportStep(
                direction = direction,
                onBack = { currentStep = SupportStep.UNSTABLE_SOLUTIONS },
                onSubmitReport = { _, _, _, _, _ -> }
            )
            SupportStep.APP_SOLUTIONS -> AppSolutionsStep(
                direction = direction,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onCantResolveReport = { currentStep = SupportStep.APP_REPORT },
                onClose = onDismiss
            )
            SupportStep.APP_REPORT -> AppReportStep(
                direction = direction,
                onBack = { currentStep = SupportStep.APP_SOLUTIONS },
                onSubmitReport = { _, _, _, _, _ -> }
            )
            SupportStep.WEBSITE_SOLUTIONS -> WebsiteSolutionsStep(
                direction = direction,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onCantResolveReport = { currentStep = SupportStep.WEBSITE_REPORT },
                onClose = onDismiss
            )
            // Website and streaming report steps pass six values on submit, unlike the five of the
            // other topic reports.
            SupportStep.WEBSITE_REPORT -> WebsiteReportStep(
                direction = direction,
                onBack = { currentStep = SupportStep.WEBSITE_SOLUTIONS },
                onSubmitReport = { _, _, _, _, _, _ -> }
            )
            SupportStep.STREAMING_SOLUTIONS -> StreamingSolutionsStep(
                direction = direction,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onCantResolveReport = { currentStep = SupportStep.STREAMING_REPORT },
                onClose = onDismiss
            )
            SupportStep.STREAMING_REPORT -> StreamingReportStep(
                direction = direction,
                onBack = { currentStep = SupportStep.STREAMING_SOLUTIONS },
                onSubmitReport = { _, _, _, _, _, _ -> }
            )
            // With no solutions page in between, back from this report returns to the problem
            // list.
            SupportStep.OTHER_REPORT -> OtherReportStep(
                direction = direction,
                onBack = { currentStep = SupportStep.PROBLEM_LIST },
                onSubmitReport = { _, _, _, _ -> }
            )
        }
    }
}
