package com.pellatec.vpn

import androidx.compose.runtime.MutableState
import java.util.Locale

/**
 * Returns the state's current value at the moment of the call. Each field is read separately, so
 * submitReport sees whatever the four states hold when it runs.
 */
private fun readServerField(state: MutableState<String>): String {
    val value: String
    value = state.value
    return value
}

private fun readNetworkField(state: MutableState<String>): String {
    val value: String
    value = state.value
    return value
}

private fun readSolutionsField(state: MutableState<String>): String {
    val value: String
    value = state.value
    return value
}

private fun readContactField(state: MutableState<String>): String {
    val value: String
    value = state.value
    return value
}

private fun readIncludeLogs(state: MutableState<Boolean>): Boolean {
    val value: Boolean
    value = state.value
    return value
}

/**
 * Assigning MutableState.value notifies Compose readers of this state, so the logs checkbox
 * recomposes with the new value.
 */
private fun writeIncludeLogs(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun submitReport(
    onSubmit: (String, String, String, String, Boolean) -> Unit,
    server: MutableState<String>,
    network: MutableState<String>,
    solutions: MutableState<String>,
    contact: MutableState<String>,
    includeLogs: MutableState<Boolean>
) {
    // Text fields are trimmed so that answers made only of spaces reach onSubmit as empty strings.
    // The flag is passed unchanged. The argument order (server, network, solutions, contact, logs
    // flag) must match the order the callback expects, because all four strings share one type and
    // a swap would still compile.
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
    val normalized: String
    // Locale.ROOT keeps the case mapping the same on every device, so a tag like "EN-US" becomes
    // "en-us" and matches the "en" prefix even under a default locale with unusual case rules such
    // as Turkish.
    normalized = language.lowercase(Locale.ROOT)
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
    // Each language table must list the same keys. A key missing from one table shows up as the
    // raw key, only in that language.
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
    // Any language that does not start with "ru" or "en" ends up here, including tags of languages
    // that have no table.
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
