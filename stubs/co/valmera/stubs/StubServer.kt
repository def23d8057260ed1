// Stand-in for the institute's backend server, which can't be had here. It answers exactly the
// calls the app makes (data/network/ApiService), keeps its state in memory from stubs/seed.json,
// and computes every answer from that state and the request. It listens on 127.0.0.1 only.
package co.valmera.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class StubServer(seedFile: File = File("stubs/seed.json"), port: Int = 8089) {

    /** The whole server state; tests may read it to see what the app sent. */
    val state: JsonObject = JsonParser.parseString(seedFile.readText()).asJsonObject

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = ArrayList<Route>()
    private var counter = 0

    class Request(val user: JsonObject, val params: List<String>, val query: Map<String, String>, val body: JsonObject)

    class HttpError(val code: Int, message: String) : Exception(message)

    private class Route(val method: String, val pattern: Regex, val handler: (Request) -> JsonElement)

    init {
        server.createContext("/") { exchange -> handle(exchange) }
        Routes.register(this)
    }

    fun route(method: String, path: String, handler: (Request) -> JsonElement) {
        routes.add(Route(method, Regex("^" + path.replace("{}", "([^/]+)") + "$"), handler))
    }

    fun start(): StubServer = apply { server.start() }

    fun stop() {
        server.stop(0)
    }

    fun nextId(): Int = ++counter

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val query = exchange.requestURI.rawQuery?.split("&")?.mapNotNull {
            val parts = it.split("=", limit = 2)
            if (parts.size == 2) parts[0] to URLDecoder.decode(parts[1], "UTF-8") else null
        }?.toMap() ?: emptyMap()
        val (code, answer) = try {
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val user = state.getAsJsonArray("users").map { it.asJsonObject }.firstOrNull { it.get("token").asString == token }
                ?: throw HttpError(401, "Please sign in again")
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            val match = routes.firstNotNullOfOrNull { r -> r.pattern.find(path)?.takeIf { r.method == exchange.requestMethod }?.let { r to it } }
                ?: throw HttpError(404, "No such call: ${exchange.requestMethod} $path")
            200 to match.first.handler(Request(user, match.second.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }, query, body))
        } catch (e: HttpError) {
            e.code to JsonObject().apply { addProperty("code", e.code); addProperty("errorMessage", e.message) }
        }
        val bytes = Gson().toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        fun message(text: String): JsonObject = JsonObject().apply { addProperty("message", text) }

        fun data(value: JsonElement?): JsonObject = JsonObject().apply { add("data", value ?: JsonNull.INSTANCE) }

        fun JsonObject.array(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray().also { add(name, it) }

        fun JsonObject.string(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
    }
}
