/*
 * Stores the user's chosen interface language code in a private SharedPreferences file and turns
 * text keys into display strings in that language. getSavedLanguage and saveLanguage use the same
 * file name and entry name, so a code written by one is read back by the other. A caller reads the
 * saved code and passes it to appText together with a key. appText builds three in-memory tables,
 * picks one by the code, and falls back first to the Spanish table and then to the key itself, so
 * every lookup returns a non-null string. Any code other than "en" or "ru" gets Spanish text.
 */
package com.pellatec.vpn

import android.content.Context

/**
 * Entry name that holds the code inside the preferences file. Reading and writing both use this
 * constant, so they always meet on the same entry. Renaming it would orphan codes saved under the
 * old name, and every user would then be read back as "es".
 */
const val LANGUAGE_KEY = "language"
/**
 * Name of the SharedPreferences file for the language setting. getSavedLanguage and saveLanguage
 * both open it in MODE_PRIVATE, so the pair stays consistent only while both use this one
 * constant.
 */
const val LANGUAGE_PREFS = "pellatec_language"

/**
 * Returns whatever code was last saved, or "es" when nothing has been saved yet. The value is not
 * checked against the supported codes. A stored "fr" comes back as "fr", and appText then treats
 * it like any unknown code and shows Spanish.
 */
fun getSavedLanguage(context: Context): String {
	// There are two defaults. The "es" argument covers an absent entry. The trailing elvis is
	// there because getString is declared to return a nullable String, and this function must
	// return a non-null one. Both paths give "es", so a first launch and an unreadable entry
	// behave the same.
	return context
		.getSharedPreferences(
			LANGUAGE_PREFS,
			Context.MODE_PRIVATE
		)
		.getString(
			LANGUAGE_KEY,
			"es"
		)
		?: "es"
}

/**
 * Overwrites the saved code with languageCode exactly as given. There is no trimming, lowercasing
 * or check against "en", "ru" or "es". Saving "EN" therefore makes appText fall through to
 * Spanish, because its match is exact and case-sensitive.
 */
fun saveLanguage(
	context: Context,
	languageCode: String
) {
	// apply() updates the in-memory preferences at once and writes to disk in the background. A
	// getSavedLanguage call made right after this in the same process already sees the new code.
	// The function returns nothing, so callers get no signal if the disk write fails.
	context
		.getSharedPreferences(
			LANGUAGE_PREFS,
			Context.MODE_PRIVATE
		)
		.edit()
		.putString(
			LANGUAGE_KEY,
			languageCode
		)
		.apply()
}

/**
 * Looks up a display string for key in the table chosen by language. The three tables are built
 * anew on every call and nothing is cached between calls, so each lookup also pays for
 * constructing all three maps. Keys are matched exactly. The result is never null: a key missing
 * from every table comes back unchanged, so a misspelled key shows up on screen as the raw key
 * text.
 */
