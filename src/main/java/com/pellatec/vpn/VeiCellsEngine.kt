/*
 * Classifies installed apps into a category and a route by matching lowercase substrings of the
 * package name and app name against fixed hint sets. analyzeApp tests the sets in a fixed priority
 * order and builds the decision for the first set that matches, falling back to a general VPN
 * default. analyzeApps applies analyzeApp to a list and wraps the decisions in an analysis result.
 * The object keeps no mutable state, so calls do not affect each other.
 */
package com.pellatec.vpn

object VeiCellsEngine {

    /**
     * Hints are matched as plain substrings of lowercased text, so each entry must itself be
     * lowercase to ever match.
     */
    private val STREAMING_HINTS =
        setOf(
            "netflix",
            "disneyplus",
            "disney.plus",
            "hbomax",
            "maxstream",
            "primevideo",
            "amazon.avod",
            "hulu",
            "paramount",
            "peacock",
            "crunchyroll"
        )

    private val VIDEO_HINTS =
        setOf(
            "youtube",
            "youtu.be",
            "tiktok",
            "vimeo",
            "twitch"
        )

    private val BROWSER_HINTS =
        setOf(
            "chrome",
            "firefox",
            "opera",
            "browser",
            "edge",
            "brave"
        )

    private val MESSAGING_HINTS =
        setOf(
            "telegram",
            "whatsapp",
            "signal",
            "discord",
            "messenger",
            "viber"
        )

    private val GAMING_HINTS =
        setOf(
            "steam",
            "xbox",
            "playstation",
            "epicgames",
            "riotgames"
        )

    /**
     * The Cyrillic entries can only match through the app name, which is part of the searchable
     * text.
     */
    private val BANKING_LOCAL_HINTS =
        setOf(
            "sberbank",
            "sberbankmobile",
            "tbank",
            "tinkoff",
            "vtb",
            "alfabank",
            "gazprombank",
            "raiffeisen",
            "bank",
            "банк"
        )

    private val LOCAL_SERVICE_HINTS =
        setOf(
            "gosuslugi",
            "госуслуги",
            "nalog",
            "налог",
            "mos.ru",
            "government",
            "гос"
        )

    fun analyzeApp(app: InstalledAppInfo): VeiCellDecision {
        val packageName = app.packageName.lowercase()
        val appName = app.appName.lowercase()
        // Hints contain no spaces, so the separator stops a match from spanning the package and
        // the name; package "com.android.chrome" with name "Chrome" gives "com.android.chrome
        // chrome".
        val searchable = "$packageName $appName"

        // Branches are checked top to bottom and the first hit wins, so their order sets
        // precedence: "com.netflix.mediaclient" stops at streaming, and an app matching both
        // banking and browser hints stays DIRECT.
        return when {
            matchesAny(searchable, STREAMING_HINTS) -> {
                VeiCellDecision(
                    packageName = app.packageName,
                    appName = app.appName,
                    category = VeiCellCategory.STREAMING,
                    route = VeiCellRoute.VPN_STREAMING,
                    reason = "Servicio de streaming: priorizar una ruta compatible."
                )
            }

            matchesAny(searchable, VIDEO_HINTS) -> {
                VeiCellDecision(
                    packageName = app.packageName,
                    appName = app.appName,
                    category = VeiCellCategory.VIDEO,
                    route = VeiCellRoute.VPN_FAST,
                    reason = "Vídeo: priorizar velocidad y estabilidad."
                )
            }

            // Banking and local-service checks run before the browser, messaging and gaming
            // checks, so these apps keep a direct route even if they also contain a later hint.
            matchesAny(searchable, BANKING_LOCAL_HINTS) -> {
                VeiCellDecision(
                    packageName = app.packageName,
                    appName = app.appName,
                    category = VeiCellCategory.BANKING_LOCAL,
                    route = VeiCellRoute.DIRECT,
                    reason = "Servicio bancario/local: conservar salida directa."
                )
            }

            matchesAny(searchable, LOCAL_SERVICE_HINTS) -> {
                VeiCellDecision(
                    packageName = app.packageName,
                    appName = app.appName,
                    category = VeiCellCategory.LOCAL_SERVICE,
                    route = VeiCellRoute.DIRECT,
                    reason = "Servicio local: no necesita túnel VPN por defecto."
                )
            }

            matchesAny(searchable, BROWSER_HINTS) -> {
                VeiCellDecision(
                    packageName = app.packageName,
                    appName = app.appName,
                    category = VeiCellCategory.BROWSER,
                    route = VeiCellRoute.VPN_DEFAULT,
                    reason = "Navegador: usar la política VPN general."
                )
            }

            matchesAny(searchable, MESSAGING_HINTS) -> {
                VeiCellDecision(
                    packageName = app.packageName,
                    appName = app.appName,
                    category = VeiCellCategory.MESSAGING,
                    route = VeiCellRoute.VPN_FAST,
                    reason = "Mensajería: priorizar latencia y estabilidad."
                )
            }

            matchesAny(searchable, GAMING_HINTS) -> {
                VeiCellDecision(
                    packageName = app.packageName,
                    appName = app.appName,
                    category = VeiCellCategory.GAMING,
                    route = VeiCellRoute.VPN_FAST,
                    reason = "Juego: priorizar latencia."
                )
            }

            else -> {
                // Reached when no set matches, including an empty package and name, whose
                // searchable text is a single space.
                VeiCellDecision(
                    packageName = app.packageName,
                    appName = app.appName,
                    category = VeiCellCategory.GENERAL,
                    route = VeiCellRoute.VPN_DEFAULT,
                    reason = "Aplicación general: usar la política VPN predeterminada."
                )
            }
        }
    }

    /**
     * Keeps input order and one decision per entry, duplicates included; an empty list gives a
     * result with zero apps.
     */
    fun analyzeApps(apps: List<InstalledAppInfo>): VeiCellsAnalysisResult {
        return VeiCellsAnalysisResult(
            decisions = apps.map(::analyzeApp)
        )
    }

    /**
     * Returns true as soon as one hint occurs anywhere in the text; an empty hint set gives false.
     */
    private fun matchesAny(
        searchable: String,
        hints: Set<String>
    ): Boolean {
        return hints.any { hint ->
            searchable.contains(hint)
        }
    }
}
