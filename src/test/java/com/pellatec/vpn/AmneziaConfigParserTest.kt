package com.pellatec.vpn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AmneziaConfigParserTest {
    private val config = """
        [Interface]
        Address = 10.8.0.2/32
        DNS = 1.1.1.1, 8.8.8.8
        PrivateKey = cHJpdmF0ZQ==
        Jc = 4
        [Peer]
        PublicKey = cHVibGlj
        PresharedKey = c2hhcmVk
        Endpoint = vpn.example:51820
        AllowedIPs = 0.0.0.0/0
        PersistentKeepalive = 25
    """.trimIndent()

    @Test
    fun fullConfigParses() {
        val result = AmneziaConfigParser.parse(config) as AmneziaConfigParseResult.Success
        assertEquals("cHJpdmF0ZQ==", result.config.interfaceConfig.privateKey)
        assertEquals(listOf("1.1.1.1", "8.8.8.8"), result.config.interfaceConfig.dns)
        assertEquals(4, result.config.interfaceConfig.jc)
        assertEquals("vpn.example" to 51820, result.config.peerConfig.endpointHost to result.config.peerConfig.endpointPort)
        assertEquals(25, result.config.peerConfig.keepAliveSeconds)
    }

    @Test
    fun refusesMissingPresharedKeyAndBadPorts() {
        assertEquals(
            AmneziaConfigParseResult.Error("Falta PresharedKey en [Peer]."),
            AmneziaConfigParser.parse(config.lines().filterNot { it.startsWith("PresharedKey") }.joinToString("\n"))
        )
        listOf("vpn.example:70000", "vpn.example", "[]:51820").forEach { endpoint ->
            assertEquals(
                AmneziaConfigParseResult.Error("Endpoint no válido en [Peer]."),
                AmneziaConfigParser.parse(config.replace("vpn.example:51820", endpoint))
            )
        }
        assertTrue(AmneziaConfigParser.parse(config.replace("vpn.example:51820", "[::1]:51820")) is AmneziaConfigParseResult.Success)
    }
}
