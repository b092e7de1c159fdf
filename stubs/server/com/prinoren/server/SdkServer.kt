// Stand-in for the SDK's account and payment server (test scope). A small HTTP server on loopback that
// answers every path the task presenters post to, keeps accounts, e-mail codes, tokens and orders in
// memory, refuses a request whose sign does not match the app key, and signs its answers the same way.
// No mail is sent: an e-mail code is printed and readable with emailCode(email).
package com.prinoren.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.util.ResourceUtil
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import kotlin.random.Random

class SdkServer(private val key: String, port: Int) {
    class Account(val platformUId: String, val platformId: Int, val platformToken: String) {
        var firstJoinDate = System.currentTimeMillis()
        var email: String? = null
        var pwdMd5: String? = null
        var phone: String? = null
        var thirdUId: String? = null
        var authToken = ""
        var paidCents = 0L
        var giftCode: String? = null
    }

    class Order(val platformUId: String, val goodsId: String, val amount: Int, val currency: String?) {
        var status = "created"
    }

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val accounts = LinkedHashMap<String, Account>()
    private val guests = HashMap<String, Account>()
    private val thirds = HashMap<String, Account>()
    private val emailCodes = HashMap<String, String>()
    private val passTokens = HashMap<String, String>()
    val orders = LinkedHashMap<String, Order>()
    private val usedPurchases = HashMap<String, String>()
    val outsidePurchases = LinkedHashMap<String, String>()
    val adIds = HashMap<String, String>()
    val heartbeats = HashMap<String, Int>()

    /** 商品 id 到价格（分）；初始化配置里下发 */
    val products = LinkedHashMap<String, Int>()
    val preGoods = ArrayList<String>()
    val giftGoods = ArrayList<String>()
    var heartbeatInterval = 30

    /** 初始化配置里下发的入口开关、链接和登录页配置 */
    val initConfig = linkedMapOf<String, Any?>("vipCenter" to true, "userCenter" to true, "rateUs" to true,
        "shareAddress" to "https://example.com/mfdq", "fansAddress" to "https://www.facebook.com/mfdq",
        "sdkConfig" to mapOf("ui" to mapOf("login" to mapOf("google" to true, "facebook" to true, "platform" to true, "guest" to true))))

    /** 改写下一个回复（在签名之后），模拟传输中被篡改 */
    var tamper: ((String) -> String)? = null

    private val areas = listOf(Triple("US", 1, "United States"), Triple("GB", 44, "United Kingdom"),
        Triple("JP", 81, "Japan"), Triple("CN", 86, "China"))

