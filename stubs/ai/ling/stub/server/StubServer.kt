// Stands in for the app's backend API (the server behind ai.ling.luka.app.repo.api), which cannot
// be had. A plain HTTP server on loopback, in the same JVM as the app, keeping accounts, tokens,
// children, robots and the rest in memory while it runs; the catalogue (books, stories, banners,
// countries...) is read from catalogue.json beside this file, its pictures from catalogue/ (one solid
// shape each). It also serves the object store that the OSS SDK uploads to with the STS credentials
// it issues.
// Where a person or a device acts (reading the SMS captcha, a robot reading the Wi-Fi QR code,
// reading a book), tests and runs call the methods below.
package ai.ling.stub.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors

object StubServer {
    private const val BUCKET = "stub-oss"
    private val gson = Gson()
    private var server: HttpServer? = null
    var baseUrl = ""
        private set

    private class Fail(val errno: Int, msg: String) : Exception(msg)

    private class User(val id: String, val phone: String, var pwd: String) {
        val e = JsonObject() // the UserEntity fields
        val imToken = UUID.randomUUID().toString()
        var jpushId = ""
    }

    private class Robot(val id: String, val udid: String, val ownerId: String) {
        val e = JsonObject() // the DeviceEntity fields
        val members = mutableListOf<String>()
        val setting = JsonObject()
    }

    private class Ugc(val e: JsonObject, val ownerId: String)

    private var seq = 100
    private lateinit var cat: JsonObject
    private val users = mutableMapOf<String, User>()
    private val tokens = mutableMapOf<String, String>()
    private val captchas = mutableMapOf<String, Pair<Int, String>>()
    private val children = mutableMapOf<String, JsonObject>()
    private val childOwner = mutableMapOf<String, String>()
    private val robots = mutableMapOf<String, Robot>()
    private val shelves = mutableMapOf<String, LinkedHashMap<String, String>>() // child -> book -> voice
    private val favorites = mutableMapOf<String, LinkedHashSet<String>>()
    private class Reading(val day: String, val book: String, val seconds: Long, val at: Long)
    private val readings = mutableMapOf<String, MutableList<Reading>>()
    private val recordBooks = mutableMapOf<String, MutableList<JsonObject>>()
    private val ugcs = mutableMapOf<String, MutableList<Ugc>>()
    private val messages = mutableMapOf<String, MutableList<JsonObject>>()
    private val feedbacks = mutableListOf<JsonObject>()
    private val stsKeys = mutableMapOf<String, String>() // access key id -> security token
    private val objects = mutableMapOf<String, ByteArray>()

