// Stand-in for the PellaTec backend, written for local runs and tests; compiled with the test
// sources only, never into the app. In-memory records and helpers used by StubBackend.
package com.pellatec.vpn.stub

import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.security.SecureRandom
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64

/** An HTTP error answered FastAPI style: {"detail": detail}. Also thrown by the test calls. */
class StubHttpError(val code: Int, val detail: Any) : RuntimeException("HTTP $code: $detail")

internal class Server(
    val id: Int, val name: String, val country: String, val city: String, val code: String, val host: String,
) {
    val publicKey = randomKey()
}

internal class Account(val id: Int, val email: String, val password: String, val publicId: String) {
    var premium = false
    val devices = mutableListOf<Device>()
    val readNews = mutableSetOf<Int>()
    var veiCells: List<Map<String, Any?>> = emptyList()
    var veiActive = false
    val plan get() = if (premium) "premium" else "standard"
    val maxDevices get() = if (premium) 5 else 3
    val guestSlots get() = if (premium) 2 else 0
    val guestDevices get() = devices.count { it.guest }
}

internal class Device(
    val id: Int, val acc: Account, val clientId: String, val name: String, val type: String, val guest: Boolean,
    val createdAt: Instant,
) {
    val privateKey = randomKey()
    /** An AmneziaVPN access (access_type "amnezia"); its request names no device_type, so it has the default. */
    var amnezia = false
    var lastServer: Int? = null
    var lastSeen: Instant = createdAt
    val peers = linkedMapOf<Int, Peer>() // server id -> peer, so a device and server keep one config
}

internal class Peer(val id: Int, val server: Server, val psk: String, val ip: String, val assignedAt: Instant)

internal class Invitation(val code: String, val host: Account, val expiresAt: Instant) {
    var used = false
}

internal class TvSession(val id: String, val secret: String, val register: Boolean, val expiresAt: Instant) {
    var account: Account? = null
    var token: String? = null
}

internal class News(val id: Int, val acc: Account, val title: String, val content: String, val at: Instant)

internal val rng = SecureRandom()
internal val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

internal fun randomKey(): String = Base64.getEncoder().encodeToString(ByteArray(32).also(rng::nextBytes))

internal fun randomToken(bytes: Int = 24): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(rng::nextBytes))

internal fun iso(t: Instant): String = DateTimeFormatter.ISO_INSTANT.format(t.truncatedTo(ChronoUnit.SECONDS))

internal fun JsonObject.s(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

/** Rows of '1'/'0' of a real QR code of [text], with a 4-module quiet zone on every side. */
internal fun qrMatrix(text: String): List<String> {
    val hints = mapOf(EncodeHintType.MARGIN to 4, EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M)
    val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints)
    return (0 until m.height).map { y -> buildString { for (x in 0 until m.width) append(if (m[x, y]) '1' else '0') } }
}

internal fun qrSvg(rows: List<String>): String = buildString {
    append("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 ${rows.size} ${rows.size}\"><path d=\"")
    rows.forEachIndexed { y, row -> row.forEachIndexed { x, c -> if (c == '1') append("M$x ${y}h1v1h-1z") } }
    append("\"/></svg>")
}
