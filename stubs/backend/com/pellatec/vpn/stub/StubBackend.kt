// Stand-in for the PellaTec backend, written for local runs and tests; compiled with the test
// sources only, never into the app. Serves the paths of network/ApiService.kt (plus the activate
// calls of TvLocationsScreen, an ipwho-like /ipinfo and the update APK) from in-memory state.
package com.pellatec.vpn.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubBackend {
    /** When true, config endpoints serve a config without PresharedKey, which AmneziaConfigParser refuses. */
    @Volatile var brokenConfig = false
    /** Paths whose next answer is malformed (an array where an object is due); a test's own call adds them. */
    val malformedOnce: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    val baseUrl: String get() = "http://127.0.0.1:${http?.address?.port ?: error("StubBackend not started")}/"
    /**
     * The ipinfo path answers with only success, ip and a fixed country of "Local", and it takes
     * the ip from the caller's socket address, so a loopback client sees 127.0.0.1. An ipwho-style
     * lookup service instead gives the country and many more fields for the looked-up address.
     */
    val ipInfoUrl: String get() = baseUrl + "ipinfo"

    private val gson = GsonBuilder().serializeNulls().create()
    private val servers = listOf(
        Server(1, "de-fra-1", "Germany", "Frankfurt", "DE", "de-fra-1.vpn.pellatec.test"),
        Server(2, "nl-ams-1", "Netherlands", "Amsterdam", "NL", "nl-ams-1.vpn.pellatec.test"),
        Server(3, "us-nyc-1", "United States", "New York", "US", "us-nyc-1.vpn.pellatec.test"),
        Server(4, "es-mad-1", "Spain", "Madrid", "ES", "es-mad-1.vpn.pellatec.test"),
    )
    private val recommended = servers[0]
    private val streamingServer = servers[2]
    private val accounts = linkedMapOf<String, Account>() // by lower-case e-mail
    private val devices = hashMapOf<Int, Device>()
    private val tokens = hashMapOf<String, Int>() // bearer token -> device id
    private val managementTokens = hashMapOf<String, Account>()
    private val invitations = hashMapOf<String, Invitation>()
    private val tvSessions = hashMapOf<String, TvSession>()
    private val news = mutableListOf<News>()
    private var accountSeq = 0; private var deviceSeq = 0; private var peerSeq = 0; private var newsSeq = 0
    private var update = AppUpdate(1, "1.0", false, "")

    private class AppUpdate(val code: Int, val name: String, val force: Boolean, val changelog: String)
    private class Raw(val bytes: ByteArray, val type: String)
    private class Route(val method: String, val path: Regex, val handler: (Call) -> Any)

    // ---------- Kotlin API for tests and the start command ----------

    fun start(): StubBackend = apply {
        check(http == null) { "already started" }
        pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { handle(it) }
            executor = pool
            start()
        }
    }

    /** Points the app at this stand-in: pellatec.api.url (ApiClient) and pellatec.ipinfo.url (FetchPublicIpInfo). */
    fun applySystemProperties() {
        System.setProperty("pellatec.api.url", baseUrl)
        System.setProperty("pellatec.ipinfo.url", ipInfoUrl)
    }

    /** Same rules as register (422 malformed e-mail or short password, 409 taken), without a device. */
    @Synchronized fun createAccount(email: String, password: String) { newAccount(email, password) }

    /** The only way to make an account premium (a purchase): a test's own call. */
    @Synchronized fun setPremium(email: String, premium: Boolean) { account(email).premium = premium }

    /** Adds a news item for the account, published now; returns its id. */
    @Synchronized fun addNews(email: String, title: String, content: String): Int =
        News(++newsSeq, account(email), title, content, Instant.now()).also { news += it }.id

    @Synchronized fun setAppUpdate(versionCode: Int, versionName: String, forceUpdate: Boolean = false, changelog: String = "") {
        update = AppUpdate(versionCode, versionName, forceUpdate, changelog)
    }

    fun tvLoginUrl(sessionId: String): String = baseUrl + "tv/login/" + sessionId

    /** The client device_id strings of the account's devices, in creation order. */
    @Synchronized fun deviceIds(email: String): List<String> = account(email).devices.map { it.clientId }
    @Synchronized fun isNewsRead(email: String, id: Int): Boolean = id in account(email).readNews
    @Synchronized fun veiOsActive(email: String): Boolean = account(email).veiActive
    /** package_name -> route of the account's current VeiOS cells. */
    @Synchronized fun veiOsRoutes(email: String): Map<String, String> =
        account(email).veiCells.associate { it["package_name"] as String to it["route"] as String }

    private fun account(email: String) =
        accounts[email.trim().lowercase()] ?: throw IllegalArgumentException("no account $email")

    // ---------- HTTP plumbing ----------

    private inner class Call(val ex: HttpExchange, val groups: List<String>) {
        val query: Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) }
        val body: JsonObject = ex.requestBody.readBytes().toString(Charsets.UTF_8).let { text ->
            when {
                text.isBlank() -> JsonObject()
                !text.trimStart().startsWith("{") && header("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded") ->
                    JsonObject().apply { text.split('&').filter { '=' in it }.forEach { addProperty(decode(it.substringBefore('=')), decode(it.substringAfter('='))) } }
                else -> runCatching { JsonParser.parseString(text).asJsonObject }.getOrElse { throw StubHttpError(422, "Body must be a JSON object") }
            }
        }
        fun header(name: String): String? = ex.requestHeaders.getFirst(name)
        fun str(key: String): String? = body.s(key)
        fun required(key: String): String = str(key)?.takeIf { it.isNotBlank() } ?: throw StubHttpError(422, "$key is required")
        fun pathInt(i: Int): Int = groups[i].toIntOrNull() ?: throw StubHttpError(422, "Path parameter must be an integer")
        fun queryInt(key: String): Int? = query[key]?.let { it.toIntOrNull() ?: throw StubHttpError(422, "$key must be an integer") }
        fun bearer(): String? = header("Authorization")?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()
        private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
    }

    private fun handle(ex: HttpExchange) {
        var status = 200
        val out: Any = try {
            val path = ex.requestURI.path.removePrefix("/")
            val matching = routes.filter { it.path.matches(path) }
            val route = matching.firstOrNull { it.method == ex.requestMethod }
                ?: throw if (matching.isEmpty()) StubHttpError(404, "Not Found") else StubHttpError(405, "Method Not Allowed")
            val call = Call(ex, route.path.matchEntire(path)!!.groupValues.drop(1))
            if (malformedOnce.remove(path)) Raw("[]".toByteArray(), "application/json") else synchronized(this) { route.handler(call) }
        } catch (e: StubHttpError) {
            status = e.code; mapOf("detail" to e.detail)
        } catch (e: Exception) {
            status = 500; mapOf("detail" to e.toString())
        }
        val (bytes, type) = if (out is Raw) out.bytes to out.type else gson.toJson(out).toByteArray() to "application/json"
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, handler: (Call) -> Any) = Route(method, Regex(path), handler)
    private val id = "([^/]+)"

    private val routes = listOf(
        // auth
        route("POST", "api/auth/login") { c -> signIn(c, register = false) },
        route("POST", "api/auth/register") { c -> signIn(c, register = true) },
        route("GET", "api/user/me") { c -> me(session(c).acc) },
        route("DELETE", "api/auth/device-management/devices/$id") { c -> deleteDuringLogin(c) },
        // TV QR login
        route("POST", "api/tv-auth/session") { tvSession(register = false) },
        route("POST", "api/tv-auth/register-session") { tvSession(register = true) },
        route("GET", "api/tv-auth/session/$id/status") { c -> tvStatus(c) },
        route("POST", "tv/login/$id") { c -> tvApprove(c) },
        // invitations
        route("POST", "api/vpn/invitations") { c -> createInvitation(premiumOwner(c).acc) },
        route("POST", "api/vpn/invitations/redeem") { c -> redeem(c) },
        // locations and configs
        route("GET", "api/vpn/locations") { c -> owner(c); locations() },
        route("GET", "api/vpn/guest/locations") { c -> guest(c); locations() },
        route("GET", "api/vpn/amnezia-locations") { c -> owner(c); locations() },
        route("GET", "api/vpn/config") { c -> configFor(premiumOwner(c), c.queryInt("server_id")) },
        route("POST", "api/vpn/activate") { c -> configFor(premiumOwner(c), serverIdOf(c)) },
        route("GET", "api/vpn/guest/config") { c -> configFor(guest(c), c.queryInt("server_id")) },
        route("POST", "api/vpn/guest/activate") { c -> configFor(guest(c), serverIdOf(c)) },
        // devices
        route("GET", "api/vpn/devices") { c -> devicesSummary(owner(c).acc) },
        route("GET", "api/vpn/devices/$id/access") { c -> deviceAccess(c) },
        route("DELETE", "api/vpn/devices/$id") { c -> deleteDevice(c) },
        route("POST", "api/vpn/amnezia-access") { c -> createAmneziaAccess(c) },
        // VeiOS
        route("POST", "api/vpn/veios/analyze") { c -> veiOsAnalyze(c) },
        route("POST", "api/vpn/veios/deactivate") { c -> veiOsDeactivate(owner(c).acc) },
        // news
        route("GET", "api/news") { c -> session(c).acc.let { a -> newsOf(a).map { newsItem(it, a) } } },
        route("GET", "api/news/unread-count") { c -> unreadCount(session(c).acc) },
        route("POST", "api/news/$id/read") { c -> markRead(c) },
        // app update, public IP
        route("GET", "api/app/update") { appUpdate() },
        route("GET", "files/app.apk") { Raw("PellaTec stand-in APK ${update.name} (${update.code})\n".toByteArray(), "application/vnd.android.package-archive") },
        route("GET", "ipinfo") { c -> mapOf("success" to true, "ip" to c.ex.remoteAddress.address.hostAddress, "country" to "Local") },
    )

    // ---------- accounts, devices, tokens ----------

    private fun newAccount(email: String, password: String): Account {
        val e = email.trim().lowercase()
        if (!EMAIL.matches(e)) throw StubHttpError(422, "Invalid e-mail address")
        if (password.length < 8) throw StubHttpError(422, "Password must have at least 8 characters")
        if (e in accounts) throw StubHttpError(409, "Email already registered")
        return Account(++accountSeq, e, password, "PT-%06d".format(rng.nextInt(1_000_000))).also { accounts[e] = it }
    }

    private fun addDevice(acc: Account, clientId: String, name: String, type: String, guest: Boolean) =
        Device(++deviceSeq, acc, clientId, name, type, guest, Instant.now()).also { acc.devices += it; devices[it.id] = it }

    private fun removeDevice(d: Device) {
        d.acc.devices.remove(d); devices.remove(d.id); tokens.values.removeAll { it == d.id }
    }

    private fun issueToken(d: Device) = randomToken().also { tokens[it] = d.id }

    private fun signIn(c: Call, register: Boolean): Any {
        val email = c.required("email").trim().lowercase()
        val password = c.str("password") ?: throw StubHttpError(422, "password is required")
        val clientId = c.required("device_id")
        val acc = if (register) newAccount(email, password) else {
            val a = accounts[email] ?: throw StubHttpError(404, "User not found")
            if (a.password != password) throw StubHttpError(401, "Incorrect email or password")
            a
        }
        val token = tokenForDevice(acc, clientId, c.str("device_name"), c.str("device_type") ?: "android")
        return mapOf("access_token" to token, "token_type" to "bearer")
    }

    /** A login from a device_id already on the account reuses it; a new one needs a free device slot. */
    private fun tokenForDevice(acc: Account, clientId: String, name: String?, type: String): String {
        val d = acc.devices.firstOrNull { !it.guest && it.clientId == clientId } ?: run {
            if (acc.devices.size >= acc.maxDevices) throw StubHttpError(409, deviceLimitDetail(acc))
            addDevice(acc, clientId, name?.takeIf { it.isNotBlank() } ?: "Android", type, guest = false)
        }
        d.lastSeen = Instant.now()
        return issueToken(d)
    }

    private fun deviceLimitDetail(acc: Account) = mapOf(
        "code" to "DEVICE_LIMIT_REACHED",
        "message" to "Device limit reached (${acc.devices.size}/${acc.maxDevices}). Remove a device to sign in.",
        "devices_used" to acc.devices.size, "max_devices" to acc.maxDevices,
        "devices" to acc.devices.map { mapOf("id" to it.id, "device_name" to it.name, "is_guest" to it.guest, "device_type" to it.type) },
        "management_token" to randomToken().also { managementTokens[it] = acc },
    )

    private fun deleteDuringLogin(c: Call): Any {
        val acc = managementTokens[c.bearer()] ?: throw StubHttpError(401, "Management token invalid")
        val d = acc.devices.firstOrNull { it.id == c.pathInt(0) } ?: throw StubHttpError(404, "Device not found")
        removeDevice(d)
        return mapOf("devices_used" to acc.devices.size, "can_retry_login" to (acc.devices.size < acc.maxDevices))
    }

    private fun session(c: Call): Device =
        (tokens[c.bearer()]?.let { devices[it] } ?: throw StubHttpError(401, "Not authenticated")).also { it.lastSeen = Instant.now() }

    private fun owner(c: Call) = session(c).also { if (it.guest) throw StubHttpError(403, "Owner session required") }
    private fun premiumOwner(c: Call) = owner(c).also { if (!it.acc.premium) throw StubHttpError(403, "Premium subscription required") }
    private fun guest(c: Call) = session(c).also {
        if (!it.guest) throw StubHttpError(403, "Guest session required")
        if (!it.acc.premium) throw StubHttpError(403, "Host account has no active Premium")
    }

    private fun me(a: Account) = mapOf(
        "id" to a.id, "email" to a.email, "is_active" to true, "is_premium" to a.premium,
        "public_id" to a.publicId, "plan" to a.plan, "max_devices" to a.maxDevices,
    )

    // ---------- TV QR login ----------

    private fun tvSession(register: Boolean): Any {
        val s = TvSession(randomToken(12), randomToken(), register, Instant.now().plusSeconds(600)).also { tvSessions[it.id] = it }
        val url = tvLoginUrl(s.id)
        val matrix = qrMatrix(url)
        return mapOf(
            "session_id" to s.id, "tv_secret" to s.secret, "qr_svg" to qrSvg(matrix), "qr_matrix" to matrix,
            "login_url" to url, "status" to "pending", "expires_in" to 600,
        )
    }

    private fun tvStatus(c: Call): Any {
        val s = tvSessions[c.groups[0]] ?: throw StubHttpError(404, "Session not found")
        if (c.header("X-TV-Secret") != s.secret) throw StubHttpError(403, "Invalid TV secret")
        val acc = s.account ?: return mapOf("status" to if (Instant.now() > s.expiresAt) "expired" else "pending", "access_token" to null)
        val token = s.token ?: tokenForDevice(
            acc, c.header("X-TV-Device-Id")?.takeIf { it.isNotBlank() } ?: throw StubHttpError(422, "X-TV-Device-Id is required"),
            c.header("X-TV-Device-Name") ?: "Android TV", c.header("X-TV-Device-Type") ?: "android_tv",
        ).also { s.token = it }
        return mapOf("status" to "approved", "access_token" to token)
    }

    /** What the phone's browser posts to login_url (form or JSON {email, password}); a register session creates the account. */
    private fun tvApprove(c: Call): Any {
        val s = tvSessions[c.groups[0]] ?: throw StubHttpError(404, "Session not found")
        if (Instant.now() > s.expiresAt) throw StubHttpError(410, "Session expired")
        if (s.account != null) throw StubHttpError(409, "Session already approved")
        val email = c.required("email").trim().lowercase()
        val password = c.str("password").orEmpty()
        s.account = if (s.register) newAccount(email, password) else {
            val a = accounts[email] ?: throw StubHttpError(404, "User not found")
            if (a.password != password) throw StubHttpError(401, "Incorrect email or password")
            a
        }
        return mapOf("status" to "approved")
    }

    // ---------- invitations ----------

    private fun pendingInvitations(a: Account) = invitations.values.count { it.host == a && !it.used && Instant.now() < it.expiresAt }
    private fun guestSlotsAvailable(a: Account) = maxOf(0, a.guestSlots - a.guestDevices - pendingInvitations(a))

    private fun createInvitation(a: Account): Any {
        if (guestSlotsAvailable(a) <= 0) throw StubHttpError(409, "No guest slots available")
        val inv = Invitation("pellatec:" + randomToken(9), a, Instant.now().plus(Duration.ofHours(24))).also { invitations[it.code] = it }
        return mapOf(
            "success" to true, "code" to inv.code, "expires_at" to iso(inv.expiresAt), "expires_in_hours" to 24,
            "guest_slots_available" to guestSlotsAvailable(a),
        )
    }

    private fun redeem(c: Call): Any {
        val code = c.required("code").trim()
        if (!code.startsWith("pellatec:")) throw StubHttpError(422, "Invitation code must start with pellatec:")
        val clientId = c.required("device_id")
        val inv = invitations[code] ?: throw StubHttpError(404, "Invitation not found")
        if (inv.used) throw StubHttpError(409, "Invitation already used")
        if (Instant.now() >= inv.expiresAt) throw StubHttpError(410, "Invitation expired")
        val a = inv.host
        if (!a.premium) throw StubHttpError(403, "Host account has no active Premium")
        if (a.devices.any { it.clientId == clientId }) throw StubHttpError(409, "Device already linked to this account")
        if (a.guestDevices >= a.guestSlots || a.devices.size >= a.maxDevices) throw StubHttpError(409, "No guest slots left")
        inv.used = true
        val d = addDevice(a, clientId, c.str("device_name")?.takeIf { it.isNotBlank() } ?: "Guest", "android", guest = true)
        return mapOf(
            "success" to true, "access_token" to issueToken(d), "token_type" to "bearer",
            "device" to mapOf("id" to d.id, "device_name" to d.name, "is_guest" to true),
            "vpn" to configFor(d, null), "vpn_locations" to servers.map { configMap(d, it) },
            "plan" to a.plan, "premium_until" to null,
        )
    }

    // ---------- locations and configs ----------

    private fun server(id: Int) = servers.firstOrNull { it.id == id } ?: throw StubHttpError(404, "Server not found")
    private fun serverIdOf(c: Call) = c.str("server_id")?.toIntOrNull() ?: throw StubHttpError(422, "server_id is required")

    private fun locItem(s: Server) = mapOf(
        "server_id" to s.id, "server_name" to s.name, "country" to s.country, "city" to s.city,
        "country_code" to s.code, "protocol" to "amneziawg", "is_reachable" to true,
    )

    private fun locations() = mapOf("recommended_server_id" to recommended.id, "items" to servers.map(::locItem), "total" to servers.size)

    private fun peer(d: Device, s: Server) = d.peers.getOrPut(s.id) {
        Peer(++peerSeq, s, randomKey(), "10.${8 + s.id}.${d.id / 250}.${d.id % 250 + 2}", Instant.now())
    }

    private fun configText(d: Device, p: Peer) = """
        |[Interface]
        |Address = ${p.ip}/32
        |PrivateKey = ${d.privateKey}
        |DNS = 1.1.1.1, 1.0.0.1
        |Jc = 4
        |Jmin = 40
        |Jmax = 70
        |S1 = 0
        |S2 = 0
        |H1 = 1
        |H2 = 2
        |H3 = 3
        |H4 = 4
        |
        |[Peer]
        |PublicKey = ${p.server.publicKey}
        |${if (brokenConfig) "" else "PresharedKey = ${p.psk}"}
        |Endpoint = ${p.server.host}:51820
        |AllowedIPs = 0.0.0.0/0, ::/0
        |PersistentKeepalive = 25
        |""".trimMargin()

    private fun vpnKey(config: String) = "vpn://" + Base64.getUrlEncoder().withoutPadding().encodeToString(config.toByteArray())

    /** VpnConfigResponse / GuestVpnConfigResponse / RedeemedVpn shape for a device and a server. */
    private fun configMap(d: Device, s: Server): Map<String, Any?> {
        val p = peer(d, s)
        val text = configText(d, p)
        return mapOf(
            "id" to p.id, "name" to "PellaTec ${s.country}", "server_id" to s.id, "server_name" to s.name,
            "country" to s.country, "city" to s.city, "country_code" to s.code, "protocol" to "amneziawg",
            "assigned_ip" to p.ip, "config" to text, "amnezia_vpn_key" to vpnKey(text), "premium_until" to null,
            "assigned_at" to iso(p.assignedAt), "device_name" to d.name, "is_guest" to d.guest,
        )
    }

    /** Without a server_id: the device's last server, else the recommended one. */
    private fun configFor(d: Device, serverId: Int?): Map<String, Any?> {
        val s = serverId?.let(::server) ?: server(d.lastServer ?: recommended.id)
        d.lastServer = s.id
        return configMap(d, s)
    }

    // ---------- devices ----------

    private fun deviceItem(d: Device) = mapOf(
        "id" to d.id, "device_id" to d.clientId, "device_name" to d.name, "device_type" to d.type,
        "is_guest" to d.guest, "is_active" to true, "has_vpn_config" to d.peers.isNotEmpty(),
        "has_amnezia_key" to d.amnezia,
        "access_type" to if (d.guest) "guest" else if (d.amnezia) "amnezia" else "app",
        "server_count" to d.peers.size, "locations" to d.peers.values.map { locItem(it.server) },
        "created_at" to iso(d.createdAt), "last_seen_at" to iso(d.lastSeen), "revoked_at" to null,
    )

    private fun devicesSummary(a: Account) = mapOf(
        "plan" to a.plan, "max_devices" to a.maxDevices, "devices_used" to a.devices.size,
        "devices_available" to maxOf(0, a.maxDevices - a.devices.size), "guest_slots" to a.guestSlots,
        "guest_devices_used" to a.guestDevices, "pending_invitations" to pendingInvitations(a),
        "guest_slots_available" to guestSlotsAvailable(a), "premium_until" to null,
        "devices" to a.devices.map(::deviceItem),
    )

    private fun ownedDevice(c: Call): Device {
        val a = owner(c).acc
        return a.devices.firstOrNull { it.id == c.pathInt(0) } ?: throw StubHttpError(404, "Device not found")
    }

    private fun deviceAccess(c: Call): Any {
        val d = ownedDevice(c)
        val s = server(c.queryInt("server_id") ?: d.lastServer ?: recommended.id)
        val key = if (d.amnezia) vpnKey(configText(d, peer(d, s))) else ""
        return mapOf(
            "success" to true, "device_id" to d.id, "device_name" to d.name, "server_id" to s.id,
            "server_name" to s.name, "country" to s.country, "country_code" to s.code,
            "amnezia_vpn_key" to key, "locations" to servers.map(::locItem),
        )
    }

    private fun deleteDevice(c: Call): Any {
        val d = ownedDevice(c)
        removeDevice(d)
        return mapOf("success" to true, "message" to "Device deleted", "device_id" to d.id)
    }

    private fun createAmneziaAccess(c: Call): Any {
        val a = premiumOwner(c).acc
        val name = c.str("device_name")?.trim().orEmpty()
        if (name.isEmpty()) throw StubHttpError(422, "device_name must not be blank")
        val s = server(serverIdOf(c))
        if (a.devices.size >= a.maxDevices) throw StubHttpError(409, "No free device slots")
        val d = addDevice(a, "amnezia-" + randomToken(8), name, "android", guest = false).apply { amnezia = true }
        val cfg = configFor(d, s.id)
        return mapOf(
            "success" to true, "message" to "Amnezia access created",
            "device" to mapOf("id" to d.id, "device_name" to d.name, "is_guest" to false),
            "vpn" to mapOf(
                "id" to cfg["id"], "server_id" to s.id, "country" to s.country,
                "assigned_ip" to cfg["assigned_ip"], "amnezia_vpn_key" to cfg["amnezia_vpn_key"],
            ),
            "vpn_locations" to listOf(cfg), "devices" to devicesSummary(a),
        )
    }

    // ---------- VeiOS ----------

    private fun veiOsAnalyze(c: Call): Any {
        val d = premiumOwner(c)
        val apps = c.body.get("apps")?.takeIf { it.isJsonArray }?.asJsonArray ?: throw StubHttpError(422, "apps is required")
        val cells = apps.map { el ->
            val o = el.takeIf { it.isJsonObject }?.asJsonObject ?: throw StubHttpError(422, "apps items must be objects")
            val pkg = o.s("package_name")?.takeIf { it.isNotBlank() } ?: throw StubHttpError(422, "package_name is required")
            val category = (o.s("category") ?: "GENERAL").uppercase()
            val requested = (o.s("requested_route") ?: "VPN_DEFAULT").uppercase()
            val route = when {
                category == "BANKING_LOCAL" || category == "LOCAL_SERVICE" || requested == "DIRECT" -> "DIRECT"
                category == "STREAMING" || category == "VIDEO" -> "VPN_STREAMING"
                category == "GAMING" -> "VPN_FAST"
                requested in setOf("VPN_FAST", "VPN_STREAMING", "VPN_DEFAULT") -> requested
                else -> "VPN_DEFAULT"
            }
            val s = when (route) {
                "DIRECT" -> null
                "VPN_STREAMING" -> streamingServer
                "VPN_FAST" -> recommended
                else -> server(d.lastServer ?: recommended.id)
            }
            mapOf(
                "package_name" to pkg, "app_name" to o.s("app_name"), "category" to category, "service_key" to null,
                "route" to route,
                "server" to s?.let { mapOf("id" to it.id, "name" to it.name, "country" to it.country, "city" to it.city, "country_code" to it.code) },
                "reason" to "category $category, requested $requested",
            )
        }
        d.acc.veiCells = cells; d.acc.veiActive = true
        val direct = cells.count { it["route"] == "DIRECT" }
        return mapOf("active" to true, "total_apps" to cells.size, "direct_apps" to direct, "vpn_apps" to cells.size - direct, "cells" to cells)
    }

    private fun veiOsDeactivate(a: Account): Any {
        val removed = a.veiCells.size
        a.veiCells = emptyList(); a.veiActive = false
        return mapOf("active" to false, "removed_cells" to removed)
    }

    // ---------- news, app update ----------

    private fun newsOf(a: Account) = news.filter { it.acc == a }.sortedByDescending { it.id }

    private fun newsItem(n: News, a: Account) = mapOf(
        "id" to n.id, "title" to n.title, "content" to n.content, "image_url" to null, "is_active" to true,
        "created_at" to iso(n.at), "published_at" to iso(n.at), "is_read" to (n.id in a.readNews),
    )

    private fun unreadCount(a: Account): Any {
        val unread = newsOf(a).count { it.id !in a.readNews }
        return mapOf("unread_count" to unread, "has_unread" to (unread > 0))
    }

    private fun markRead(c: Call): Any {
        val a = session(c).acc
        val n = newsOf(a).firstOrNull { it.id == c.pathInt(0) } ?: throw StubHttpError(404, "News not found")
        a.readNews += n.id
        return mapOf("news_id" to n.id, "is_read" to true, "read_at" to iso(Instant.now()))
    }

    /**
     * The download_url points at files/app.apk, which serves one line of text naming the update's
     * version under the APK media type. It is not an installable package, so anything that tries
     * to parse or install the download will fail.
     */
    private fun appUpdate() = mapOf(
        "version_name" to update.name, "version_code" to update.code, "force_update" to update.force,
        "download_url" to baseUrl + "files/app.apk", "changelog" to update.changelog,
    )
}