    /** Starts the server (once; a running server is kept) and returns its base URL. */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(port: Int = 0): String {
        if (server != null) return baseUrl
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.executor = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        baseUrl = "http://${s.address.address.hostAddress}:${s.address.port}/"
        val text = StubServer::class.java.getResourceAsStream("catalogue.json")!!.reader(Charsets.UTF_8).readText()
        cat = JsonParser.parseString(text.replace("{base}", baseUrl)).asJsonObject
        server = s
        return baseUrl
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The captcha last sent to this phone: what the SMS would have told its owner. */
    @JvmStatic
    @Synchronized
    fun lastCaptcha(phone: String): String? = captchas[phone]?.second

    /**
     * A robot that read the QR code the app shows (or was handed a user's token or id) joins the
     * network and binds itself to that user: as owner when it is new, else as a member. Returns the
     * robot id.
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun robotReadsQr(qrText: String, udid: String = "stub-robot-1", deviceType: String? = null): String {
        val json = runCatching { JsonParser.parseString(qrText).asJsonObject }.getOrNull()
        val keys = listOfNotNull(qrText, s(json, "encodedUid", "encoded_uid"), s(json, "uid"), s(json, "token"))
        val candidates = keys + keys.mapNotNull { runCatching { String(Base64.getDecoder().decode(it)) }.getOrNull() }
        val user = candidates.firstNotNullOfOrNull { users[it] ?: users[tokens[it]] }
            ?: throw IllegalArgumentException("no user in the QR code")
        val wifi = s(json, "ssid") ?: s(json, "wifi")?.split('\n', ';')?.first() ?: ""
        val robot = robots.values.find { it.udid == udid } ?: Robot("r${++seq}", udid, user.id).also {
            val type = deviceType ?: if (s(user.e, "theme") == "PINK") "machi_r" else "machi_b"
            it.e.apply {
                addProperty("id", it.id); addProperty("udid", udid); addProperty("childId", "0")
                addProperty("ownerId", user.id); addProperty("accid", "robot_${it.id}")
                addProperty("wifiSsid", wifi); addProperty("model", type); addProperty("deviceType", type)
                addProperty("lukaVersion", "1.0.0"); addProperty("romVersion", "1.0.0"); addProperty("systemVersion", "1.0.0")
            }
            it.setting.apply {
                addProperty("id", it.id); addProperty("open_duration_manage", false); addProperty("use_duration", 30)
                addProperty("rest_duration", 10); addProperty("open_night_mode", false)
                addProperty("night_mode_start", "21:00"); addProperty("night_mode_end", "07:00")
                addProperty("night_mode_light_brightness", 20); addProperty("locale", "zh_CN")
            }
            robots[it.id] = it
        }
        if (user.id !in robot.members) robot.members += user.id
        robot.e.addProperty("wifiSsid", wifi)
        message(user.id, "Robot bound", "Your robot ${robot.udid} is now bound to your account.")
        return robot.id
    }

    /** The robot read a book aloud to its child for some seconds; the reading statistics count it. */
    @JvmStatic
    @Synchronized
    fun robotReadsBook(udid: String, bookId: String, seconds: Long) {
        val child = robots.values.find { it.udid == udid }?.e?.let { s(it, "childId") } ?: return
        readings.getOrPut(child) { mutableListOf() } += Reading(day(Date()), bookId, seconds, System.currentTimeMillis())
    }

    /** The robot reports the software version it runs (after an upgrade). */
    @JvmStatic
    @Synchronized
    fun robotReportsVersion(udid: String, version: String) {
        robots.values.find { it.udid == udid }?.e?.apply { addProperty("lukaVersion", version); addProperty("systemVersion", version) }
    }

    /** A personal message to the user with this phone number (as the operators would send). */
    @JvmStatic
    @Synchronized
    fun postMessage(phone: String, title: String, content: String) {
        users.values.find { it.phone == phone }?.let { message(it.id, title, content) }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        println("Stand-in server at " + start((args.firstOrNull() ?: System.getProperty("stub.port") ?: "0").toInt()))
        Thread.currentThread().join()
    }

    // ---- HTTP ----

    private class Req(val ex: HttpExchange, val method: String, val seg: List<String>, val q: Map<String, String>, val body: ByteArray) {
        val p = mutableMapOf<String, String>()
        var user: User? = null
        val json: JsonObject by lazy { runCatching { snake(JsonParser.parseString(String(body, Charsets.UTF_8))).asJsonObject }.getOrNull() ?: JsonObject() }
        val data: JsonObject get() = json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val attrs: JsonObject get() = data.getAsJsonObject("attributes") ?: JsonObject()
        val list: List<JsonObject> get() = json.get("data")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.map { it.asJsonObject.getAsJsonObject("attributes") ?: JsonObject() } ?: listOf()
        val me: User get() = user!!
        fun <T> page(all: List<T>): List<T> {
            val n = q["page[number]"]?.toIntOrNull() ?: 1
            val size = q["page[size]"]?.toIntOrNull() ?: 10
            return all.drop((n - 1).coerceAtLeast(0) * size).take(size)
        }

        fun on(m: String, pattern: String): Boolean {
            val ps = pattern.split('/')
            if (m != method || ps.size != seg.size) return false
            p.clear()
            for (i in ps.indices) {
                if (ps[i].startsWith("{")) p[ps[i].trim('{', '}')] = seg[i] else if (ps[i] != seg[i]) return false
            }
            return true
        }
    }

    private fun handle(ex: HttpExchange) {
        try {
            val raw = ex.requestURI.rawPath.trimStart('/')
            val body = ex.requestBody.readBytes()
            val auth = ex.requestHeaders.getFirst("Authorization") ?: ""
            if (raw.startsWith("$BUCKET/") || auth.startsWith("OSS ")) return objectStore(ex, raw.removePrefix("$BUCKET/"), body, auth)
            val q = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                val kv = it.split('=', limit = 2)
                dec(kv[0]) to dec(kv.getOrElse(1) { "" })
            }
            val r = Req(ex, ex.requestMethod, raw.split('/').map { dec(it) }, q, body)
            val out = JsonObject()
            val raws = synchronized(this) {
                try {
                    r.user = tokens[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]?.let { users[it] }
                    val data = route(r)
                    if (data is String) return@synchronized data
                    out.addProperty("errno", 0)
                    out.add("data", snake(gson.toJsonTree(data)))
                } catch (f: Fail) {
                    out.addProperty("errno", f.errno)
                    out.addProperty("errmsg", f.message)
                }
                null
            }
            reply(ex, 200, (raws ?: out.toString()).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")
        } catch (t: Throwable) {
            t.printStackTrace()
            reply(ex, 500, ByteArray(0), "text/plain")
        }
    }

    private fun reply(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

    // OSS PutObject / GetObject, checked against the STS credentials issued here. The endpoint
    // handed out names the host (localhost): with an IP the SDK wants a Host value set in its client
    // configuration, which the app does not set; with a host name it sends /<key> (CNAME style).
    private fun objectStore(ex: HttpExchange, key: String, body: ByteArray, auth: String) {
        // Only the access key id before the colon is used; the signature after it is never
        // verified. Real OSS checks that signature against the access key secret issued with the
        // STS credentials, which is not even stored here.
        val keyId = auth.removePrefix("OSS ").substringBefore(':')
        synchronized(this) {
            // A PUT needs only a known key id and its matching security token, and any Content-MD5
            // header is ignored, unlike OSS, which rejects a body whose digest differs. Every
            // other method is served as a GetObject, so a DELETE returns the object and leaves it
            // stored, unlike OSS DeleteObject. A key missing from the store falls back to the
            // catalogue resources.
            when (ex.requestMethod) {
                "PUT" -> if (stsKeys[keyId] == null || stsKeys[keyId] != ex.requestHeaders.getFirst("x-oss-security-token")) {
                    ex.responseHeaders.add("x-oss-request-id", UUID.randomUUID().toString())
                    return reply(ex, 403, "<Error><Code>InvalidAccessKeyId</Code><Message>unknown credentials</Message></Error>".toByteArray(), "application/xml")
                } else {
                    objects[key] = body
                    ex.responseHeaders.add("ETag", "\"${md5(body).uppercase()}\"")
                    ex.responseHeaders.add("x-oss-request-id", UUID.randomUUID().toString())
                    return reply(ex, 200, ByteArray(0), "application/xml")
                }
                else -> (objects[key] ?: StubServer::class.java.getResourceAsStream("catalogue/$key")?.use { it.readBytes() })
                    ?.let { return reply(ex, 200, it, "application/octet-stream") }
                    ?: return reply(ex, 404, "<Error><Code>NoSuchKey</Code></Error>".toByteArray(), "application/xml")
            }
        }
    }

    private fun objectUrl(key: String) = "$baseUrl$BUCKET/$key"

    // ---- the API ----

    private val open = setOf("send-captcha", "app-register", "app-reset", "app-login", "country-codes", "operations", "operations-test")

    private fun route(r: Req): Any? {
        if (r.seg[0] !in open && r.user == null) throw Fail(10001, "Please log in")
        val a = r.attrs
        return when {
            r.on("POST", "send-captcha") -> {
                val phone = need(a, "phone")
                val type = a.get("type")?.asInt ?: 1
                if (type == 1 && account(phone) != null) throw Fail(10003, "This phone number is already registered")
                if (type == 2 && account(phone) == null) throw Fail(10009, "No account with this phone number")
                captchas[phone] = type to (1000 + (Math.random() * 9000).toInt()).toString()
                listOf<Any>()
            }
            r.on("POST", "app-register") -> {
                val phone = need(a, "phone")
                if (account(phone) != null) throw Fail(10003, "This phone number is already registered")
                checkCaptcha(phone, 1, a)
                val u = User("${++seq}", phone, need(a, "password"))
                u.e.apply {
                    addProperty("id", u.id); addProperty("user_id", u.id); addProperty("is_edited", false)
                    addProperty("current_country_code", s(a, "region") ?: "CN"); addProperty("theme", "BLUE")
                }
                users[u.id] = u
                message(u.id, "Welcome", "Your account is ready.")
                token(u)
            }
            r.on("PUT", "app-reset") -> {
                val u = account(need(a, "phone")) ?: throw Fail(10009, "No account with this phone number")
                checkCaptcha(u.phone, 2, a)
                u.pwd = need(a, "password")
                token(u)
            }
            r.on("PUT", "app-login") -> {
                val u = account(need(a, "phone")) ?: throw Fail(10009, "No account with this phone number")
                if (u.pwd != need(a, "password")) throw Fail(10002, "Wrong password")
                token(u)
            }
            r.on("DELETE", "app-logout") -> {
                tokens.remove(r.ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))
                listOf<Any>()
            }
            r.on("PUT", "app-bind-jpush-id") -> listOf<Any>().also { r.me.jpushId = r.ex.requestHeaders.getFirst("X-Jpush-Id") ?: "" }
            r.on("PUT", "app-change-password") -> {
                if (r.me.pwd != need(a, "old_password")) throw Fail(10002, "Wrong password")
                r.me.pwd = need(a, "new_password")
                listOf<Any>()
            }
            r.on("GET", "users-me") -> userData(r.me)
            r.on("PUT", "users-me") -> {
                for (k in listOf("nickname", "avatar", "identity", "is_edited", "current_country_code", "sns", "theme"))
                    a.get(k)?.takeUnless { it.isJsonNull }?.let { r.me.e.add(k, it) }
                listOf<Any>()
            }
            r.on("POST", "upload-user-avatar") -> r.me.e.apply { addProperty("avatar", upload(r, "avatars/user-")) }
            r.on("POST", "upload-child-avatar") -> childJson("", upload(r, "avatars/child-"), "", 0, "")
            r.on("POST", "children") -> {
                val robotId = r.data.getAsJsonObject("relationships")?.getAsJsonObject("robot")?.getAsJsonObject("data")?.let { s(it, "id") }
                val robot = robotId?.takeIf { it.isNotEmpty() }?.let { robot(r, it) }
                val c = childJson("c${++seq}", s(a, "avatar") ?: "", need(a, "nickname"), a.get("sex")?.asInt ?: 0, s(a, "birthday") ?: "")
                children[s(c, "id")!!] = c
                childOwner[s(c, "id")!!] = r.me.id
                robot?.e?.addProperty("childId", s(c, "id"))
                listOf<Any>()
            }
            r.on("PUT", "children/{child}") -> {
                val c = child(r, r.p["child"]!!)
                for (k in listOf("avatar", "nickname", "sex", "birthday")) a.get(k)?.takeUnless { it.isJsonNull }?.let { c.add(k, it) }
                listOf<Any>()
            }
            r.on("PATCH", "children/{child}/relationships/robot") -> {
                val c = child(r, r.p["child"]!!)
                robot(r, s(r.data, "id") ?: "").e.addProperty("childId", s(c, "id"))
                listOf<Any>()
            }
            r.on("DELETE", "users-binds/{robot}") -> {
                val robot = robot(r, r.p["robot"]!!)
                if (robot.ownerId == r.me.id) robots.remove(robot.id) else robot.members.remove(r.me.id)
                listOf<Any>()
            }
            r.on("GET", "users-me/robots/{robot}/relationships/users") -> mapOf("userNeteases" to robot(r, r.p["robot"]!!).members.map {
                val u = users[it]!!
                mapOf("userId" to u.id, "accid" to "u${u.id}", "nickname" to (s(u.e, "nickname") ?: ""), "avatar" to (s(u.e, "avatar") ?: ""),
                    "identity" to (s(u.e, "identity") ?: ""), "currentCountryCode" to (s(u.e, "current_country_code") ?: ""))
            })
            r.on("GET", "users-me/robots/{robot}/relationships/setting") -> {
                val robot = robot(r, r.p["robot"]!!)
                mapOf("setting" to robot.setting.deepCopy().apply { addProperty("is_admin", robot.ownerId == r.me.id) })
            }
            r.on("PATCH", "users-me/robots/{robot}/relationships/setting") -> {
                val robot = robot(r, r.p["robot"]!!)
                for ((k, v) in a.entrySet()) if (robot.setting.has(k) && !v.isJsonNull) robot.setting.add(k, v)
                listOf<Any>()
            }
            r.on("GET", "users-me/robots/{robot}/relationships/languages") -> mapOf(
                "languages" to cat["languages"], "locale" to s(robot(r, r.p["robot"]!!).setting, "locale"))
            r.on("GET", "users/robots/{robot}/upgrade") -> {
                val latest = cat.getAsJsonObject("upgrade")
                val current = s(robot(r, r.p["robot"]!!).e, "lukaVersion")!!
                mapOf("version" to latest.deepCopy().apply { addProperty("isNewPackage", newer(s(latest, "versionName")!!, current)) })
            }
            r.on("GET", "app/popups") -> cat["popups"]
            r.on("GET", "country-codes") -> cat["countries"]
            r.on("GET", "feedback-categories") -> mapOf("categories" to cat["feedbackCategories"])
            r.on("POST", "feedbacks") -> {
                if ((s(a, "content") ?: "").isBlank()) throw Fail(10006, "The feedback is empty")
                feedbacks += a.deepCopy().apply { addProperty("userId", r.me.id) }
                listOf<Any>()
            }
            r.on("GET", "personal-messages") -> {
                val all = messages[r.me.id].orEmpty().reversed()
                val read = r.q["is_read"]?.toIntOrNull()
                mapOf("messages" to r.page(all.filter { read == null || it["is_read"].asBoolean == (read == 1) }))
            }
            r.on("PUT", "personal-messages") -> {
                val m = messages[r.me.id].orEmpty().find { s(it, "id") == s(r.data, "id") } ?: throw Fail(10005, "No such message")
                m.addProperty("is_read", (a.get("is_read")?.asInt ?: 1) == 1)
                listOf<Any>()
            }
            r.on("GET", "operations/{id}") || r.on("GET", "operations-test/{id}") ->
                gson.toJson(mapOf("data" to (cat.getAsJsonObject("operations")[r.p["id"]] ?: throw Fail(10005, "No such page"))))
            else -> content(r, a)
        }
    }

    // books, stories, recordings: everything under a child, and the catalogue
    private fun content(r: Req, a: JsonObject): Any? {
        val c = r.seg.getOrNull(1) ?: ""
        return when {
            r.on("GET", "children/{c}/picture-book-home") -> mapOf(
                "banners" to cat["bookBanners"], "categories" to cat["bookCategories"],
                "topics" to cat.getAsJsonArray("bookTopics").map { t ->
                    t.asJsonObject.deepCopy().apply { add("pictureBooks", gson.toJsonTree(books(c) { topic(it, s(t.asJsonObject, "id")) })) }
                })
            r.on("GET", "children/{c}/picture-books") -> {
                val category = r.q["filter[category_id]"]
                val topic = r.q["filter[topic_ids]"]
                mapOf("picture_books" to r.page(books(c) { (category == null || s(it, "categoryId") == category) && (topic == null || topic(it, topic)) }))
            }
            r.on("GET", "children/{c}/search/picture-books") -> {
                val k = (r.q["keyword"] ?: "").lowercase()
                mapOf("picture_books" to r.page(books(c) { s(it, "name")!!.lowercase().contains(k) }))
            }
            r.on("GET", "children/{c}/picture-books/{b}/voices") -> {
                val book = book(r.p["b"]!!)
                val sel = shelves[c]?.get(s(book, "id"))
                val originals = book.getAsJsonArray("voices").map { v ->
                    v.asJsonObject.deepCopy().apply { addProperty("url", "${baseUrl}$BUCKET/voices/${s(book, "id")}/${s(this, "tag")}.zip"); addProperty("ugcId", "") }
                }
                val mine = ugcs[c].orEmpty().filter { s(it.e, "bookId") == s(book, "id") }.map {
                    mapOf("id" to s(it.e, "id"), "childId" to c, "bookId" to s(book, "id"), "userId" to it.ownerId,
                        "userIdentity" to (s(users[it.ownerId]?.e, "identity") ?: ""), "downloadUrl" to s(it.e, "downloadUrl"))
                }
                mapOf("voices" to mapOf("originals" to originals,
                    "selected" to (originals.find { s(it, "id") == sel || s(it, "tag") == sel }?.let { s(it, "id") } ?: mine.find { it["id"] == sel }?.get("id") ?: s(originals.first(), "id")),
                    "ugcs" to mapOf("data" to mine)))
            }
            r.on("GET", "children/{c}/picture-books/{b}/{tag}") -> {
                val book = bookJson(c, book(r.p["b"]!!))
                val tag = r.p["tag"]!!
                val pages = (1..(s(book, "totalPages")?.toIntOrNull() ?: 0)).map {
                    mapOf("id" to "${s(book, "id")}-$it", "pageNumber" to it, "pageType" to 0, "content" to "",
                        "downloadUrl" to objectUrl("voices/${s(book, "id")}/$tag/$it.mp3"), "imageUrl" to objectUrl("books/${s(book, "id")}/$it.jpg"))
                }
                mapOf("pictureBook" to book, "pages" to pages)
            }
            r.on("GET", "children/{c}/ugc-first-time/picture-books/{b}") ->
                mapOf("isFirstTime" to ugcs[s(child(r, c), "id")].orEmpty().none { s(it.e, "bookId") == r.p["b"] })
            r.on("GET", "children/{c}/bookshelf") -> {
                child(r, c)
                mapOf("bookshelves" to r.page(shelves[c].orEmpty().keys.reversed().map { bookJson(c, book(it)) }))
            }
            r.on("POST", "children/{c}/bookshelf/voice") -> {
                child(r, c)
                val book = book(need(a, "book_id"))
                shelves.getOrPut(c) { LinkedHashMap() }[s(book, "id")!!] = s(a, "ugc_id")?.takeIf { it.isNotEmpty() } ?: s(a, "tag") ?: ""
                listOf<Any>()
            }
            r.on("POST", "app-richscan") -> {
                val child = s(child(r, need(a, "child_id")), "id")!!
                val book = cat.getAsJsonArray("books").map { it.asJsonObject }.find { s(it, "isbn") == s(a, "isbn") }
                book?.let { shelves.getOrPut(child) { LinkedHashMap() }.putIfAbsent(s(it, "id")!!, "") }
                mapOf("bookId" to s(book, "id"), "uri" to s(book, "uri"))
            }
            r.on("GET", "children/{c}/picture-book/check") -> {
                child(r, c)
                val isbn = r.q["isbn"]
                val known = isbn != null && cat.getAsJsonArray("books").any { s(it.asJsonObject, "isbn") == isbn }
                val made = recordBooks[c].orEmpty().any { (isbn != null && s(it, "isbn") == isbn) || (r.q["cover"] != null && s(it, "coverName") == r.q["cover"]) }
                mapOf("canMake" to (!known && !made))
            }
            r.on("GET", "picture-book/tags") -> mapOf("tags" to cat["bookTags"])
            r.on("GET", "children/{c}/record-books") -> {
                child(r, c)
                mapOf("recordBooks" to r.page(recordBooks[c].orEmpty().sortedByDescending { it["updatedAt"].asInt }))
            }
            r.on("POST", "children/{c}/record-book") -> {
                child(r, c)
                val b = JsonObject().apply { addProperty("bookId", "rb${++seq}"); addProperty("status", 2) }
                recordBooks.getOrPut(c) { mutableListOf() } += b
                recordBook(c, b, a)
                mapOf("id" to s(b, "bookId"), "bookId" to s(b, "bookId"), "uuid" to s(b, "uuid"))
            }
            r.on("PUT", "children/{c}/record-books/info") || r.on("PUT", "children/{c}/record-books/picture") -> {
                child(r, c)
                val b = recordBooks[c].orEmpty().find { (s(a, "book_uuid") ?: "-") == s(it, "uuid") || (s(a, "book_id") ?: "-") == s(it, "bookId") }
                    ?: throw Fail(10005, "No such record book")
                recordBook(c, b, a)
                listOf<Any>()
            }
            r.on("GET", "children/{c}/record-books/{id}/images") -> {
                child(r, c)
                val b = recordBooks[c].orEmpty().find { s(it, "bookId") == r.p["id"] } ?: throw Fail(10005, "No such record book")
                mapOf("url" to s(b, "imageZipUrl"), "md5" to s(b, "imageZipMd5"))
            }
            r.on("GET", "children/{c}/statistics/reading") -> {
                val rs = readings[s(child(r, c), "id")].orEmpty()
                mapOf("days" to rs.map { it.day }.distinct().sortedDescending().map { mapOf("date" to it, "pictureBooks" to board(rs.filter { x -> x.day == it })) },
                    "total" to mapOf("booksNumber" to rs.map { it.book }.distinct().size, "readTimes" to rs.size, "readDuration" to rs.sumOf { it.seconds }),
                    "popular" to board(rs))
            }
            r.on("GET", "children/{c}/statistics/reading/day/{day}") -> {
                val rs = readings[s(child(r, c), "id")].orEmpty().filter { it.day == r.p["day"] }
                mapOf("pictureBooks" to r.page(board(rs)))
            }
            r.on("GET", "children/{c}/story-home") -> mapOf("banners" to cat["storyBanners"], "categories" to cat["storyCategories"],
                "topics" to cat.getAsJsonArray("storyTopics").map { t ->
                    t.asJsonObject.deepCopy().apply { add("albums", gson.toJsonTree(albums { topic(it, s(t.asJsonObject, "id")) }.take(6))) }
                })
            r.on("GET", "story/albums") -> {
                val category = r.q["filter[categories]"]
                val topic = r.q["filter[topic_ids]"]
                mapOf("albums" to r.page(albums { (category == null || s(it, "categoryId") == category) && (topic == null || topic(it, topic)) }))
            }
            r.on("GET", "children/{c}/story/albums/{album}") -> {
                val album = cat.getAsJsonArray("albums").map { it.asJsonObject }.find { s(it, "id") == r.p["album"] } ?: throw Fail(10005, "No such album")
                mapOf("album" to album.deepCopy().apply { remove("tracks") }, "tracks" to album.getAsJsonArray("tracks").map { track(c, it.asJsonObject) })
            }
            r.on("GET", "children/{c}/search/story") -> {
                val k = (r.q["keyword"] ?: "").lowercase()
                val include = r.q["include"]
                val albums = albums { s(it, "title")!!.lowercase().contains(k) }
                val tracks = tracks().filter { s(it, "title")!!.lowercase().contains(k) }.map { track(c, it) }
                mapOf("albums" to if (include == "tracks") listOf() else r.page(albums), "tracks" to if (include == "albums") listOf() else r.page(tracks))
            }
            r.on("GET", "children/{c}/favorites") -> {
                child(r, c)
                mapOf("tracks" to favorites[c].orEmpty().reversed().mapNotNull { id -> tracks().find { s(it, "id") == id }?.let { track(c, it) } })
            }
            r.on("POST", "children/{c}/favorites/tracks") || r.on("DELETE", "children/{c}/favorites/tracks") -> {
                child(r, c)
                val ids = r.list.map { need(it, "track_id") }
                ids.forEach { id -> if (tracks().none { s(it, "id") == id }) throw Fail(10005, "No such story") }
                favorites.getOrPut(c) { LinkedHashSet() }.apply { if (r.method == "POST") addAll(ids) else removeAll(ids.toSet()) }
                listOf<Any>()
            }
            r.on("GET", "children/{c}/sts/picture-books") -> sts(r, c).apply {
                addProperty("putPrefix", "ugc/$c/"); addProperty("listPrefix", "ugc/$c/")
            }
            r.on("GET", "children/{c}/sts/app") -> sts(r, c).apply {
                addProperty("recordBookCoverPath", "record-books/$c/cover/")
                addProperty("recordBookContentJsonPath", "record-books/$c/content/")
                addProperty("recordBookImagePath", "record-books/$c/images/")
            }
            r.on("GET", "children/{c}/ugcs") -> {
                child(r, c)
                mapOf("childUgcs" to r.page(ugcs[c].orEmpty().sortedByDescending { s(it.e, "recordTime") }.map { it.e }))
            }
            r.on("POST", "children/{c}/ugc-picture-books") || r.on("POST", "children/{c}/ugc/record-book") -> {
                child(r, c)
                val bookId = need(a, "book_id")
                val md5 = need(a, "md5")
                val book = cat.getAsJsonArray("books").map { it.asJsonObject }.find { s(it, "id") == bookId }
                    ?: recordBooks[c].orEmpty().find { s(it, "bookId") == bookId }?.let { JsonObject().apply { add("name", it["name"]); add("coverUrl", it["coverUrl"]) } }
                    ?: throw Fail(10005, "No such book")
                val key = objects.keys.find { it.startsWith("ugc/$c/") && md5(objects[it]!!) == md5 } ?: "ugc/$c/$md5.zip"
                val list = ugcs.getOrPut(c) { mutableListOf() }
                list.removeAll { s(it.e, "bookId") == bookId }
                list += Ugc(JsonObject().apply {
                    addProperty("id", "g${++seq}"); addProperty("userId", r.me.id); addProperty("childId", c); addProperty("bookId", bookId)
                    addProperty("recordTime", (System.currentTimeMillis() / 1000).toString()); addProperty("md5", md5)
                    addProperty("name", s(book, "name") ?: ""); addProperty("cover", s(book, "coverUrl") ?: ""); addProperty("downloadUrl", objectUrl(key))
                }, r.me.id)
                listOf<Any>()
            }
            r.on("DELETE", "children/{c}/ugc-picture-books") -> {
                child(r, c)
                val books = r.list.map { s(it, "book_id") }
                ugcs[c]?.removeAll { books.isEmpty() || s(it.e, "bookId") in books }
                listOf<Any>()
            }
            else -> throw Fail(10404, "No such API: ${r.method} ${r.seg.joinToString("/")}")
        }
    }

    // ---- helpers over the state ----

    private fun s(o: JsonObject?, vararg keys: String): String? =
        keys.firstNotNullOfOrNull { k -> o?.get(k)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } }

    private fun need(o: JsonObject, vararg keys: String): String =
        s(o, *keys)?.takeIf { it.isNotBlank() } ?: throw Fail(10006, "Missing ${keys[0]}")

    private fun account(phone: String) = users.values.find { it.phone == phone }

    private fun checkCaptcha(phone: String, type: Int, a: JsonObject) {
        if (captchas[phone] != type to s(a, "captcha")) throw Fail(10004, "Wrong captcha")
        captchas.remove(phone)
    }

    private fun token(u: User): Map<String, String> {
        val t = UUID.randomUUID().toString().replace("-", "")
        tokens[t] = u.id
        return mapOf("token" to t)
    }

    private fun message(userId: String, title: String, content: String) {
        messages.getOrPut(userId) { mutableListOf() } += JsonObject().apply {
            addProperty("id", "m${++seq}"); addProperty("title", title); addProperty("content", content)
            addProperty("is_read", false); addProperty("created_at", (System.currentTimeMillis() / 1000).toString())
        }
    }

    private fun userData(u: User): Map<String, Any> {
        val mine = robots.values.filter { u.id in it.members }
        val protected = mine.mapNotNull { children[s(it.e, "childId")] }.distinct()
        return mapOf("user" to u.e, "robots" to mine.map { it.e }, "netease" to mapOf("accid" to "u${u.id}", "token" to u.imToken),
            "privateChildren" to children.values.filter { childOwner[s(it, "id")] == u.id }, "protectedChildren" to protected)
    }