fun appText(
	language: String,
	key: String
): String {
	// Spanish table. It serves both the default language and the fallback for the other two, so a
	// key must be here for a missing English or Russian entry to show anything other than the raw
	// key. With mapOf, a repeated key keeps only its last value, so adding a duplicate would
	// silently replace the earlier text. Values are plain strings with no placeholders.
	// "devices_unit" is a single fixed word, so a caller that puts a count before it gets the same
	// word for 1 device as for 5.
	val spanish = mapOf(
		"settings" to "Ajustes",

		"account_info" to "Información de tu cuenta",

		"user" to "Usuario",
		"plan" to "Plan",
		"devices" to "Dispositivos",

		"invitation_keys" to "Generar claves de invitación",

		"language" to "Idioma",
		"logout" to "Cerrar sesión",
		"support" to "Soporte",
		"delete_account" to "Eliminar cuenta",
		"support_step" to "Paso 1 de 3",

		"report_problem" to "Reportar un problema",
		"what_problem" to "¿Cuál es el problema?",

		"support_payment" to "Problemas con el pago",
		"support_speed" to "Velocidad de navegación",
		"support_captcha" to "Problemas de CAPTCHA",
		"support_connecting" to "Conectando a la VPN",
		"support_unstable" to "Conexión débil o inestable",
		"support_app" to "Al usar la aplicación",
		"support_site" to "No puedo acceder a un sitio web o servicio",
		"support_streaming" to "Streaming",
		"support_other" to "Otra cosa",
		"support_step_2" to "Paso 2 de 3",

		"quick_solutions" to "Soluciones rápidas",
		"quick_solutions_desc" to "Estos consejos podrían ayudarte a resolver el problema más rápido.",

		"payment_tip_1" to "Fuerza el cierre de la app y vuelve a abrirla. Algunas compras pueden necesitar una nueva sesión para reflejarse correctamente.",
		"payment_tip_2" to "Cierra sesión y vuelve a iniciarla. Si reiniciar la app no funcionó, iniciar una sesión nueva puede actualizar el estado de tu cuenta.",
		"payment_tip_3" to "Si se te ha cobrado pero tu cuenta sigue sin reflejar el plan, pulsa “Contáctanos” e incluye los datos del pago.",
		"did_not_work" to "¿No funcionó?",
		"contact_us" to "Contáctanos",
		"support_step_3" to "Paso 3 de 3",

		"payment_report_title" to "Cuéntanos qué ocurrió",
		"payment_report_desc" to "Completa los datos del pago para que podamos revisar el problema.",

		"support_email" to "Correo",
		"payment_method" to "Método de pago",
		"crypto" to "Cryptos",
		"what_bought_when" to "¿Qué has comprado y cuándo?",
		"purchase_example" to "Ejemplo: Plan Premium, hoy a las 16:00",
		"describe_payment_problem" to "Describe el problema y cualquier mensaje de error que hayas recibido.",
		"payment_problem_example" to "Ejemplo: intenté realizar el pago y apareció un error indicando que fue rechazado.",
		"send_error_logs" to "Enviar registro de errores",
		"send_error_logs_desc" to "Adjunta información técnica de la app para ayudarnos a localizar el problema. No incluye contraseñas ni claves privadas.",
		"send_report" to "Enviar informe",

		"speed_tip_only" to "Prueba un servidor diferente. Elegir una ubicación más cercana suele mejorar la velocidad y la estabilidad de la conexión.",

		"speed_report_title" to "Cuéntanos sobre la velocidad",
		"network_type" to "Tipo de red",
		"network_type_example" to "Ejemplo: Wi-Fi de casa, datos móviles, Wi-Fi público",
		"what_trying" to "¿Qué intentas hacer?",
		"what_trying_example" to "Ejemplo: navegar por una web, ver streaming o descargar archivos",
		"vpn_speed" to "Velocidad de descarga con la VPN",
		"vpn_speed_example" to "Ejemplo: 50 Mb/s",
		"direct_speed" to "Velocidad de descarga sin la VPN",
		"direct_speed_example" to "Ejemplo: 80 Mb/s",
		"cancel" to "Cancelar",
		"home" to "Inicio",
		"location" to "Ubicación",
		"unprotected" to "Estás sin protección",
		"detecting" to "Detectando…",
		"downloaded" to "Descargado",
		"uploaded" to "Subido",
		"connected" to "Conectado",
		"disconnected" to "Desconectado",
		"connecting" to "Conectando",
		"checking" to "Comprobando",
		"locations" to "Ubicaciones",
		"back" to "Volver",
		"recommended_location" to "Ubicación recomendada",
		"all_locations" to "Todas las ubicaciones",
		"default" to "Predeterminado",
		"unavailable" to "No disponible",
		"selected" to "Seleccionada",
		"retry" to "Reintentar",
		"no_active_session" to "No se encontró una sesión activa.",
		"no_locations" to "No hay ubicaciones disponibles.",
		"session_expired" to "La sesión ha vencido.",
		"premium_inactive" to "Tu plan Premium no está activo.",
		"vpn_config_missing" to "No se encontró la configuración VPN.",
		"no_servers" to "No hay servidores disponibles.",
		"server_error" to "Error del servidor.",
		"connection_error" to "No se pudo conectar con el servidor.",
		"unexpected_error" to "Ocurrió un error inesperado.",
		"share_vpn_access" to "Compartir acceso VPN",
		"share_access_desc" to "Comparte una conexión sin permitir la administración de tu cuenta.",
		"new_client" to "Nuevo cliente",
		"username" to "Nombre de usuario",
		"connection_format" to "Formato de conexión",
		"change_format" to "Cambiar formato",
		"pellatec_format" to "Formato PellaTec VPN",
		"use_pellatec_app" to "Usar en la app PellaTec VPN",
		"amnezia_format" to "Formato AmneziaVPN",
		"generate_qr_key" to "Genera QR y clave vpn://",
		"loading_locations" to "Cargando ubicaciones…",
		"no_locations_available" to "Sin ubicaciones disponibles",
		"select_location" to "Seleccionar ubicación",
		"select_amnezia_location" to "Selecciona una ubicación para AmneziaVPN.",
		"no_slots" to "No quedan espacios disponibles.",
		"check_username" to "Revisa el nombre del usuario.",
		"peer_create_error" to "No se pudo crear el peer VPN.",
		"access_generate_error" to "No se pudo generar el acceso.",
		"locations_load_error" to "No se pudieron cargar las ubicaciones.",
		"access_pellatec" to "Acceso PellaTec VPN",
		"access_amnezia" to "Acceso AmneziaVPN",
		"key_copied" to "Clave copiada",
		"selected_m" to "Seleccionado",
		"key_expires" to "La clave vence en 24 horas y solo puede utilizarse una vez.",
		"peer_active_until_delete" to "El peer permanecerá activo hasta que elimines el dispositivo.",
		"generating" to "Generando...",
		"share" to "Compartir",
		"tap_qr_share" to "Toca el QR para compartir",
		"close" to "Cerrar",
		"copy" to "Copiar",
		"send" to "Enviar",
		"share_error" to "No se pudo compartir el acceso",
		"linked_accesses" to "Accesos vinculados a tu cuenta",
		"linked_devices" to "Dispositivos vinculados",
		"this_device" to "Este dispositivo",
		"guest_pellatec" to "Invitado · PellaTec VPN",
		"delete_device" to "Eliminar dispositivo",
		"device" to "Dispositivo",
		"private_key" to "Clave privada",
		"private_key_notice" to "Esta configuración pertenece a PellaTec VPN y está vinculada únicamente al dispositivo invitado. Por seguridad, la clave privada no puede mostrarse ni copiarse.",
		"scan_amnezia" to "Escanea en AmneziaVPN",
		"copy_key" to "Copiar clave",
		"delete_device_prompt" to "Se eliminará este dispositivo de tu cuenta:",
		"deleting" to "Eliminando",
		"delete" to "Eliminar",
		"your_plan" to "Tu plan",
		"used" to "Usados",
		"free" to "Libres",
		"premium_until" to "Premium hasta",
		"one_config_per_device" to "Una configuración por equipo",
		"sharing_warning" to "Compartir el mismo peer entre varios dispositivos puede provocar lentitud, cortes y tráfico inestable.",
		"subscription_denied" to "Tu suscripción no permite acceder a esta función.",
		"devices_load_error" to "No se pudieron cargar los dispositivos.",
		"amnezia_key_missing" to "Este acceso no tiene una clave Amnezia guardada.",
		"access_load_error" to "No se pudo obtener el acceso.",
		"access_deleted" to "Acceso eliminado",
		"access_delete_error" to "No se pudo eliminar el acceso",
		"devices_unit" to "dispositivos"
	)

	// English table, keyed like the Spanish one. When a key is absent here, the English branch
	// falls back to Spanish, not to the key, so an untranslated entry appears in Spanish.
	// "selected" and "selected_m" both map to "Selected" here, while the Spanish table gives them
	// different forms, so callers choosing between the two keys see no difference in English.
	val english = mapOf(
		"settings" to "Settings",
		"account_info" to "Your account information",
		"user" to "User",
		"plan" to "Plan",
		"devices" to "Devices",
		"invitation_keys" to "Generate invitation keys",
		"language" to "Language",
		"logout" to "Log out",
		"support" to "Support",
		"delete_account" to "Delete account",
		"support_step" to "Step 1 of 3",

		"report_problem" to "Report a problem",
		"what_problem" to "What is the problem?",

		"support_payment" to "Payment problems",
		"support_speed" to "Browsing speed",
		"support_captcha" to "CAPTCHA problems",
		"support_connecting" to "Connecting to the VPN",
		"support_unstable" to "Weak or unstable connection",
		"support_app" to "Using the application",
		"support_site" to "I can't access a website or service",
		"support_streaming" to "Streaming",
		"support_other" to "Something else",
		"support_step_2" to "Step 2 of 3",

		"quick_solutions" to "Quick solutions",
		"quick_solutions_desc" to "These tips may help you solve the problem faster.",

		"payment_tip_1" to "Force close the app and open it again. Some purchases may require a new session to appear correctly.",
		"payment_tip_2" to "Log out and sign in again. If restarting the app did not work, a new session may refresh your account status.",
		"payment_tip_3" to "If you were charged but your account still does not show the plan, tap “Contact us” and include the payment details.",
		"did_not_work" to "Didn't work?",
		"contact_us" to "Contact us",
		"support_step_3" to "Step 3 of 3",

		"payment_report_title" to "Tell us what happened",
		"payment_report_desc" to "Complete the payment details so we can investigate the issue.",

		"support_email" to "Email",
		"payment_method" to "Payment method",
		"crypto" to "Crypto",
		"what_bought_when" to "What did you buy and when?",
		"purchase_example" to "Example: Premium plan, today at 16:00",
		"describe_payment_problem" to "Describe the problem and any error message you received.",
		"payment_problem_example" to "Example: I tried to make the payment and received an error saying it was declined.",
		"send_error_logs" to "Send error logs",
		"send_error_logs_desc" to "Attach technical app information to help us locate the issue. It does not include passwords or private keys.",
		"send_report" to "Send report",
		"speed_tip_only" to "Try a different server. Choosing a closer location often improves connection speed and stability.",

		"speed_report_title" to "Tell us about the speed",
		"network_type" to "Network type",
		"network_type_example" to "Example: home Wi-Fi, mobile data, public Wi-Fi",
		"what_trying" to "What are you trying to do?",
		"what_trying_example" to "Example: browse a website, stream video, or download files",
		"vpn_speed" to "Download speed with VPN",
		"vpn_speed_example" to "Example: 50 Mb/s",
		"direct_speed" to "Download speed without VPN",
		"direct_speed_example" to "Example: 80 Mb/s",
		"cancel" to "Cancel",
		"home" to "Home",
		"location" to "Location",
		"unprotected" to "You are unprotected",
		"detecting" to "Detecting…",
		"downloaded" to "Downloaded",
		"uploaded" to "Uploaded",
		"connected" to "Connected",
		"disconnected" to "Disconnected",
		"connecting" to "Connecting",
		"checking" to "Checking",
		"locations" to "Locations",
		"back" to "Back",
		"recommended_location" to "Recommended location",
		"all_locations" to "All locations",
		"default" to "Default",
		"unavailable" to "Unavailable",
		"selected" to "Selected",
		"retry" to "Retry",
		"no_active_session" to "No active session was found.",
		"no_locations" to "No locations are available.",
		"session_expired" to "Your session has expired.",
		"premium_inactive" to "Your Premium plan is not active.",
		"vpn_config_missing" to "VPN configuration was not found.",
		"no_servers" to "No servers are available.",
		"server_error" to "Server error.",
		"connection_error" to "Could not connect to the server.",
		"unexpected_error" to "An unexpected error occurred.",
		"share_vpn_access" to "Share VPN access",
		"share_access_desc" to "Share a connection without giving access to your account management.",
		"new_client" to "New client",
		"username" to "Username",
		"connection_format" to "Connection format",
		"change_format" to "Change format",
		"pellatec_format" to "PellaTec VPN format",
		"use_pellatec_app" to "Use in the PellaTec VPN app",
		"amnezia_format" to "AmneziaVPN format",
		"generate_qr_key" to "Generate QR and vpn:// key",
		"loading_locations" to "Loading locations…",
		"no_locations_available" to "No locations available",
		"select_location" to "Select location",
		"select_amnezia_location" to "Select a location for AmneziaVPN.",
		"no_slots" to "No available slots remain.",
		"check_username" to "Check the username.",
		"peer_create_error" to "Could not create the VPN peer.",
		"access_generate_error" to "Could not generate access.",
		"locations_load_error" to "Could not load locations.",
		"access_pellatec" to "PellaTec VPN access",
		"access_amnezia" to "AmneziaVPN access",
		"key_copied" to "Key copied",
		"selected_m" to "Selected",
		"key_expires" to "The key expires in 24 hours and can only be used once.",
		"peer_active_until_delete" to "The peer will remain active until you delete the device.",
		"generating" to "Generating...",
		"share" to "Share",
		"tap_qr_share" to "Tap the QR to share",
		"close" to "Close",
		"copy" to "Copy",
		"send" to "Send",
		"share_error" to "Could not share access",
		"linked_accesses" to "Access linked to your account",
		"linked_devices" to "Linked devices",
		"this_device" to "This device",
		"guest_pellatec" to "Guest · PellaTec VPN",
		"delete_device" to "Delete device",
		"device" to "Device",
		"private_key" to "Private key",
		"private_key_notice" to "This configuration belongs to PellaTec VPN and is linked only to the guest device. For security, the private key cannot be displayed or copied.",
		"scan_amnezia" to "Scan in AmneziaVPN",
		"copy_key" to "Copy key",
		"delete_device_prompt" to "This device will be removed from your account:",
		"deleting" to "Deleting",
		"delete" to "Delete",
		"your_plan" to "Your plan",
		"used" to "Used",
		"free" to "Available",
		"premium_until" to "Premium until",
		"one_config_per_device" to "One configuration per device",
		"sharing_warning" to "Sharing the same peer between multiple devices can cause slowdowns, interruptions, and unstable traffic.",
		"subscription_denied" to "Your subscription does not allow access to this feature.",
		"devices_load_error" to "Could not load devices.",
		"amnezia_key_missing" to "This access does not have a saved Amnezia key.",
		"access_load_error" to "Could not retrieve access.",
		"access_deleted" to "Access deleted",
		"access_delete_error" to "Could not delete access",
		"devices_unit" to "devices"
	)

	// Russian table, chosen only for the exact code "ru". It uses the same fallback as English: a
	// missing key yields the Spanish string, and the raw key appears only when Spanish also lacks
	// it. Keys such as "peer_create_error" and "peer_active_until_delete" keep the English term
	// inside the Russian text. Any new key added to the Spanish table should also be added here,
	// or Russian users will see that entry in Spanish.
	val russian = mapOf(
		"settings" to "Настройки",
		"account_info" to "Информация об аккаунте",
		"user" to "Пользователь",
		"plan" to "Тариф",
		"devices" to "Устройства",
		"invitation_keys" to "Создать ключи приглашения",
		"language" to "Язык",
		"logout" to "Выйти",
		"support" to "Поддержка",
		"delete_account" to "Удалить аккаунт",
		"support_step" to "Шаг 1 из 3",

		"report_problem" to "Сообщить о проблеме",
		"what_problem" to "В чём проблема?",

		"support_payment" to "Проблемы с оплатой",
		"support_speed" to "Скорость интернета",
		"support_captcha" to "Проблемы с CAPTCHA",
		"support_connecting" to "Подключение к VPN",
		"support_unstable" to "Слабое или нестабильное соединение",
		"support_app" to "Использование приложения",
		"support_site" to "Не удаётся открыть сайт или сервис",
		"support_streaming" to "Стриминг",
		"support_other" to "Другое",
		"support_step_2" to "Шаг 2 из 3",

		"quick_solutions" to "Быстрые решения",
		"quick_solutions_desc" to "Эти советы могут помочь быстрее решить проблему.",

		"payment_tip_1" to "Принудительно закройте приложение и откройте его снова. Для некоторых покупок требуется новая сессия, чтобы они отобразились корректно.",
		"payment_tip_2" to "Выйдите из аккаунта и войдите снова. Если перезапуск приложения не помог, новая сессия может обновить статус аккаунта.",
		"payment_tip_3" to "Если оплата прошла, но тариф всё ещё не отображается, нажмите «Связаться с нами» и укажите данные платежа.",
		"did_not_work" to "Не помогло?",
		"contact_us" to "Связаться с нами",
		"support_step_3" to "Шаг 3 из 3",

		"payment_report_title" to "Расскажите, что произошло",
		"payment_report_desc" to "Заполните данные платежа, чтобы мы могли проверить проблему.",

		"support_email" to "Эл. почта",
		"payment_method" to "Способ оплаты",
		"crypto" to "Криптовалюта",
		"what_bought_when" to "Что и когда вы купили?",
		"purchase_example" to "Пример: тариф Premium, сегодня в 16:00",
		"describe_payment_problem" to "Опишите проблему и сообщение об ошибке, если оно появилось.",
		"payment_problem_example" to "Пример: при попытке оплаты появилась ошибка о том, что платёж отклонён.",
		"send_error_logs" to "Отправить журнал ошибок",
		"send_error_logs_desc" to "Приложите техническую информацию приложения, чтобы помочь нам найти проблему. Пароли и приватные ключи не отправляются.",
		"send_report" to "Отправить отчёт",
		"speed_tip_only" to "Попробуйте другой сервер. Выбор более близкой локации часто повышает скорость и стабильность соединения.",

		"speed_report_title" to "Расскажите о скорости",
		"network_type" to "Тип сети",
		"network_type_example" to "Пример: домашний Wi-Fi, мобильная сеть, публичный Wi-Fi",
		"what_trying" to "Что вы пытаетесь сделать?",
		"what_trying_example" to "Пример: открыть сайт, смотреть видео или скачать файл",
		"vpn_speed" to "Скорость загрузки с VPN",
		"vpn_speed_example" to "Пример: 50 Мбит/с",
		"direct_speed" to "Скорость загрузки без VPN",
		"direct_speed_example" to "Пример: 80 Мбит/с",
		"cancel" to "Отмена",
		"home" to "Главная",
		"location" to "Локация",
		"unprotected" to "Вы не защищены",
		"detecting" to "Определение…",
		"downloaded" to "Скачано",
		"uploaded" to "Отправлено",
		"connected" to "Подключено",
		"disconnected" to "Отключено",
		"connecting" to "Подключение",
		"checking" to "Проверка",
		"locations" to "Локации",
		"back" to "Назад",
		"recommended_location" to "Рекомендуемая локация",
		"all_locations" to "Все локации",
		"default" to "По умолчанию",
		"unavailable" to "Недоступно",
		"selected" to "Выбрано",
		"retry" to "Повторить",
		"no_active_session" to "Активная сессия не найдена.",
		"no_locations" to "Нет доступных локаций.",
		"session_expired" to "Срок действия сессии истёк.",
		"premium_inactive" to "Ваш тариф Premium не активен.",
		"vpn_config_missing" to "Конфигурация VPN не найдена.",
		"no_servers" to "Нет доступных серверов.",
		"server_error" to "Ошибка сервера.",
		"connection_error" to "Не удалось подключиться к серверу.",
		"unexpected_error" to "Произошла непредвиденная ошибка.",
		"share_vpn_access" to "Поделиться VPN-доступом",
		"share_access_desc" to "Поделитесь подключением без доступа к управлению вашим аккаунтом.",
		"new_client" to "Новый клиент",
		"username" to "Имя пользователя",
		"connection_format" to "Формат подключения",
		"change_format" to "Изменить формат",
		"pellatec_format" to "Формат PellaTec VPN",
		"use_pellatec_app" to "Использовать в приложении PellaTec VPN",
		"amnezia_format" to "Формат AmneziaVPN",
		"generate_qr_key" to "Создать QR и ключ vpn://",
		"loading_locations" to "Загрузка локаций…",
		"no_locations_available" to "Нет доступных локаций",
		"select_location" to "Выбрать локацию",
		"select_amnezia_location" to "Выберите локацию для AmneziaVPN.",
		"no_slots" to "Свободных мест не осталось.",
		"check_username" to "Проверьте имя пользователя.",
		"peer_create_error" to "Не удалось создать VPN peer.",
		"access_generate_error" to "Не удалось создать доступ.",
		"locations_load_error" to "Не удалось загрузить локации.",
		"access_pellatec" to "Доступ PellaTec VPN",
		"access_amnezia" to "Доступ AmneziaVPN",
		"key_copied" to "Ключ скопирован",
		"selected_m" to "Выбрано",
		"key_expires" to "Ключ действует 24 часа и может быть использован только один раз.",
		"peer_active_until_delete" to "Peer будет активен, пока вы не удалите устройство.",
		"generating" to "Создание...",
		"share" to "Поделиться",
		"tap_qr_share" to "Нажмите на QR, чтобы поделиться",
		"close" to "Закрыть",
		"copy" to "Копировать",
		"send" to "Отправить",
		"share_error" to "Не удалось поделиться доступом",
		"linked_accesses" to "Доступы, связанные с аккаунтом",
		"linked_devices" to "Подключённые устройства",
		"this_device" to "Это устройство",
		"guest_pellatec" to "Гость · PellaTec VPN",
		"delete_device" to "Удалить устройство",
		"device" to "Устройство",
		"private_key" to "Приватный ключ",
		"private_key_notice" to "Эта конфигурация принадлежит PellaTec VPN и связана только с гостевым устройством. В целях безопасности приватный ключ нельзя показать или скопировать.",
		"scan_amnezia" to "Сканировать в AmneziaVPN",
		"copy_key" to "Копировать ключ",
		"delete_device_prompt" to "Это устройство будет удалено из вашего аккаунта:",
		"deleting" to "Удаление",
		"delete" to "Удалить",
		"your_plan" to "Ваш тариф",
		"used" to "Использовано",
		"free" to "Свободно",
		"premium_until" to "Premium до",
		"one_config_per_device" to "Одна конфигурация на устройство",
		"sharing_warning" to "Использование одного peer на нескольких устройствах может вызвать снижение скорости, обрывы и нестабильный трафик.",
		"subscription_denied" to "Ваш тариф не позволяет использовать эту функцию.",
		"devices_load_error" to "Не удалось загрузить устройства.",
		"amnezia_key_missing" to "Для этого доступа не сохранён ключ Amnezia.",
		"access_load_error" to "Не удалось получить доступ.",
		"access_deleted" to "Доступ удалён",
		"access_delete_error" to "Не удалось удалить доступ",
		"devices_unit" to "устройств"
	)

	// Chooses the table by exact match on the code. For example, ("en", "retry") gives "Retry",
	// ("ru", "home") gives "Главная" and ("fr", "home") takes the else branch and gives "Inicio".
	// A key found nowhere, such as ("en", "nope"), misses English, then misses Spanish, and
	// returns "nope". An empty or differently cased code like "RU" also lands in the Spanish
	// branch.
	return when (language) {
		"en" -> english[key] ?: spanish[key] ?: key
		"ru" -> russian[key] ?: spanish[key] ?: key
		else -> spanish[key] ?: key
	}
}
