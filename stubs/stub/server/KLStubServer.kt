// Stand-in for the app's server: a small HTTP server of the app's API on loopback, keeping users,
// sessions and their data in memory. Core: server, routing table, envelope, users and sessions.
package stub.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.YearMonth
import java.util.UUID

/** A failed call, answered with this code and message in the envelope. */
internal class Fail(val code: Int, message: String) : RuntimeException(message)

internal class User(val id: Long, var phoneNumber: String) {
    var nickname: String? = null
    var headPicture: String? = null
    var privacyPassword = ""
    val bills = ArrayList<Bill>()
    val dayIds = HashMap<LocalDate, Long>()
    val budgets = ArrayList<Budget>()
}

/** One call: its JSON body (a bare value comes as "value") and the "token" header. */
internal class Call(private val server: KLStubServer, val body: JsonObject, val token: String) {
    val user: User get() = server.sessions[token] ?: throw Fail(501, "请先登录")
}

class KLStubServer private constructor(private val http: HttpServer) {

    val baseUrl = "http://127.0.0.1:${http.address.port}/"
    private val gson: Gson = GsonBuilder().serializeNulls().create()

    private val routes = HashMap<String, (Call) -> Any?>()
    internal val pages = HashMap<String, String>()
    internal val users = ArrayList<User>()
    internal val sessions = HashMap<String, User>()
    internal val smsCodes = HashMap<String, Pair<String, Long>>()
    internal val feedbackList = ArrayList<JsonObject>()
    internal var updateConfig = ""
    internal var updateStatus = 1
    private var lastId = 0L

    companion object {
        fun start(): KLStubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            val server = KLStubServer(http)
            server.accountRoutes()
            server.billRoutes()
            server.budgetRoutes()
            http.createContext("/api/") { server.handle(it) }
            http.createContext("/") { server.page(it) }
            http.start()
            return server
        }
    }

    fun stop() = http.stop(0)

    /** The SMS code last sent to this phone and not yet used, as the phone would show it. */
    @Synchronized
    fun smsCode(phone: String): String? = smsCodes[phone]?.first

    /** The feedback received so far, each as the map of its JSON fields. */
    @Synchronized
    fun feedbacks(): List<Map<*, *>> = feedbackList.map { gson.fromJson(it, Map::class.java) }

    /** Sets what getUpdate answers for "version_message_info". */
    @Synchronized
    fun setUpdate(versionId: String, versionBody: String, downloadUrl: String, mustUpdate: Boolean, status: Int = 1) {
        updateConfig = gson.toJson(mapOf("versionId" to versionId, "versionBody" to versionBody,
            "downloadUrl" to downloadUrl, "mustUpdate" to mustUpdate))
        updateStatus = status
    }

    internal fun route(name: String, handler: (Call) -> Any?) {
        routes[name] = handler
    }

    internal fun newId() = ++lastId

    internal fun newGuest() = User(newId(), "").also { users.add(it) }

    /** Opens a new session for the user and answers the user with its token. */
    internal fun newSession(user: User): Map<String, Any?> {
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = user
        return userJson(user, token)
    }

    internal fun userJson(user: User, token: String) = mapOf("id" to user.id, "token" to token,
        "phoneNumber" to user.phoneNumber, "nickname" to user.nickname, "headPicture" to user.headPicture)

    private fun handle(exchange: HttpExchange) {
        val reply = synchronized(this) {
            try {
                val route = routes[exchange.requestURI.path.removePrefix("/api/")] ?: throw Fail(404, "接口不存在")
                val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                val json = if (text.isBlank()) JsonObject() else JsonParser.parseString(text)
                val body = if (json.isJsonObject) json.asJsonObject else JsonObject().apply { add("value", json) }
                // A bare value may also come as the query parameter "value".
                exchange.requestURI.query?.split("&")?.find { it.startsWith("value=") }
                    ?.let { body.addProperty("value", it.removePrefix("value=")) }
                val data = route(Call(this, body, exchange.requestHeaders.getFirst("token") ?: ""))
                mapOf("code" to 200, "message" to "操作成功", "data" to data)
            } catch (e: Fail) {
                mapOf("code" to e.code, "message" to e.message, "data" to null)
            } catch (e: Exception) {
                e.printStackTrace()
                mapOf("code" to 400, "message" to "参数错误", "data" to null)
            }
        }
        send(exchange, 200, "application/json", gson.toJson(reply))
    }

    private fun page(exchange: HttpExchange) {
        val html = synchronized(this) { pages[exchange.requestURI.path] }
        if (html == null) send(exchange, 404, "text/plain", "not found") else send(exchange, 200, "text/html", html)
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

// JSON helpers

internal fun JsonObject.opt(name: String): JsonElement? = get(name)?.takeUnless { it.isJsonNull }

internal fun JsonObject.str(name: String): String? = opt(name)?.asString

internal fun JsonObject.need(name: String): String = str(name)?.takeIf { it.isNotBlank() } ?: throw Fail(400, "缺少参数$name")

internal fun JsonObject.int(name: String): Int? = opt(name)?.asInt

internal fun JsonObject.long(name: String): Long? = opt(name)?.asLong

internal fun JsonObject.amount(name: String): BigDecimal =
    opt(name)?.asBigDecimal?.takeIf { it > BigDecimal.ZERO } ?: throw Fail(400, "请输入正确的金额")

internal fun JsonObject.date(name: String): LocalDate =
    try { LocalDate.parse(need(name).take(10)) } catch (e: Exception) { throw Fail(400, "日期格式错误") }

internal fun JsonObject.month(name: String): YearMonth =
    try { YearMonth.parse(need(name).take(7)) } catch (e: Exception) { throw Fail(400, "月份格式错误") }

internal fun money(x: BigDecimal): String = x.setScale(2, RoundingMode.HALF_UP).toPlainString()

/** part as a share of whole, e.g. "37.50%". */
internal fun percent(part: BigDecimal, whole: BigDecimal): String =
    if (whole.signum() == 0) "0.00%" else money(part.multiply(BigDecimal(100)).divide(whole, 2, RoundingMode.HALF_UP)) + "%"