    private fun childJson(id: String, avatar: String, nickname: String, sex: Int, birthday: String) = JsonObject().apply {
        addProperty("id", id); addProperty("avatar", avatar); addProperty("nickname", nickname)
        addProperty("sex", sex); addProperty("birthday", birthday)
    }

    /** A child the signed-in user may see: their own, or the one bound to one of their robots. */
    private fun child(r: Req, id: String): JsonObject {
        val c = children[id] ?: throw Fail(10005, "No such child")
        if (childOwner[id] != r.me.id && robots.values.none { r.me.id in it.members && s(it.e, "childId") == id }) throw Fail(10008, "Not your child")
        return c
    }

    private fun robot(r: Req, id: String) = robots[id]?.takeIf { r.me.id in it.members } ?: throw Fail(10005, "No such robot")

    private fun upload(r: Req, prefix: String): String {
        val text = String(r.body, Charsets.ISO_8859_1)
        val boundary = text.substringBefore("\r\n")
        val part = text.split(boundary).find { it.contains("name=\"avatar\"") } ?: throw Fail(10006, "Missing avatar")
        val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        val key = prefix + md5(bytes) + "." + part.substringAfter("filename=\"", "a.jpg\"").substringBefore('"').substringAfterLast('.', "jpg")
        objects[key] = bytes
        return objectUrl(key)
    }

