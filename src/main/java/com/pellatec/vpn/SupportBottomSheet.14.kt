package com.pellatec.vpn

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Report form for an unstable connection: quick tips, a few questions and an option to attach logs.
@Composable
private fun UnstableReportStep(
	language: String,
	networkTypes: List<String>,
	onBack: () -> Unit,
	onCancel: () -> Unit,
	onSendUnstableReport: (String, String, String, String, Boolean) -> Unit,
) {
	// rememberSaveable keeps the typed answers when the activity is recreated, for example on
	// rotation. An empty string stands for "not chosen" or "not filled", and the report carries it
	// unchanged.
	var networkType by rememberSaveable { mutableStateOf("") }
	var wiFiName by rememberSaveable { mutableStateOf("") }
	var instabilityTrigger by rememberSaveable { mutableStateOf("") }
	var triedSolutions by rememberSaveable { mutableStateOf("") }
	// Logs stay off unless the user ticks the box, so they are only sent after an explicit opt-in.
	var sendLogs by rememberSaveable { mutableStateOf(false) }

	// This binds the language once, so every label below takes only its key. A key missing from
	// unstableText shows up on screen as the raw key text.
	fun text(key: String): String = unstableText(language, key)

	// The tips, three inputs and buttons can be taller than the sheet, so the whole column scrolls
	// instead of clipping the send button.
	Column(
		modifier =
			Modifier
				.fillMaxWidth()
				.verticalScroll(rememberScrollState()),
	) {
		// Back returns to the previous step through onBack. Closing the sheet goes through the
		// same onCancel as the Cancel button, so both exits behave alike.
		SupportSheetHeader(
			title = text("report_title"),
			canGoBack = true,
			onBack = onBack,
			onClose = onCancel,
		)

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

		Text(
			text = text("step3"),
			style = MaterialTheme.typography.labelSmall,
			color = MaterialTheme.colorScheme.onSurfaceVariant,
		)

		Text(
			text = text("network_type"),
			style = MaterialTheme.typography.titleSmall,
		)

		// Until a chip is tapped, networkType stays empty and the report sends an empty network
		// type.
		SupportSingleChoiceChips(
			values = networkTypes,
			selected = networkType,
			onSelect = { networkType = it },
		)

		// This label is the same text in every language. Only the hint below it is translated.
		SupportInlineField(
			value = wiFiName,
			onValueChange = { wiFiName = it },
			label = "Wi-Fi SSID",
			hint = text("network_hint"),
		)

		SupportInlineField(
			value = instabilityTrigger,
			onValueChange = { instabilityTrigger = it },
			label = text("trigger_question"),
			hint = text("trigger_hint"),
			multiline = true,
		)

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

		Text(
			text = text("logs_desc"),
			style = MaterialTheme.typography.bodySmall,
			color = MaterialTheme.colorScheme.onSurfaceVariant,
		)

		Row(
			modifier = Modifier.fillMaxWidth(),
			verticalAlignment = Alignment.CenterVertically,
		) {
			TextButton(onClick = onCancel) {
				Text(text("cancel"))
			}

			// Each field is trimmed before sending, so a field holding only spaces arrives as an
			// empty string. Nothing here requires any field, and all five values are always
			// passed. The callback takes four plain Strings by position, so swapping two arguments
			// still compiles; keep the order network type, Wi-Fi name, trigger, tried solutions.
			Button(
				onClick = {
					onSendUnstableReport(
						networkType.trim(),
						wiFiName.trim(),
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
	// Kotlin's lowercase() ignores the device locale, so the prefix checks behave the same
	// everywhere. For example, "RU-ru" becomes "ru-ru" and matches Russian.
	val lang = language.lowercase()
	return when {
		// A prefix match accepts both bare codes and regional tags such as "en-GB". Any other
		// value, including an empty string, falls through to Spanish.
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
