package com.pellatec.vpn

import androidx.compose.runtime.MutableState
import java.util.Locale

private fun MutableState<String>.readTitleText(): String = value

private fun MutableState<String>.readDetailsText(): String = value

private fun MutableState<String>.readEmailText(): String = value

private fun MutableState<String>.readAttemptsText(): String = value

private fun MutableState<Boolean>.readIncludeDiagnostics(): Boolean = value

/**
 * The parameter shadows the state's own value, so this.value is required; a bare assignment would
 * target the parameter and not compile.
 */
private fun MutableState<Boolean>.setIncludeDiagnostics(value: Boolean) {
    this.value = value
}

/**
 * Reads every field once, at call time, and hands them to onSubmit in the fixed order title,
 * description, email, attempts, diagnostics flag.
 */
private fun submitAppReport(
    onSubmit: (title: String, description: String, email: String, attempts: String, includeDiagnostics: Boolean) -> Unit,
    titleText: MutableState<String>,
    detailsText: MutableState<String>,
    emailText: MutableState<String>,
    attemptsText: MutableState<String>,
    includeDiagnostics: MutableState<Boolean>
) {
    // Leading and trailing whitespace is trimmed from each text field, so whitespace-only input
    // arrives as an empty string; the diagnostics flag is passed unchanged.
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
    // Locale.ROOT keeps case folding independent of the device locale, so "EN" or "RU" always
    // lowercases to a matching prefix.
    val normalized = language.lowercase(Locale.ROOT)
    // Matching is by prefix, so "ru-RU" and "en_US" both select their language. An empty or
    // unrecognised language string reaches the Spanish branch.
    return when {
        // All three branches must carry the same key set. A key missing from one language shows
        // the raw key only in that language.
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