    private fun sts(r: Req, c: String) = JsonObject().apply {
        child(r, c)
        val id = "STS.${UUID.randomUUID().toString().replace("-", "")}"
        val token = UUID.randomUUID().toString()
        stsKeys[id] = token
        addProperty("accesskeyid", id); addProperty("accesskeysecret", UUID.randomUUID().toString()); addProperty("securitytoken", token)
        addProperty("expiration", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(Date(System.currentTimeMillis() + 3600_000)))
        addProperty("endpoint", "http://localhost:${server!!.address.port}"); addProperty("bucket", BUCKET)
    }

    private fun recordBook(c: String, b: JsonObject, a: JsonObject) {
        fun name(vararg k: String) = s(a, *k)?.takeIf { it.isNotEmpty() }
        name("book_uuid")?.let { b.addProperty("uuid", it) }
        name("book_name")?.let { b.addProperty("name", it) }
        name("press_name")?.let { b.addProperty("press", it) }
        name("isbn")?.let { b.addProperty("isbn", it) }
        a.get("book_tags")?.takeIf { it.isJsonArray }?.let { b.add("booksTag", it) }
        name("cover_name")?.let { b.addProperty("coverName", it); b.addProperty("coverUrl", objectUrl("record-books/$c/cover/$it")) }
        // the app names the content and the image zip by their MD5; it put them under <md5>.json and <md5>.zip
        name("content_json_name")?.substringBefore('.')?.let {
            b.addProperty("contentJsonUrl", objectUrl("record-books/$c/content/$it.json")); b.addProperty("contentJsonMd5", it)
        }
        name("image_zip_name")?.substringBefore('.')?.let { b.addProperty("imageZipUrl", objectUrl("record-books/$c/images/$it.zip")); b.addProperty("imageZipMd5", it) }
        if (!b.has("booksTag")) b.add("booksTag", JsonArray())
        b.addProperty("updatedAt", (System.currentTimeMillis() / 1000).toInt())
    }

