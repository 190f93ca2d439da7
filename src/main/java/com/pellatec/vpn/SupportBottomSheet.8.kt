package com.pellatec.vpn

import androidx.compose.runtime.MutableState

// Private helpers that read the streaming report step's state values and submit them,
// plus the localized text lookup for the streaming report screens.

private val serviceValue = { state: MutableState<String> -> state.value }

/**
 * Each reader returns the state's value at the moment it is called, so a report carries whatever
 * the field holds when it is submitted, not when the screen was first shown.
 */
private val deviceValue = { state: MutableState<String> -> state.value }

private val versionValue = { state: MutableState<String> -> state.value }

private val problemValue = { state: MutableState<String> -> state.value }

private val serverValue = { state: MutableState<String> -> state.value }

/**
 * The log flag is passed through as it is; only the text fields are trimmed on submit.
 */
private val submitLogErrorsValue = { state: MutableState<Boolean> -> state.value }

/**
 * Replaces the flag outright rather than toggling it, so the caller must pass the new checked
 * value.
 */
private val setSubmitLogErrors = { state: MutableState<Boolean>, it: Boolean -> state.value = it }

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
    // lowercase() uses the invariant locale, so "RU", "ru-RU" and "En_us" all match their prefix.
    // An empty or unrecognized tag such as "de" or "" falls through to Spanish.
    val normalized = language.lowercase()
    return when {
        // This is a plain prefix test: any tag beginning with "ru" matches, including longer codes
        // like "rus".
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
        // All three branches must list the same keys. A key left out of one branch shows as the
        // raw key text, for example "tip_dns", only in that language.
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
