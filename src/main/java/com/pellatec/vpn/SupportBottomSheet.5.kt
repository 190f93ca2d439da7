package com.pellatec.vpn

import androidx.compose.runtime.MutableState

// Top-level declarations of the support bottom sheet: the small state readers and
// writers for the other-report form, a helper that submits the trimmed form values,
// and a localized text lookup.

private fun firstText(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun secondText(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun thirdText(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun flag(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setFlag(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun submitOtherReport(
    submit: (String, String, String, Boolean) -> Unit,
    first: MutableState<String>,
    second: MutableState<String>,
    third: MutableState<String>,
    logToggleChecked: MutableState<Boolean>
) {
    // Only the three texts are trimmed, so whitespace-only input arrives as an empty string. The
    // log toggle is passed unchanged, and values go in the same order as the parameters.
    submit(
        firstText(first).trim(),
        secondText(second).trim(),
        thirdText(third).trim(),
        flag(logToggleChecked)
    )
}

private fun otherText(language: String, key: String): String {
    // The three maps are rebuilt on every call and must share the same keys, or one language shows
    // raw key names.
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
    // Kotlin's lowercase() uses the root locale, so "RU" and "En" match the same as "ru" and "en".
    val normalized = language.lowercase()
    // Matching is by prefix, so regional tags such as "en-US" or "ru-RU" pick their base language.
    // Any other value, including an empty string, falls back to Spanish rather than English.
    val selected = when {
        normalized.startsWith("ru") -> ru
        normalized.startsWith("en") -> en
        else -> es
    }
    // An unknown key returns the key itself, so a missing translation shows the raw key name
    // instead of failing.
    return selected[key] ?: key
}