    private fun book(id: String) = cat.getAsJsonArray("books").map { it.asJsonObject }.find { s(it, "id") == id } ?: throw Fail(10005, "No such book")

    private fun topic(o: JsonObject, topic: String?) = o.getAsJsonArray("topicIds")?.any { it.asString == topic } == true

    private fun bookJson(child: String, b: JsonObject) = b.deepCopy().apply {
        remove("voices"); remove("topicIds")
        addProperty("isInBookshelf", shelves[child]?.containsKey(s(b, "id")) == true)
    }

    private fun books(child: String, filter: (JsonObject) -> Boolean) =
        cat.getAsJsonArray("books").map { it.asJsonObject }.filter(filter).map { bookJson(child, it) }

    private fun albums(filter: (JsonObject) -> Boolean) =
        cat.getAsJsonArray("albums").map { it.asJsonObject }.filter(filter).map { it.deepCopy().apply { remove("tracks") } }

    private fun tracks() = cat.getAsJsonArray("albums").flatMap { a ->
        a.asJsonObject.getAsJsonArray("tracks").map { it.asJsonObject.deepCopy().apply { addProperty("albumId", s(a.asJsonObject, "id")) } }
    }

    private fun track(child: String, t: JsonObject) = t.deepCopy().apply { addProperty("isFavorite", favorites[child]?.contains(s(t, "id")) == true) }

