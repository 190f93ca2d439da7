package com.pellatec.vpn

import androidx.compose.runtime.MutableState

// State readers and writers used by the website report step, the callback that
// submits the report, and the localized text lookup for that step.

private fun readInput1(value: MutableState<String>): String = value.value

private fun readInput2(value: MutableState<String>): String = value.value

private fun readInput3(value: MutableState<String>): String = value.value

private fun readInput4(value: MutableState<String>): String = value.value

private fun readInput5(value: MutableState<String>): String = value.value

private fun readToggle(value: MutableState<Boolean>): Boolean = value.value

/**
 * Writing the MutableState notifies Compose, so any composable that reads this toggle recomposes
 * with the new value.
 */
private fun writeToggle(value: MutableState<Boolean>, newValue: Boolean) {
    value.value = newValue
}

/**
 * Values are passed by position, so input1 through input5 must stay in the same order as the
 * parameters of submit. Swapping two inputs still compiles but sends each answer in the wrong
 * field.
 */
private fun submitReport(
    submit: (String, String, String, String, String, Boolean) -> Unit,
    input1: MutableState<String>,
    input2: MutableState<String>,
    input3: MutableState<String>,
    input4: MutableState<String>,
    input5: MutableState<String>,
    logsAccepted: MutableState<Boolean>
) {
    // Whitespace-only input becomes an empty string after trim, and "  netflix.com " is sent as
    // "netflix.com". The logs toggle is passed through unchanged.
    submit(
        readInput1(input1).trim(),
        readInput2(input2).trim(),
        readInput3(input3).trim(),
        readInput4(input4).trim(),
        readInput5(input5).trim(),
        readToggle(logsAccepted)
    )
}

// Russian and English by language prefix, Spanish otherwise; unknown keys are returned as is.
private fun websiteText(language: String, key: String): String {
    // Kotlin's lowercase() does not depend on the device locale, so "RU", "ru" and "ru-RU" all
    // match the "ru" prefix on any device.
    val normalized = language.lowercase()
    // Any language that starts with neither "ru" nor "en" gets Spanish, including tags such as
    // "fr" or a blank tag. The two prefixes cannot both match, so the branch order does not change
    // the result.
    return when {
        // All three branches must define the same keys. A key missing from one branch shows the
        // raw key, such as "step2", only in that language.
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
        // Keep the hints in each language in line with the example values users are expected to
        // type, such as the "Germany #1" server name.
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
