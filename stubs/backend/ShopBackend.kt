/*
 * Stand-in for the shop's backend server, which can't be had here: one small HTTP server on the
 * JDK's com.sun.net.httpserver, doing the real work on its data (backend.json beside this file).
 * Every answer is {"code": 0, "msg": "...", "data": ...}; a request it cannot serve gets code 1
 * and a message. Start it alone with main(port), or in-process with ShopBackend(port).
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class ShopBackend(port: Int = 0) {
    private class Refused(message: String) : Exception(message)

    private val gson = Gson()
    private val data = JsonParser.parseReader(javaClass.getResourceAsStream("/backend.json")!!.reader()).asJsonObject
    private val exchanged = mutableSetOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Each error report posted, and each log file uploaded by name. */
    val reports = mutableListOf<JsonObject>()
    val uploads = linkedMapOf<String, ByteArray>()
    val port: Int get() = server.address.port

    init {
        route("/error-report/api/v1") { exchange ->
            val record = JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject
            println("error report: $record")
            reports += record
            reports.size
        }
        route("/upload/log") { exchange ->
            multipart(exchange).map { (name, bytes) ->
                println("log upload: $name, ${bytes.size} bytes")
                uploads[name] = bytes
                mapOf("name" to name, "url" to "/upload/log/$name", "size" to bytes.size)
            }
        }
        route("/member/center") { data["memberCenter"] }
        route("/member/waterfall") { exchange ->
            val query = query(exchange)
            val page = query["page"]?.toIntOrNull() ?: 1
            val size = data["pageSize"].asInt
            val list = products().filter {
                it["divisionId"].asString == query["id"] && it["tagKey"].asString == query["tagKey"] &&
                    (query["type"] == null || it["type"].asString == query["type"])
            }
            mapOf("list" to list.drop((page - 1) * size).take(size))
        }
        route("/common/adv") { exchange ->
            val query = query(exchange)
            data["advImages"].asJsonArray.map { it.asJsonObject }
                .filter { it["kind"].asString == query["kind"] && it["position"].asString == query["position"] }
        }
        route("/common/bestDiscount") { exchange ->
            val ppids = body(exchange)["ppids"]?.asString.orEmpty().split(",").filter { it.isNotBlank() }
            if (ppids.isEmpty()) throw Refused("ppids is empty")
            val coupons = data["coupons"].asJsonArray.map { it.asJsonObject }
            ppids.associateWith { ppid ->
                val price = products().firstOrNull { it["ppid"].asString == ppid }?.get("price")?.asDouble ?: 0.0
                coupons.filter { it["threshold"].asDouble <= price }.maxOfOrNull { it["amount"].asDouble } ?: 0.0
            }
        }
        route("/coupon/exchange") { exchange ->
            val id = body(exchange)["id"]?.asString
            val coupon = data["coupons"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asString == id }
                ?: throw Refused("unknown coupon: $id")
            if (!exchanged.add(id!!)) throw Refused("coupon already exchanged: $id")
            mapOf("id" to id, "name" to coupon["name"].asString)
        }
        route("/common/theme") { exchange ->
            if (exchange.requestMethod == "POST") {
                val type = body(exchange)["type"]
                if (type == null || data["themeTypes"].asJsonArray.none { it == type }) throw Refused("bad theme type: $type")
                data["theme"].asJsonObject.add("type", type)
                "theme saved"
            } else {
                data["theme"]
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun products() = data["products"].asJsonArray.map { it.asJsonObject }

    private fun body(exchange: HttpExchange): JsonObject =
        JsonParser.parseReader(exchange.requestBody.reader()).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }

    /** The files of a multipart/form-data body, by file name. */
    private fun multipart(exchange: HttpExchange): Map<String, ByteArray> {
        val boundary = "--" + exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
        val body = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
        return body.split(boundary).mapNotNull { part ->
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) return@mapNotNull null
            val name = Regex("filename=\"([^\"]*)\"").find(part.substring(0, headerEnd))?.groupValues?.get(1)
                ?: return@mapNotNull null
            name to part.substring(headerEnd + 4, part.length - 2).toByteArray(Charsets.ISO_8859_1)
        }.toMap()
    }

    private fun route(path: String, handler: (HttpExchange) -> Any?) {
        server.createContext(path) { exchange ->
            val answer = JsonObject()
            try {
                val result = synchronized(this) { handler(exchange) }
                answer.addProperty("code", 0)
                answer.addProperty("msg", "ok")
                answer.add("data", result as? JsonElement ?: gson.toJsonTree(result))
            } catch (e: Exception) {
                answer.addProperty("code", 1)
                answer.addProperty("msg", e.message)
            }
            val bytes = answer.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = ShopBackend(args.firstOrNull()?.toInt() ?: 8765)
            println("shop backend stand-in on http://127.0.0.1:${backend.port}")
        }
    }
}
