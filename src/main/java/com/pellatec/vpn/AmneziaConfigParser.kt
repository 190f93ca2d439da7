/*
 * Turns AmneziaWG-style INI text into a ParsedAmneziaConfig, or into an Error carrying a Spanish
 * message. parse first reads the lines once, filling one key/value map for [Interface] and one for
 * [Peer]. It then reads the required fields from those maps in a fixed order and returns at the
 * first missing one. The private value helper turns absent keys into empty strings, so every check
 * is a blank test. parseEndpoint splits the peer Endpoint into host and port.
 */
package com.pellatec.vpn

object AmneziaConfigParser {
    fun parse(rawConfig: String): AmneziaConfigParseResult {
        // Input that is empty or only whitespace fails before any line is read.
        if (rawConfig.isBlank()) {
            return AmneziaConfigParseResult.Error("La configuración AmneziaWG está vacía.")
        }

        val interfaceValues = mutableMapOf<String, String>()
        val peerValues = mutableMapOf<String, String>()
        // Holds the current section name in lowercase; it stays null until the first header, so
        // key lines before any header are dropped.
        var section: String? = null

        // Lines are trimmed, then blank lines and lines starting with # or ; are skipped as
        // comments.
        rawConfig.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .filterNot { it.startsWith("#") || it.startsWith(";") }
            .forEach { line ->
                if (line.startsWith("[") && line.endsWith("]")) {
                    // Headers match without regard to case, so [Peer] and [PEER] both become
                    // "peer"; keys under any other section name are ignored.
                    section = line.removePrefix("[").removeSuffix("]").trim().lowercase()
                    return@forEach
                }

                val separator = line.indexOf("=")
                // A value of -1 means the line has no '=', and 0 means the key is empty; both
                // lines are skipped.
                if (separator <= 0) return@forEach
                val key = line.substring(0, separator).trim()
                // Only the first '=' splits the line, so a value that contains '=' stays whole:
                // "PublicKey = abc=" gives value "abc=".
                val value = line.substring(separator + 1).trim()

                // Keys are case-sensitive, and a repeated key overwrites the earlier one.
                when (section) {
                    "interface" -> interfaceValues[key] = value
                    "peer" -> peerValues[key] = value
                }
            }

        val address = interfaceValues.value("Address")
        if (address.isBlank()) {
            return AmneziaConfigParseResult.Error("Falta Address en [Interface].")
        }

        val privateKey = interfaceValues.value("PrivateKey")
        if (privateKey.isBlank()) {
            return AmneziaConfigParseResult.Error("Falta PrivateKey en [Interface].")
        }

        val publicKey = peerValues.value("PublicKey")
        if (publicKey.isBlank()) {
            return AmneziaConfigParseResult.Error("Falta PublicKey en [Peer].")
        }

        val preSharedKey = peerValues.value("PresharedKey")
        if (preSharedKey.isBlank()) {
            return AmneziaConfigParseResult.Error("Falta PresharedKey en [Peer].")
        }

        // A missing Endpoint reaches parseEndpoint as an empty string and returns this error.
        val endpointParts = parseEndpoint(peerValues.value("Endpoint"))
            ?: return AmneziaConfigParseResult.Error("Endpoint no válido en [Peer].")

        // DNS is optional: an absent key gives "", which splits to [""] and is filtered down to an
        // empty list.
        val dns = interfaceValues.value("DNS")
            .split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }

        val allowedIps = peerValues.value("AllowedIPs")
            .split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }

        // At least one AllowedIPs entry is required, unlike DNS; a value of ", ," also ends up
        // empty here.
        if (allowedIps.isEmpty()) {
            return AmneziaConfigParseResult.Error("AllowedIPs está vacío.")
        }

        // Numeric fields fall back to 0 when absent or not an integer, so "Jc = abc" gives 0;
        // H1-H4 and I1-I5 stay raw strings, empty when absent.
        val interfaceConfig = AmneziaInterfaceConfig(
            address = address,
            dns = dns,
            privateKey = privateKey,
            jc = interfaceValues.value("Jc").toIntOrNull() ?: 0,
            jmin = interfaceValues.value("Jmin").toIntOrNull() ?: 0,
            jmax = interfaceValues.value("Jmax").toIntOrNull() ?: 0,
            s1 = interfaceValues.value("S1").toIntOrNull() ?: 0,
            s2 = interfaceValues.value("S2").toIntOrNull() ?: 0,
            s3 = interfaceValues.value("S3").toIntOrNull() ?: 0,
            s4 = interfaceValues.value("S4").toIntOrNull() ?: 0,
            h1 = interfaceValues.value("H1"),
            h2 = interfaceValues.value("H2"),
            h3 = interfaceValues.value("H3"),
            h4 = interfaceValues.value("H4"),
            i1 = interfaceValues.value("I1"),
            i2 = interfaceValues.value("I2"),
            i3 = interfaceValues.value("I3"),
            i4 = interfaceValues.value("I4"),
            i5 = interfaceValues.value("I5")
        )

        // The keepalive value likewise defaults to 0 when absent or not a number.
        val peerConfig = AmneziaPeerConfig(
            publicKey = publicKey,
            preSharedKey = preSharedKey,
            allowedIps = allowedIps,
            endpointHost = endpointParts.first,
            endpointPort = endpointParts.second,
            keepAliveSeconds = peerValues.value("PersistentKeepalive").toIntOrNull() ?: 0
        )

        return AmneziaConfigParseResult.Success(
            config = ParsedAmneziaConfig(
                interfaceConfig = interfaceConfig,
                peerConfig = peerConfig
            )
        )
    }

    private fun Map<String, String>.value(name: String): String = this[name]?.trim().orEmpty()

    /**
     * Returns host to port, or null for blank input, a blank host, or a port outside 1..65535.
     */
    private fun parseEndpoint(value: String): Pair<String, Int>? {
        val raw = value.trim()
        if (raw.isBlank()) return null

        // Bracketed host form, e.g. [::1]:51820
        if (raw.startsWith("[")) {
            val closing = raw.indexOf("]")
            // A value of -1 means there is no closing bracket, and 1 means the text is "[]"; both
            // give no host.
            if (closing <= 1) return null
            val host = raw.substring(1, closing)
            // The text after ']', with one leading colon dropped, must be an integer:
            // "[::1]:51820" gives host ::1 and port 51820.
            val port = raw.substring(closing + 1).removePrefix(":").trim().toIntOrNull() ?: return null
            if (port !in 1..65535) return null
            return host to port
        }

        // Splitting at the last colon keeps any earlier colons in the host: "a:b:51820" gives host
        // a:b and port 51820.
        val separator = raw.lastIndexOf(":")
        // Rejects a leading colon, which leaves an empty host, and a trailing colon, which leaves
        // an empty port.
        if (separator <= 0 || separator == raw.length - 1) return null
        val host = raw.substring(0, separator).trim()
        val port = raw.substring(separator + 1).trim().toIntOrNull() ?: return null
        if (host.isBlank() || port !in 1..65535) return null
        return host to port
    }
}
