/*
 * Stand-in for the app's API server (not reachable from here): a small working replacement on a
 * loopback port, with its users, WeChat bindings, cities, dictionaries and config read from
 * stubs/server/data.json. It issues random picture codes, SMS codes, tokens and WeChat sessions,
 * and checks what it is sent against them; a mismatch gets HTTP 400 (401 for a bad token) with
 * {"msg": ...}.
 */
package com.brarato.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.random.Random

class ApiServer private constructor(private val data: JsonObject) {

    class Refused(val status: Int, message: String) : Exception(message)

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val users = data.getAsJsonArray("users").map { it.asJsonObject }.toMutableList()
    private val wxBindings = data.getAsJsonObject("wxBindings")

    /** issued codes and sessions, readable by the tests */
    val picCodes = mutableMapOf<String, String>()
    val smsCodes = mutableMapOf<String, String>()
    val tokens = mutableMapOf<String, Int>()
    val sessions = mutableMapOf<String, String>()

    val baseUrl get() = "http://127.0.0.1:${http.address.port}/api/v1/"

    companion object {
        fun start(dataFile: File = File("stubs/server/data.json")) =
            ApiServer(JsonParser.parseString(dataFile.readText()).asJsonObject).apply { http.start() }
    }

    init {
        http.createContext("/api/v1/") { exchange ->
            val (status, body) = try {
                200 to route(exchange)
            } catch (e: Refused) {
                e.status to JsonObject().apply { addProperty("msg", e.message) }
            }
            val bytes = body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun stop() = http.stop(0)

    private fun route(exchange: HttpExchange): JsonElement {
        val path = exchange.requestURI.path.removePrefix("/api/v1/")
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = exchange.requestBody.readBytes().decodeToString().ifEmpty { "{}" }.let { JsonParser.parseString(it).asJsonObject }
        val token = exchange.requestHeaders.getFirst("token").orEmpty()
        return when {
            path == "sys/multi/userLogin" -> login(body)
            path.startsWith("sys/wxbind/") -> wxBind(path.substringAfterLast("/"))
            path == "sys/refresh_token" -> JsonObject().apply { addProperty("access_token", issueToken(userOf(token))) }
            path.startsWith("commons/pms-user/") -> userJson(userOf(path.substringAfterLast("/")), path.substringAfterLast("/"))
            path == "sys/user/current" -> userJson(userOf(token), token)
            path == "sys/captcha" -> picCode(query.getValue("mobile"))
            path == "sys/sms/send" -> sendSms(body.str("mobile"), body.str("picCode"))
            path == "sys/user/data" -> userData(userOf(token), query["dicts"] == "true")
            else -> throw Refused(404, "not found: $path")
        }
    }

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    private fun login(req: JsonObject): JsonElement {
        val mobile = req.str("mobile")
        val user = when (req.get("type").asInt) {
            1 -> {
                val user = byMobile(mobile)
                if (user?.get("demo")?.asBoolean != true) checkSms(mobile, req.str("code"))
                user ?: register(mobile)
            }
            2 -> byMobile(mobile)?.takeIf { it.str("password") == req.str("password") } ?: throw Refused(400, "手机号或密码错误")
            3 -> {
                val openId = req.str("code")
                wxBindings.get(openId)?.let { byId(it.asInt) } ?: return JsonObject().apply {
                    addProperty("id", -1)
                    addProperty("session", UUID.randomUUID().toString().also { sessions[it] = openId })
                }
            }
            4 -> byMobile(data.getAsJsonObject("carrierTokens").get(req.str("token"))?.asString ?: throw Refused(400, "本机号码校验失败"))!!
            5 -> {
                val openId = sessions[req.str("session")] ?: throw Refused(400, "微信授权已失效")
                checkSms(mobile, req.str("code"))
                sessions.remove(req.str("session"))
                (byMobile(mobile) ?: register(mobile)).also { wxBindings.addProperty(openId, it.get("id").asInt) }
            }
            else -> throw Refused(400, "不支持的登录方式")
        }
        return userJson(user, issueToken(user))
    }

    private fun wxBind(openId: String) = JsonObject().apply {
        addProperty("bind", wxBindings.has(openId))
        addProperty("session", UUID.randomUUID().toString().also { sessions[it] = openId })
    }

    private fun checkSms(mobile: String, code: String) {
        if (code.isEmpty() || smsCodes[mobile] != code) throw Refused(400, "短信验证码错误")
        smsCodes.remove(mobile)
    }

    private fun picCode(mobile: String): JsonElement {
        val code = (1..4).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
        picCodes[mobile] = code
        val image = BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color.WHITE
            fillRect(0, 0, 120, 48)
            color = Color.DARK_GRAY
            font = Font(Font.MONOSPACED, Font.BOLD, 28)
            drawString(code, 16, 34)
            dispose()
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return JsonObject().apply { addProperty("image", Base64.getEncoder().encodeToString(png)) }
    }

    private fun sendSms(mobile: String, picCode: String): JsonElement {
        if (picCode.isEmpty() || !picCode.equals(picCodes.remove(mobile), ignoreCase = true)) throw Refused(400, "图形验证码错误")
        smsCodes[mobile] = Random.nextInt(100000, 1000000).toString()
        return JsonObject()
    }

    private fun userData(user: JsonObject, dicts: Boolean) = JsonObject().apply {
        val id = user.get("id").asString
        add("permissionCodes", data.getAsJsonObject("permissionCodes").get(id) ?: JsonArray())
        add("employees", data.getAsJsonObject("employees").get(user.get("companyId").asString) ?: JsonArray())
        add("cities", data.get("cities"))
        add("defaultCities", data.getAsJsonObject("userCities").get(id) ?: JsonArray())
        if (dicts) {
            add("dicts", data.get("dicts"))
            add("config", data.get("config"))
        }
    }

    private fun byMobile(mobile: String) = users.firstOrNull { it.str("mobilePhone") == mobile }
    private fun byId(id: Int) = users.firstOrNull { it.get("id").asInt == id }

    /** A number not known yet signs up: not registered until its registration is approved. */
    private fun register(mobile: String) = JsonObject().apply {
        addProperty("id", users.maxOf { it.get("id").asInt } + 1)
        addProperty("companyId", 0)
        addProperty("mobilePhone", mobile)
        addProperty("activityFlag", 0)
        users += this
    }

    private fun userOf(token: String) = tokens[token]?.let { byId(it) } ?: throw Refused(401, "登录已失效，请重新登录")

    private fun issueToken(user: JsonObject) = UUID.randomUUID().toString().also { tokens[it] = user.get("id").asInt }

    private fun userJson(user: JsonObject, token: String) = user.deepCopy().apply {
        remove("password")
        remove("demo")
        addProperty("access_token", token)
    }
}