    fun start() = apply {
        http.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            var text = synchronized(this) { answer(ex.requestURI.path, body) }?.toString()
            tamper?.let { text = text?.let(it); tamper = null }
            ex.sendResponseHeaders(if (text == null) 404 else 200, 0)
            ex.responseBody.use { out -> text?.let { out.write(it.toByteArray()) } }
        }
        http.start()
    }

    fun stop() = http.stop(0)

    @Synchronized
    fun emailCode(email: String): String? = emailCodes[email]

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /** 按键排序拼接 k=v&…，去掉 sign、timestamp 和空串，加上时间戳和密钥后取 MD5 */
    private fun sign(o: JsonObject, timestamp: Long): String {
        val params = o.keySet().sorted().filter { it != "sign" && it != "timestamp" }
            .map { it to o[it].toString() }.filter { it.second.isNotEmpty() && it.second != "\"\"" }
        return if (params.isEmpty()) "" else md5(params.joinToString("&") { "${it.first}=${it.second}" } + timestamp + key)
    }

    private fun answer(path: String, body: String): JsonObject? {
        val r = try {
            JsonParser.parseString(body).asJsonObject
        } catch (e: Exception) {
            return signed(fail(400, "Bad request"))
        }
        val timestamp = r["timestamp"]?.asLong ?: 0L
        if (timestamp == 0L || r.s("sign") != sign(r, timestamp)) {
            return signed(fail(CommonStatusCode.FAIL_SIGNATURE_ERROR.code, CommonStatusCode.FAIL_SIGNATURE_ERROR.des))
        }
        return signed(when (path) {
            "/sdk/Operate/init" -> init(r)
            "/sdk/User/updateAdId" -> updateAdId(r)
            "/sdk/UserLogin/login" -> login(r)
            "/sdk/UserLogin/register" -> register(r)
            "/sdk/UserLogin/upgrade" -> upgrade(r)
            "/sdk/EmailCode/send" -> sendCode(r)
            "/sdk/User/forgotPassword" -> forgotPassword(r)
            "/sdk/User/updatePassword" -> updatePassword(r)
            "/sdk/User/changePwd" -> changePwd(r)
            "/sdk/User/bindPhone" -> bindPhone(r)
            "/sdk/User/onlinePop" -> heartbeat(r)
            "/sdk/Area/getAreaJson" -> ok("areaJson" to areas.map { mapOf("areaFlag" to it.first, "areaCode" to it.second, "areaName" to it.third) })
            "/sdk/Pay/order" -> createOrder(r)
            "/sdk/Pay/inappOrderVerify", "/sdk/Pay/subsOrderVerify" -> verifyOrder(r)
            "/sdk/Pay/preOrderVerify" -> verifyOutside(r, preGoods)
            "/sdk/Pay/giftOrderVerify" -> verifyOutside(r, giftGoods)
            "/sdk/Vip/getVipPoint" -> auth(r)?.let { ok("vipPoints" to it.paidCents / 100f) } ?: notLogged()
            "/sdk/Vip/getGift" -> auth(r)?.let { a ->
                ok("giftCode" to (a.giftCode ?: UUID.randomUUID().toString().take(8).uppercase().also { a.giftCode = it }))
            } ?: notLogged()
            else -> return null
        })
    }

    private fun signed(o: JsonObject) = o.apply {
        val timestamp = System.currentTimeMillis()
        addProperty("timestamp", timestamp)
        addProperty("sign", sign(this, timestamp))
    }

    private fun ok(vararg fields: Pair<String, Any?>) = result(CommonStatusCode.SUCCESS.code, CommonStatusCode.SUCCESS.des).apply {
        fields.forEach { (k, v) -> if (v != null) add(k, gson.toJsonTree(v)) }
    }

    private fun fail(code: Int, msg: String) = result(code, msg)

    private fun result(code: Int, msg: String) = JsonObject().apply {
        add("res", JsonObject().apply { addProperty("code", code); addProperty("msg", msg) })
    }

    private fun notLogged() = fail(CommonStatusCode.FAIL_NOTLOGGED.code, CommonStatusCode.FAIL_NOTLOGGED.des)

    private fun JsonObject.s(k: String): String? = get(k)?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }

    private fun JsonObject.i(k: String): Int = get(k)?.asInt ?: 0

    private fun auth(r: JsonObject): Account? = accounts[r.s("platformUId")]?.takeIf { it.authToken == r.s("authToken") }

    /** 密码可以是原文，也可以是客户端缓存的 MD5 */
    private fun pwdOk(a: Account, pwd: String?) = pwd != null && (md5(pwd) == a.pwdMd5 || pwd == a.pwdMd5)

    private fun takeCode(email: String?, code: String?) = email != null && code != null && emailCodes[email] == code && emailCodes.remove(email) != null

    private fun newAccount(platformId: Int) = Account("U" + (100001 + accounts.size), platformId, UUID.randomUUID().toString())
        .also { accounts[it.platformUId] = it }

    private fun loginAnswer(a: Account, isFirstJoin: Boolean): JsonObject {
        a.authToken = UUID.randomUUID().toString()
        return ok("platformUId" to a.platformUId, "platformToken" to a.platformToken, "authToken" to a.authToken,
            "lastAccountType" to a.platformId, "isFirstJoin" to isFirstJoin, "firstJoinDate" to a.firstJoinDate,
            "thirdUId" to a.thirdUId, "email" to a.email, "phone" to a.phone, "isSkipBind" to false,
            "isNoNeedBind" to (a.email != null), "extra" to 0)
    }

    private fun init(r: JsonObject): JsonObject {
        recordAdId(r)
        return ok("heartbeatInterval" to heartbeatInterval,
            "goods" to mapOf("pre" to preGoods, "inapp" to products.keys, "gift" to giftGoods),
            "vipPoints" to listOf(mapOf("vipLevel" to "V0", "vipExp" to 0), mapOf("vipLevel" to "V1", "vipExp" to 100)),
            *initConfig.toList().toTypedArray())
    }

    private fun recordAdId(r: JsonObject): Boolean {
        val device = r.s("deviceId") ?: return false
        adIds[device] = r.s("adjustAdId") ?: return false
        return true
    }

    private fun updateAdId(r: JsonObject) = if (recordAdId(r)) ok() else fail(400, "deviceId and adjustAdId are required")

    private fun login(r: JsonObject): JsonObject {
        return when (val type = r.i("accountType")) {
            PlatformDef.GUEST.platformId -> {
                val device = r.s("deviceId") ?: return fail(400, "deviceId is required")
                val known = guests[device]
                loginAnswer(known ?: newAccount(type).also { guests[device] = it }, known == null)
            }
            PlatformDef.PT.platformId -> accounts.values.find { it.email == r.s("email") && pwdOk(it, r.s("password")) }
                ?.let { loginAnswer(it, false) } ?: fail(2001, "Wrong e-mail or password")
            PlatformDef.QUICK.platformId -> accounts.values.find { it.platformToken == r.s("platformToken") }
                ?.let { loginAnswer(it, false) } ?: fail(2004, "Unknown account")
            else -> {
                val thirdUId = r.s("thirdUId")
                if (thirdUId == null || r.s("thirdToken") == null) return fail(400, "thirdUId and thirdToken are required")
                val known = thirds["$type:$thirdUId"]
                loginAnswer(known ?: newAccount(type).also { it.thirdUId = thirdUId; thirds["$type:$thirdUId"] = it }, known == null)
            }
        }
    }

    private fun register(r: JsonObject): JsonObject {
        val email = r.s("email")
        if (email == null || r.s("password") == null) return fail(400, "e-mail and password are required")
        if (accounts.values.any { it.email == email }) return fail(2003, "E-mail already registered")
        if (!takeCode(email, r.s("verifyCode"))) return fail(2002, "Wrong verify code")
        val a = newAccount(PlatformDef.PT.platformId).apply { this.email = email; pwdMd5 = md5(r.s("password")!!) }
        return loginAnswer(a, true)
    }

    private fun upgrade(r: JsonObject): JsonObject {
        val a = auth(r) ?: return notLogged()
        val email = r.s("email")
        if (email == null || r.s("password") == null) return fail(400, "e-mail and password are required")
        if (accounts.values.any { it.email == email && it != a }) return fail(2003, "E-mail already registered")
        if (!takeCode(email, r.s("verifyCode"))) return fail(2002, "Wrong verify code")
        a.email = email
        a.pwdMd5 = md5(r.s("password")!!)
        return ok("email" to a.email, "phone" to a.phone)
    }

    private fun sendCode(r: JsonObject): JsonObject {
        val email = r.s("email") ?: return fail(400, "e-mail is required")
        val code = Random.nextInt(1000000).toString().padStart(6, '0')
        emailCodes[email] = code
        println("[SdkServer] e-mail code for $email (type ${r.i("type")}): $code")
        return ok()
    }

    private fun forgotPassword(r: JsonObject): JsonObject {
        val email = r.s("email")
        if (accounts.values.none { it.email == email }) return fail(2004, "Unknown account")
        if (!takeCode(email, r.s("verifyCode"))) return fail(2002, "Wrong verify code")
        return ok("updatePassToken" to UUID.randomUUID().toString().also { passTokens[email!!] = it })
    }

    private fun updatePassword(r: JsonObject): JsonObject {
        val email = r.s("email")
        val a = accounts.values.find { it.email == email }
        if (a == null || r.s("password") == null || passTokens[email] != r.s("updatePassToken")) return fail(2002, "Wrong or used token")
        passTokens.remove(email)
        a.pwdMd5 = md5(r.s("password")!!)
        return ok()
    }

    private fun changePwd(r: JsonObject): JsonObject {
        val a = auth(r) ?: return notLogged()
        if (!pwdOk(a, r.s("oldPassword")) || r.s("newPassword") == null) return fail(2001, "Wrong password")
        a.pwdMd5 = md5(r.s("newPassword")!!)
        return ok()
    }

    private fun bindPhone(r: JsonObject): JsonObject {
        val a = auth(r) ?: return notLogged()
        val phone = r.s("phone") ?: return fail(400, "phone is required")
        a.phone = "(+${r.s("areaCode")}) $phone"
        return ok()
    }

    private fun heartbeat(r: JsonObject): JsonObject {
        val a = auth(r) ?: return notLogged()
        heartbeats[a.platformUId] = (heartbeats[a.platformUId] ?: 0) + 1
        return ok()
    }

    private fun createOrder(r: JsonObject): JsonObject {
        val a = auth(r) ?: return notLogged()
        val goodsId = r.s("productCode")
        val price = products[goodsId] ?: return fail(2005, "Unknown product")
        if (r.i("amount") != price) return fail(2005, "Wrong amount")
        val id = "PO" + (1000001 + orders.size)
        orders[id] = Order(a.platformUId, goodsId!!, price, r.s("currency"))
        return ok("platformOrderId" to id, "goodsId" to goodsId)
    }

    /** Play 的购买数据（Base64 的 originalJson）；解不出时为 null */
    private fun purchase(r: JsonObject): JsonObject? = try {
        JsonParser.parseString(Base64.getDecoder().decode(r.s("purchaseData")).toString(Charsets.UTF_8)).asJsonObject
    } catch (e: Exception) {
        null
    }

    private fun JsonObject.productId(): String? = s("productId") ?: get("productIds")?.asJsonArray?.firstOrNull()?.asString

    private fun verifyOrder(r: JsonObject): JsonObject {
        val id = r.s("platformOrderId")
        val order = orders[id] ?: return fail(2006, "Unknown order")
        if (r.i("purchaseStatus") != CommonStatusCode.SUCCESS.code) {
            if (order.status != "paid") order.status = "failed ${r.i("purchaseStatus")}"
            return ok()
        }
        val purchase = purchase(r)
        val sign = r.s("purchaseSign")
        if (purchase == null || sign == null || r.s("goodsId") != order.goodsId || purchase.productId() != order.goodsId
            || usedPurchases.getOrPut(sign) { id!! } != id) return fail(2006, "Purchase does not match the order")
        if (order.status != "paid") {
            order.status = "paid"
            accounts[order.platformUId]?.let { it.paidCents += order.amount }
        }
        return ok("isTestOrder" to (purchase["purchaseType"]?.asInt == 0))
    }

    private fun verifyOutside(r: JsonObject, goods: List<String>): JsonObject {
        auth(r) ?: return notLogged()
        val sign = r.s("purchaseSign")
        val goodsId = r.s("goodsId")
        if (r.i("purchaseStatus") != CommonStatusCode.SUCCESS.code || sign == null || goodsId !in goods
            || purchase(r)?.productId() != goodsId) return fail(2006, "Purchase does not match the goods")
        outsidePurchases[sign] = goodsId!!
        return ok()
    }

    companion object {
        /** 用应用自带的密钥，在设置 base_api_host 指向的端口上启动 */
        fun startForApp(): SdkServer {
            val port = URI(ResourceUtil.findStringByName("base_api_host")).port
            check(port == URI(ResourceUtil.findStringByName("advanced_api_host")).port)
            return SdkServer(ResourceUtil.findStringByName("prinoRenKey"), port).start()
        }
    }
}