    /** Books ranked by how often they were read, with their time. */
    private fun board(rs: List<Reading>) = rs.groupBy { it.book }.map { (id, list) ->
        val b = runCatching { book(id) }.getOrNull()
        val pages = s(b, "totalPages")?.toIntOrNull() ?: 0
        mapOf("id" to id, "name" to (s(b, "name") ?: ""), "coverUrl" to s(b, "coverUrl"), "uri" to s(b, "uri"), "totalPages" to pages,
            "readPages" to pages, "lastReadAt" to list.maxOf { it.at }, "readingTimes" to list.size.toLong(), "readingDuration" to list.sumOf { it.seconds })
    }.sortedByDescending { it["readingTimes"] as Long }

    /** The app's Gson names fields lower case with underscores (userId is user_id); so does the wire. */
    private fun snake(e: JsonElement): JsonElement = when {
        e.isJsonObject -> JsonObject().also { o -> e.asJsonObject.entrySet().forEach { (k, v) -> o.add(k.replace(Regex("(?<=.)([A-Z])"), "_$1").lowercase(), snake(v)) } }
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(snake(it)) } }
        else -> e
    }

    private fun newer(a: String, b: String): Boolean {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) if (x.getOrElse(i) { 0 } != y.getOrElse(i) { 0 }) return x.getOrElse(i) { 0 } > y.getOrElse(i) { 0 }
        return false
    }

    private fun day(d: Date) = SimpleDateFormat("yyyy-MM-dd").format(d)

    private fun md5(b: ByteArray) = MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) }
}
