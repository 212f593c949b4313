// Stands in for the app's backend server (the game operator's API server), which can't be had here:
// a plain in-memory replacement. This file holds the state (users, wallets, payment details, fund and
// withdraw requests, games, bids, results, notifications, seed data) and answers each POST call of
// NetworkCall/Apiurl.kt, computing every reply from the requests received so far.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.Random

class Fail(val text: String) : Exception(text)

fun fail(msg: String): Nothing = throw Fail(msg)

class User(val id: String, val mobile: String, var password: String, var name: String, var email: String, val pin: String) {
    var wallet = 0L
    var betting = "1"
    var block = "1"
    var pay: MutableMap<String, String>? = null // payment details, keys as read back (PAY_KEYS)
    var payId = ""
}

class Tx(val id: String, val userId: String, val amount: Long, val type: String, val note: String, val transferNote: String,
         val status: String, val at: LocalDateTime, val reqNo: String, val market: String, var link: Any?)

class FundReq(val id: String, val userId: String, val amount: Long, val number: String, val status: String, val at: LocalDateTime, val txnId: String) {
    var slipUrl = ""
}

class Withdraw(val userId: String, val amount: Long, val number: String, val method: String, val fields: Map<String, String>, val at: LocalDateTime) {
    var status = "0"
    var remark = ""
    var receipt = ""
}

class Bid(val market: String, val userId: String, val gameId: String, val gameName: String, val pana: String, val session: String,
          val digits: String, val closedigits: String, val points: Long, val date: LocalDate, val txNo: String) {
    var settled = false
}

class Game(val market: String, val id: String, val name: String, val hindi: String, val openAt: LocalDateTime, val closeAt: LocalDateTime) {
    var openResult = ""
    var closeResult = ""
    var resultDate: LocalDate? = null
}

class Req(private val o: JsonObject) {
    operator fun get(k: String): String {
        val e = o.get(k)
        return if (e == null || e.isJsonNull) "" else if (e.isJsonPrimitive) e.asString.trim() else e.toString()
    }

    fun element(k: String): JsonElement? = o.get(k)
}

class Part(val name: String, val filename: String?, val contentType: String?, val data: ByteArray)

val PAY_KEYS = listOf("bank_name", "branch_address", "ac_holder_name", "ac_number", "ifsc_code", "paytm_number", "google_pay_number", "phone_pay_number")
val MARKETS = listOf("main", "starline", "gali")
const val MIN_AMT = "100"
const val MAX_AMT = "10000"
const val SUPPORT_NO = "919000000000"

// bid type name (pana) -> rate key prefix, per market; gali reuses the keys its rates screen reads (contract M15)
val PANAS = mapOf(
    "main" to mapOf("Single Digit" to "single_digit", "Jodi Digit" to "jodi_digit", "Single Pana" to "single_pana", "Double Pana" to "double_pana",
        "Triple Pana" to "tripple_pana", "Half Sangam" to "half_sangam", "Full Sangam" to "full_sangam"),
    "starline" to mapOf("Single Digit" to "single_digit", "Single Pana" to "single_pana", "Double Pana" to "double_pana", "Triple Pana" to "tripple_pana"),
    "gali" to mapOf("Left Digit" to "single_digit", "Right Digit" to "single_pana", "Jodi Digit" to "double_pana"))
val DIGIT_LEN = mapOf("Single Digit" to 1, "Jodi Digit" to 2, "Single Pana" to 3, "Double Pana" to 3, "Triple Pana" to 3,
    "Left Digit" to 1, "Right Digit" to 1, "Full Sangam" to 3)

private val DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)
private val STAMP = DateTimeFormatter.ofPattern("dd MMM yyyy hh:mm a", Locale.ENGLISH)
private val CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)

/** Builds a JSON object; every value goes out as a string ("" for null), lists/maps as arrays/objects. */
fun obj(vararg p: Pair<String, Any?>): JsonObject = JsonObject().also { o -> p.forEach { (k, v) -> o.add(k, json(v)) } }

fun json(v: Any?): JsonElement = when (v) {
    null -> com.google.gson.JsonPrimitive("")
    is JsonElement -> v
    is List<*> -> JsonArray().also { a -> v.forEach { a.add(json(it)) } }
    is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> o.add(k.toString(), json(x)) } }
    else -> com.google.gson.JsonPrimitive(v.toString())
}

fun parseDate(s: String): LocalDate? = s.trim().split("-").takeIf { it.size == 3 }
    ?.let { runCatching { LocalDate.of(it[0].toInt(), it[1].toInt(), it[2].toInt()) }.getOrNull() }

fun inRange(d: LocalDate, from: String, to: String) =
    parseDate(from)?.let { !d.isBefore(it) } != false && parseDate(to)?.let { !d.isAfter(it) } != false

fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

class StandInApi(private val base: String) {
    private val rnd = Random()
    private val seedAt = LocalDateTime.now().withSecond(0).withNano(0)
    private val counters = mutableMapOf<String, Int>()
    private val issuedNos = mutableSetOf<String>()
    private val users = mutableListOf<User>()
    private val otps = mutableMapOf<String, MutableList<String>>()
    private val txs = mutableListOf<Tx>()
    private val funds = mutableListOf<FundReq>()
    private val withdraws = mutableListOf<Withdraw>()
    private val bids = mutableListOf<Bid>()
    private val games = mutableListOf<Game>()
    private val notifications = mutableListOf<Triple<String, String, LocalDateTime>>() // user_id, msg, time
    private val enquiries = mutableListOf<Map<String, String>>()
    private val slips = mutableMapOf<String, Pair<String, ByteArray>>()
    private var cur = ""

    private val rates = mapOf(
        "main" to rateRow("single_digit" to 95, "jodi_digit" to 950, "single_pana" to 1500, "double_pana" to 3000,
            "tripple_pana" to 10000, "half_sangam" to 10000, "full_sangam" to 100000),
        "starline" to rateRow("single_digit" to 100, "single_pana" to 1600, "double_pana" to 3200, "tripple_pana" to 10000),
        "gali" to rateRow("single_digit" to 95, "single_pana" to 95, "double_pana" to 950))
    private val notices = listOf(
        mapOf("notice_title" to "Market timings", "notice_msg" to "Each market takes bids until its open and close times shown on the home screen."),
        mapOf("notice_title" to "Withdrawals", "notice_msg" to "Withdraw requests are processed from 10 AM to 6 PM. Minimum withdraw is $MIN_AMT points."))

    init {
        fun seed(m: String, id: String, name: String, hindi: String, open: Long, close: Long, res: Pair<String, String>? = null) =
            Game(m, id, name, hindi, seedAt.plusMinutes(open), seedAt.plusMinutes(close)).also { g ->
                res?.let { g.openResult = it.first; g.closeResult = it.second; g.resultDate = seedAt.toLocalDate() }
                games.add(g)
            }
        seed("main", "1", "MORNING STAR", "सुबह तारा", -180, -120, "138-2" to "5-230")
        seed("main", "2", "DAY LINE", "दिन रेखा", -60, 300)
        seed("main", "3", "EVENING GOLD", "शाम सोना", 60, 180)
        seed("main", "4", "NIGHT KING", "रात राजा", 120, 240)
        seed("main", "5", "MIDNIGHT", "आधी रात", 240, 360)
        listOf(-120L, -60L, 60L, 120L, 180L, 240L).forEachIndexed { i, off ->
            val t = seedAt.plusMinutes(off).format(CLOCK)
            seed("starline", "${101 + i}", t, t, off, off, if (i == 0) "460-0" to "" else null)
        }
        listOf("EAST LINE" to -60L, "WEST LINE" to 60L, "NORTH LINE" to 120L, "SOUTH LINE" to 180L).forEachIndexed { i, (n, off) ->
            seed("gali", "${201 + i}", n, n, off, off, if (i == 0) "72" to "" else null)
        }
    }

    private fun rateRow(vararg p: Pair<String, Int>) = p.flatMap { (k, v) -> listOf("${k}_val_1" to "10", "${k}_val_2" to "$v") }.toMap()

    private fun appKey() = System.getProperty("standin.appkey", "local-app-key")
    private fun now() = LocalDateTime.now()
    private fun today() = LocalDate.now()
    private fun next(kind: String) = (counters.merge(kind, 1) { a, b -> a + b }!!).toString()
    private fun reqNo(): String {
        var n: String
        do n = (1000000 + rnd.nextInt(9000000)).toString() while (!issuedNos.add(n))
        return n
    }

    private fun newOtp(mobile: String) = String.format("%04d", rnd.nextInt(10000)).also { otps.getOrPut(mobile) { mutableListOf() }.add(it) }
    private fun byMobile(m: String) = users.find { it.mobile == m }
    private fun user(r: Req) = users.find { it.id == r["user_id"] } ?: fail("User not found")
    private fun game(m: String, id: String) = games.find { it.market == m && it.id == id } ?: fail("Game not found")
    private fun chartUrl(m: String, id: String) = "$base/chart/$m/$id"
    private fun amount(s: String): Long = s.toBigDecimalOrNull()?.takeIf { it.signum() > 0 && it.stripTrailingZeros().scale() <= 0 }?.toLong()
        ?: fail("Please enter a valid amount")

    private fun notify(u: User, msg: String) = notifications.add(Triple(u.id, msg, now()))

    private fun openBettable(g: Game) = g.openResult == "" && now().isBefore(g.openAt)
    private fun closeBettable(g: Game) = g.closeResult == "" && now().isBefore(g.closeAt)

    /** Keys a caller reads before (or instead of) `status`: present in every reply of that call, success or not. */
    private fun skeleton(n: String): JsonObject = when (n) {
        "api-get-dashboard-data" -> obj("roulette_show_status" to "0", "account_block_status" to "1", "user_current_version" to "1",
            "user_minimum_version" to "1", "pop_status" to "0", "message" to "", "link" to "", "link_btn_text" to "", "action_type" to "",
            "action_btn_text" to "", "app_date" to today().format(DAY), "wallet_amt" to "0", "mobile_no" to SUPPORT_NO, "betting_status" to "1",
            "share_msg" to "Play the daily markets with me. Help line: +$SUPPORT_NO", "app_link" to "", "withdraw_status" to "1")
        "api-last-fund-request-detail" -> obj("min_amt" to MIN_AMT, "max_amt" to MAX_AMT)
        "api-user-withdraw-transaction-history" -> obj("last_request_status" to "")
        "api-user-payment-method-list" -> obj("min_amt" to MIN_AMT, "result" to emptyList<Any>())
        "api-check-game-status", "api-check-starline-game-status", "api-check-galidisswar-game-status" -> obj("game_status" to "0")
        "api-check-games-active-inactive" -> obj("result" to emptyList<Any>())
        "api-starline-game" -> obj("web_starline_chart_url" to chartUrl("starline", "all"), "result" to emptyList<Any>())
        "api-galidisswar-game" -> obj("web_gali_disswar_chart_url" to chartUrl("gali", "all"), "result" to emptyList<Any>())
        else -> JsonObject()
    }

    private fun ok(msg: String, vararg p: Pair<String, Any?>) = reply("true", msg, *p)
    private fun reply(status: String, msg: String, vararg p: Pair<String, Any?>): JsonObject =
        skeleton(cur).also { o -> o.addProperty("status", status); o.addProperty("msg", msg); p.forEach { (k, v) -> o.add(k, json(v)) } }

    // ---------------------------------------------------------------------------------------------- entry points

    fun call(name: String, text: String): JsonObject = synchronized(this) {
        cur = name
        try {
            val body = runCatching { JsonParser.parseString(text) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
                ?: fail("Invalid request")
            val r = Req(body)
            if (r["app_key"] != appKey()) fail("Invalid app key")
            route(name, r)
        } catch (f: Fail) {
            reply("false", f.text)
        } catch (e: Exception) {
            reply("false", "Server error: ${e.message}")
        }
    }

    fun upload(name: String, parts: List<Part>): JsonObject = synchronized(this) {
        cur = name
        try {
            fun text(n: String) = parts.find { it.name == n && it.filename == null }?.data?.toString(Charsets.UTF_8)?.trim() ?: ""
            if (text("app_key") != appKey()) fail("Invalid app key")
            if (name != "api-fund-payment-slip-upload") fail("Unknown call $name")
            val f = funds.find { it.id == text("fund_request_id") } ?: fail("Fund request not found")
            val file = parts.find { it.name == "payment_slip" }?.takeIf { it.data.isNotEmpty() } ?: fail("Please select the payment slip")
            val id = next("slip")
            slips[id] = (file.contentType?.takeIf { it.startsWith("image/") } ?: "image/jpeg") to file.data
            f.slipUrl = "$base/slips/$id.jpg"
            ok("Payment slip uploaded successfully.")
        } catch (f: Fail) {
            reply("false", f.text)
        }
    }

    /** GET resources this server hands out as URLs: slips, slider images, charts, how-to-play video page. */
    fun resource(path: String): Pair<String, ByteArray>? = synchronized(this) {
        val html = "text/html; charset=utf-8"
        when {
            path.startsWith("/slips/") -> slips[path.removePrefix("/slips/").substringBefore('.')]
            path.matches(Regex("/slider/[1-3]\\.png")) -> "image/png" to slider(path[8] - '0')
            path.startsWith("/chart/") -> path.split("/").takeIf { it.size == 4 && it[2] in MARKETS }
                ?.let { html to chartPage(it[2], it[3]).toByteArray() }
            path == "/how-to-play/video" -> html to page("How to play", "<p>The how-to-play video is not available on this stand-in server.</p>").toByteArray()
            else -> null
        }
    }

    private fun route(n: String, r: Req): JsonObject = when (n) {
        "api-check-mobile" -> {
            val m = r["mobile"].ifEmpty { fail("Please enter mobile number") }
            if (byMobile(m) != null) fail("Mobile number is already registered")
            ok("OTP sent to your mobile number", "otp" to newOtp(m))
        }
        "api-resend-otp" -> ok("Otp Re-Sent", "otp" to newOtp(r["mobile"].ifEmpty { fail("Please enter mobile number") }))
        "api-forget-check-mobile" -> {
            val u = byMobile(r["mobile"]) ?: fail("Mobile number is not registered")
            ok("OTP sent to your mobile number", "otp" to newOtp(u.mobile))
        }
        "api-user-registration" -> register(r)
        "api-user-login" -> {
            val u = byMobile(r["mobile"])?.takeIf { it.password == r["password"] } ?: fail("Invalid login details")
            if (u.block == "0") fail("Your account is blocked")
            ok("Login successful", "user_id" to u.id, "user_name" to u.name, "email" to u.email, "mobile_no" to SUPPORT_NO,
                "mobile" to u.mobile, "notification_status" to "1", "security_pin" to u.pin)
        }
        "api-forgot-password" -> {
            val u = byMobile(r["mobile"]) ?: fail("Mobile number is not registered")
            u.password = r["new_pass"].ifEmpty { fail("Please enter new password") }
            ok("Password changed successfully")
        }
        "api-change-password" -> {
            val u = user(r)
            if (u.password != r["old_pass"]) fail("Old password does not matched.")
            u.password = r["new_pass"].ifEmpty { fail("Please enter new password") }
            ok("Password changed successfully")
        }
        "api-get-profile" -> user(r).let {
            ok("Profile", "profile" to listOf(mapOf("user_name" to it.name, "email" to it.email, "mobile" to it.mobile, "wallet_balance" to it.wallet)))
        }
        "api-profile-update" -> {
            val u = user(r)
            u.name = r["user_name"].ifEmpty { fail("Please enter your name") }
            u.email = r["email"]
            ok("Profile updated successfully")
        }
        "api-get-dashboard-data" -> dashboard(r)
        "api-game-rates" -> ok("Game rates", "game_rates" to listOf(rates["main"]))
        "api-starline-game-rates" -> ok("Starline game rates", "game_rates" to listOf(rates["starline"]))
        "api-galidisswar-game-rates" -> ok("Gali disswar game rates", "game_rates" to listOf(rates["gali"]))
        "api-wallet-transaction-history" -> {
            val all = txs.filter { it.userId == user(r).id }.reversed().ifEmpty { fail("No transaction found") }
            ok("Transaction history", "transaction_history" to all.map(::txRow), "in_history" to all.filter { it.type == "1" }.map(::txRow),
                "out_history" to all.filter { it.type == "2" }.map(::txRow))
        }
        "api-view-wallet-transaction-history" -> {
            val t = txs.find { it.userId == user(r).id && it.id == r["transaction_id"] } ?: fail("Transaction not found")
            ok("Transaction detail", "transaction_Data" to listOf(txDetail(t)))
        }
        "api-bid-history-data" -> bidHistory("main", r)
        "api-starline-bid-history-data" -> bidHistory("starline", r)
        "api-galidisswar-bid-history-data" -> bidHistory("gali", r)
        "api-wining-history-data" -> winHistory("main", r)
        "api-starline-wining-history-data" -> winHistory("starline", r)
        "api-galidisswar-wining-history-data" -> winHistory("gali", r)
        "api-get-current-date" -> ok("Current date", "date" to today().toString())
        "api-check-game-status" -> gameStatus("main", r)
        "api-check-starline-game-status" -> gameStatus("starline", r)
        "api-check-galidisswar-game-status" -> gameStatus("gali", r)
        "api-check-games-active-inactive" -> {
            val s = gameStatus("main", r)
            ok(s["msg"].asString, "result" to listOf(mapOf("game_status" to s["game_status"].asString, "msg" to s["msg"].asString)))
        }
        "api-starline-game" -> ok("Starline games", "result" to games.filter { it.market == "starline" }.map { gameRow(it) })
        "api-galidisswar-game" -> ok("Gali disswar games", "result" to games.filter { it.market == "gali" }.map { gameRow(it) })
        "api-check-user-for-transfer-amt" -> ok("Account found", "user_name" to (byMobile(r["mobile_no"]) ?: fail("Account not found")).name)
        "api-add-user-bank-details" -> {
            val u = user(r)
            val v = listOf("bank_name", "branch_address", "ac_holder_name", "ac_number", "ifsc_code").associateWith { r[it] }
            if (v["ac_holder_name"] == "" || v["ac_number"] == "" || v["ifsc_code"] == "") fail("Please enter account holder name, account number and IFSC code")
            payOf(u).putAll(v)
            ok("Bank details updated successfully")
        }
        "api-add-user-upi-details" -> {
            val u = user(r)
            val (key, label, value) = when (r["upi_type"]) {
                "1" -> Triple("paytm_number", "PayTM", r["paytm_no"])
                "2" -> Triple("google_pay_number", "Google Pay", r["google_pay_no"])
                else -> Triple("phone_pay_number", "PhonePe", r["phon_pay_no"])
            }
            payOf(u)[key] = value.ifEmpty { fail("Please enter $label number") }
            ok("$label number updated successfully")
        }
        "api-get-user-payment-details" -> {
            val u = user(r)
            val p = u.pay ?: fail("Payment details not added yet")
            ok("Payment details", "payment_details" to listOf(mapOf("bank_detail_id" to u.payId) + p))
        }
        "api-user-payment-method-list" -> {
            val p = user(r).pay ?: emptyMap()
            val rows = listOf(Triple("1", "Bank Transfer", "ac_number"), Triple("2", "PayTM", "paytm_number"),
                Triple("3", "Google Pay", "google_pay_number"), Triple("4", "PhonePe", "phone_pay_number"))
                .filter { p[it.third].orEmpty() != "" }.map { mapOf("name" to it.second, "value" to p[it.third], "type" to it.first) }
            ok("Payment methods", "result" to rows)
        }
        "api-how-to-play" -> ok("How to play", "content" to listOf(mapOf("how_to_play_content" to HOW_TO_PLAY, "video_link" to "$base/how-to-play/video")))
        "api-admin-bank-details" -> ok("Admin bank details", "bank_details" to listOf(mapOf("ac_holder_name" to "Stand-in Admin",
            "account_number" to "000123456789", "ifsc_code" to "TEST0000001", "upi_payment_id" to "admin@upi")))
        "api-get-contact-details" -> ok("Contact details", "mobile_1" to SUPPORT_NO.drop(2), "mobile_2" to "", "whatsapp_no" to SUPPORT_NO,
            "email_1" to "support@example.com", "email_2" to "", "facebook" to "", "twitter" to "", "youtube" to "$base/how-to-play/video", "google_plus" to "", "instagram" to "")
        "api-get-slider-images" -> ok("Slider images", "sliderdata" to (1..3).map { mapOf("slider_image" to "$base/slider/$it.png") })
        "api-get-notice" -> ok("Notices", "mobile_no" to SUPPORT_NO,
            "notices" to notices.map { it + mapOf("notice_date" to seedAt.format(DAY), "insert_date" to seedAt.format(STAMP)) })
        "api-get-notification" -> {
            val u = user(r)
            val list = notifications.filter { it.first == u.id }.reversed().ifEmpty { fail("No notification found") }
            ok("Notifications", "notification" to list.map { mapOf("msg" to it.second, "insert_date" to it.third.format(STAMP)) })
        }
        "api-submit-contact-us" -> {
            enquiries.add(mapOf("user_id" to r["user_id"], "user_name" to r["user_name"], "mobile" to r["mobile"], "email" to r["email"],
                "enquiry" to r["enquiry"].ifEmpty { fail("Please enter your enquiry") }))
            ok("Your enquiry has been submitted")
        }
        "api-last-fund-request-detail" -> {
            // Every request of the user, the latest last: AddFunds shows (and uploads to) the last one.
            val own = funds.filter { it.userId == user(r).id }.ifEmpty { fail("No fund request found") }
            ok("Fund requests", "last_req_detail" to own.map { f -> mapOf("fund_request_id" to f.id, "request_amount" to f.amount,
                "request_number" to f.number, "request_status" to f.status, "insert_date" to f.at.format(STAMP)) })
        }
        "api-add-money-via-upi" -> addMoney(r)
        "api-submit-bid" -> submitBids("main", r)
        "api-starline-submit-bid" -> submitBids("starline", r)
        "api-galidisswar-submit-bid" -> submitBids("gali", r)
        "api-user-withdraw-fund-request" -> withdraw(r)
        "api-user-withdraw-transaction-history" -> {
            val mine = withdraws.filter { it.userId == user(r).id }
            val last = mine.lastOrNull()?.status ?: ""
            if (mine.isEmpty()) reply("false", "No withdraw request found", "last_request_status" to last)
            else ok("Withdraw history", "last_request_status" to last, "withdrawdata" to mine.reversed().map { w ->
                mapOf("request_amount" to w.amount, "request_number" to w.number, "request_status" to w.status, "payment_method" to w.method) +
                    w.fields + mapOf("remark" to w.remark, "payment_receipt" to w.receipt, "insert_date" to w.at.format(STAMP))
            })
        }
        "api-user-transfer-wallet-balance" -> transfer(r)
        "api-fund-payment-slip-upload" -> fail("Send the payment slip as multipart/form-data")
        "standin-declare-result" -> declareResult(r)
        "standin-set-user" -> {
            val u = byMobile(r["mobile"]) ?: fail("User not found")
            r["betting_status"].takeIf { it != "" }?.let { u.betting = it }
            r["account_block_status"].takeIf { it != "" }?.let { u.block = it }
            ok("User updated", "user_id" to u.id, "betting_status" to u.betting, "account_block_status" to u.block)
        }
        else -> fail("Unknown call $n")
    }

    // ---------------------------------------------------------------------------------------------- users, wallet

    private fun register(r: Req): JsonObject {
        val m = r["mobile"].ifEmpty { fail("Please enter mobile number") }
        if (byMobile(m) != null) fail("Mobile number is already registered")
        if (r["password"] == "" || r["security_pin"] == "") fail("Please enter password and security pin")
        val u = User(next("user"), m, r["password"], r["name"], r["email"], r["security_pin"])
        users.add(u)
        notify(u, "Welcome ${u.name}! Your account has been created.")
        return ok("Registration successful", "user_id" to u.id, "user_name" to u.name, "mobile" to u.mobile, "email" to u.email, "security_pin" to u.pin)
    }

    private fun dashboard(r: Req): JsonObject {
        val u = users.find { it.id == r["user_id"] }
            ?: return reply("false", "User not found", "account_block_status" to "0") // unknown user: the app logs out
        return ok("Success", "account_block_status" to u.block, "wallet_amt" to u.wallet, "betting_status" to u.betting,
            "result" to games.filter { it.market == "main" }.map { gameRow(it) })
    }

    private fun payOf(u: User) = u.pay ?: PAY_KEYS.associateWith { "" }.toMutableMap().also { u.pay = it; u.payId = next("pay") }

    private fun addTx(u: User, amount: Long, credit: Boolean, status: String, note: String, transferNote: String = "",
                      market: String = "", link: Any? = null, no: String = reqNo()): Tx {
        u.wallet += if (credit) amount else -amount
        return Tx(next("tx"), u.id, amount, if (credit) "1" else "2", note, transferNote, status, now(), no, market, link).also { txs.add(it) }
    }

    private fun txRow(t: Tx) = mapOf("transaction_id" to t.id, "amount" to t.amount, "transaction_type" to t.type, "transaction_note" to t.note,
        "transfer_note" to t.transferNote, "amount_status" to t.status, "insert_date" to t.at.format(STAMP), "tx_request_number" to t.reqNo)

    /** 4.27: the union of the keys of all three detail shapes, "" where they don't apply. */
    private fun txDetail(t: Tx): Map<String, Any?> {
        val f = t.link as? FundReq
        val w = t.link as? Withdraw
        val b = t.link as? Bid
        return txRow(t) + mapOf("fund_payment_receipt" to (f?.slipUrl ?: ""), "payment_receipt" to (w?.receipt ?: ""),
            "payment_method" to (w?.method ?: ""), "remark" to (w?.remark ?: "")) + PAY_KEYS.associateWith { w?.fields?.get(it) ?: "" } +
            mapOf("game_name" to (b?.gameName ?: ""), "pana" to (b?.pana ?: ""), "session" to (b?.session ?: ""),
                "digits" to (b?.digits ?: ""), "closedigits" to (b?.closedigits ?: ""))
    }

    private fun addMoney(r: Req): JsonObject {
        val u = user(r)
        val amt = amount(r["amount"])
        if (amt < MIN_AMT.toLong() || amt > MAX_AMT.toLong()) fail("Amount must be between $MIN_AMT and $MAX_AMT points")
        val txn = r["txn_id"].ifEmpty { r["txn_ref"] }.ifEmpty { fail("Transaction id missing") }
        if (funds.any { it.txnId == txn }) return ok("Points already added for this transaction")
        val f = FundReq(next("fund"), u.id, amt, reqNo(), "2", now(), txn).also { funds.add(it) }
        addTx(u, amt, true, "1", "Points Added Via UPI", "", link = f, no = f.number)
        notify(u, "$amt points added to your wallet.")
        return ok("Points added successfully")
    }

    private fun withdraw(r: Req): JsonObject {
        val u = user(r)
        val amt = amount(r["request_amount"])
        if (withdraws.any { it.userId == u.id && it.status == "0" }) fail("Your request is already pending.")
        if (amt < MIN_AMT.toLong()) fail("Minimum withdraw amount is $MIN_AMT points")
        if (amt > u.wallet) fail("Insufficient balance")
        val method = r["payment_method"]
        val keys = when (method) {
            "1" -> listOf("bank_name", "branch_address", "ac_holder_name", "ac_number", "ifsc_code")
            "2" -> listOf("paytm_number")
            "3" -> listOf("google_pay_number")
            "" -> fail("Please select payment method")
            else -> listOf("phone_pay_number")
        }
        val p = u.pay ?: emptyMap()
        if (p[keys.last()].orEmpty() == "") fail("Please add the details of this payment method first")
        val w = Withdraw(u.id, amt, reqNo(), method, PAY_KEYS.associateWith { if (it in keys) p[it].orEmpty() else "" }, now())
        withdraws.add(w)
        addTx(u, amt, false, "2", "Withdraw Request", "", link = w, no = w.number)
        notify(u, "Your withdraw request of $amt points is pending.")
        return ok("Withdraw request submitted successfully")
    }

    private fun transfer(r: Req): JsonObject {
        val u = user(r)
        val to = byMobile(r["mobile_no"]) ?: fail("Account not found")
        if (to.id == u.id) fail("You can't transfer points to your own account")
        val amt = amount(r["amount"])
        if (amt > u.wallet) fail("Insufficient balance")
        val note = r["transfer_note"]
        addTx(u, amt, false, "3", "Points Transferred To ${to.name} (${to.mobile})", note)
        addTx(to, amt, true, "3", "Points Received From ${u.name} (${u.mobile})", note)
        notify(u, "You transferred $amt points to ${to.name}.")
        notify(to, "You received $amt points from ${u.name}.")
        return ok("Points transferred successfully")
    }

    // ---------------------------------------------------------------------------------------------- games, bids, results

    private fun gameRow(g: Game): Map<String, Any?> {
        val open = if (g.market == "main") closeBettable(g) else openBettable(g)
        val msg = when {
            !open -> "Betting Is Closed For Today"
            g.market == "main" && !openBettable(g) -> "Betting Is Running For Close"
            else -> "Betting Is Running Now"
        }
        return mapOf("game_id" to g.id, "game_name" to g.name, "game_name_hindi" to g.hindi, "open_time" to g.openAt.format(CLOCK),
            "close_time" to g.closeAt.format(CLOCK), "msg" to msg, "msg_status" to if (open) "1" else "0",
            "open_result" to g.openResult, "close_result" to g.closeResult) +
            (if (g.market == "main") mapOf("web_chart_url" to chartUrl("main", g.id)) else emptyMap())
    }

    private fun gameStatus(m: String, r: Req): JsonObject {
        val g = game(m, r["game_id"])
        return when {
            openBettable(g) -> ok("Betting Is Running.", "game_status" to "1")
            m == "main" && closeBettable(g) -> reply("false", "Open session is closed. Close session bets only.", "game_status" to "2")
            else -> reply("false", "Sorry Betting Is Closed", "game_status" to "2")
        }
    }

    private fun bidList(r: Req): List<Req> {
        var e = r.element("bids")
        if (e != null && e.isJsonPrimitive) e = runCatching { JsonParser.parseString(e.asString) }.getOrNull()
        return if (e != null && e.isJsonArray) e.asJsonArray.filter { it.isJsonObject }.map { Req(it.asJsonObject) } else emptyList()
    }

    private fun submitBids(m: String, r: Req): JsonObject {
        val u = user(r)
        if (u.block == "0") fail("Your account is blocked")
        if (u.betting == "0") fail("Betting is disabled for your account")
        val g = game(m, r["game_id"])
        val pana = r["pana"]
        if (pana !in PANAS.getValue(m)) fail("Invalid bid type")
        val items = bidList(r).ifEmpty { fail("Please add at least one bid") }
        val points = items.map { amount(it["points"]) }
        for (b in items) {
            val d = b["digits"]
            val c = b["closedigits"]
            val okDigits = d.all(Char::isDigit) && c.all(Char::isDigit) && when (pana) {
                "Half Sangam" -> (d.length == 1 && c.length == 3) || (d.length == 3 && c.length == 1)
                "Full Sangam" -> d.length == 3 && c.length == 3
                else -> d.length == DIGIT_LEN[pana]
            }
            if (!okDigits) fail("Invalid digits for $pana: ${listOf(d, c).filter { it != "" }.joinToString("-")}")
            val needsOpen = m != "main" || pana in listOf("Jodi Digit", "Half Sangam", "Full Sangam") || !b["session"].equals("close", true)
            if (!closeBettable(g) || (needsOpen && !openBettable(g)))
                fail(if (closeBettable(g)) "Open session is closed for ${g.name}" else "Betting is closed for ${g.name}")
        }
        if (points.sum() > u.wallet) fail("Insufficient balance")
        val date = parseDate(r["bid_date"]) ?: today()
        items.forEachIndexed { i, b ->
            val t = addTx(u, points[i], false, "5", "Bid Placed For ${g.name}($pana)", market = m)
            t.link = Bid(m, u.id, g.id, g.name, pana, b["session"], b["digits"], b["closedigits"], points[i], date, t.reqNo).also { bids.add(it) }
        }
        return ok("Bid placed successfully", "wallet_amt" to u.wallet)
    }

    private fun bidHistory(m: String, r: Req): JsonObject {
        val u = user(r)
        val list = bids.filter { it.market == m && it.userId == u.id && inRange(it.date, r["bid_from"], r["bid_to"]) }.reversed()
            .ifEmpty { fail("No bid history found") }
        return ok("Bid history", "bid_data" to list.map {
            mapOf("game_name" to it.gameName, "pana" to it.pana, "session" to it.session, "digits" to it.digits, "closedigits" to it.closedigits,
                "points" to it.points, "bid_tx_id" to it.txNo, "bid_date" to it.date.toString())
        })
    }

    private fun winHistory(m: String, r: Req): JsonObject {
        val u = user(r)
        val list = txs.filter { it.userId == u.id && it.market == m && it.status == "8" && inRange(it.at.toLocalDate(), r["date_from"], r["date_to"]) }
            .reversed().ifEmpty { fail("No winning history found") }
        return ok("Winning history", "win_data" to list.map {
            mapOf("amount" to it.amount, "transaction_type" to it.type, "transaction_note" to it.note, "amount_status" to it.status,
                "tx_request_number" to it.reqNo, "wining_date" to it.at.format(STAMP))
        })
    }

    private fun declareResult(r: Req): JsonObject {
        val m = r["market"].lowercase().let { if (it == "galidisswar") "gali" else it }
        if (m !in MARKETS) fail("Unknown market")
        val g = game(m, r["game_id"])
        val o = r["open_result"]
        val c = r["close_result"]
        val openFormat = if (m == "gali") Regex("\\d{2}") else Regex("\\d{3}-\\d")
        if (o == "" && c == "") fail("Nothing to declare")
        if (o != "") {
            if (!o.matches(openFormat)) fail("Invalid open result")
            if (g.openResult != "" && g.openResult != o) fail("Open result already declared")
            g.openResult = o
        }
        if (c != "") {
            if (m != "main") fail("Only main market games have a close result")
            if (g.openResult == "") fail("Declare the open result first")
            if (!c.matches(Regex("\\d-\\d{3}"))) fail("Invalid close result")
            if (g.closeResult != "" && g.closeResult != c) fail("Close result already declared")
            g.closeResult = c
        }
        g.resultDate = today()
        val before = txs.size
        settle(g)
        val wins = txs.drop(before)
        return ok("Result declared", "game_name" to g.name, "open_result" to g.openResult, "close_result" to g.closeResult,
            "winning_bids" to wins.size, "total_win" to wins.sumOf { it.amount })
    }

    /** Settles every open bid of the game whose needed result is known; winners are credited at the market's rates. */
    private fun settle(g: Game) {
        val o = g.openResult
        val c = g.closeResult
        for (b in bids.filter { it.market == g.market && it.gameId == g.id && !it.settled }) {
            val close = b.session.equals("close", true)
            val win: Boolean = when (g.market) {
                "main" -> {
                    val oP = o.take(3); val oD = o.drop(4); val cD = c.take(1); val cP = c.drop(2)
                    val side = if (close) c else o
                    when (b.pana) {
                        "Single Digit" -> if (side == "") null else b.digits == (if (close) cD else oD)
                        "Jodi Digit" -> if (o == "" || c == "") null else b.digits == oD + cD
                        "Half Sangam" -> if (o == "" || c == "") null else (b.digits to b.closedigits) in listOf(oD to cP, cD to oP, oP to cD, cP to oD)
                        "Full Sangam" -> if (o == "" || c == "") null else b.digits == oP && b.closedigits == cP
                        else -> if (side == "") null else b.digits == (if (close) cP else oP)
                    }
                }
                "starline" -> if (o == "") null else b.digits == (if (b.pana == "Single Digit") o.drop(4) else o.take(3))
                else -> if (o == "") null else b.digits == when (b.pana) { "Left Digit" -> o.take(1); "Right Digit" -> o.drop(1); else -> o }
            } ?: continue
            b.settled = true
            if (!win) continue
            val rate = rates.getValue(g.market)
            val key = PANAS.getValue(g.market).getValue(b.pana)
            val amt = b.points * rate.getValue("${key}_val_2").toLong() / rate.getValue("${key}_val_1").toLong()
            val u = users.first { it.id == b.userId }
            addTx(u, amt, true, "8", "Winning Amount For ${b.gameName}(${b.pana})", market = g.market, link = b)
            notify(u, "Congratulations! You won $amt points in ${b.gameName} (${b.pana}).")
        }
    }

    // ---------------------------------------------------------------------------------------------- pages and images

    private fun page(title: String, body: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head><body><h3>${esc(title)}</h3>$body</body></html>"

    private fun chartPage(m: String, id: String): String {
        val list = games.filter { it.market == m && (id == "all" || it.id == id) && it.resultDate != null }
        val rows = list.joinToString("") {
            "<tr><td>${it.resultDate}</td><td>${esc(it.name)}</td><td>${it.openResult}</td><td>${it.closeResult}</td></tr>"
        }
        val title = (if (id == "all") m else games.find { it.market == m && it.id == id }?.name ?: m) + " chart"
        return page(title, if (list.isEmpty()) "<p>No results declared yet.</p>"
        else "<table border=\"1\"><tr><th>Date</th><th>Game</th><th>Open</th><th>Close</th></tr>$rows</table>")
    }

    /** A small generated PNG of one solid colour for slider slot n. */
    private fun slider(n: Int): ByteArray {
        val colours = listOf(0xC62828, 0x1565C0, 0x2E7D32)
        return png(320, 140, colours[(n - 1) % colours.size])
    }

    private fun png(w: Int, h: Int, rgb: Int): ByteArray {
        val raw = java.io.ByteArrayOutputStream()
        repeat(h) {
            raw.write(0)
            repeat(w) { raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255) }
        }
        val out = java.io.ByteArrayOutputStream()
        val d = java.io.DataOutputStream(out)
        d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            val crc = java.util.zip.CRC32().apply { update(type.toByteArray()); update(data) }
            d.writeInt(data.size); d.write(type.toByteArray()); d.write(data); d.writeInt(crc.value.toInt())
        }
        chunk("IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
        val z = java.io.ByteArrayOutputStream()
        java.util.zip.DeflaterOutputStream(z).use { it.write(raw.toByteArray()) }
        chunk("IDAT", z.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}

private const val HOW_TO_PLAY = "<h3>How to play</h3><ol><li>Add points to your wallet from Add Funds.</li>" +
    "<li>Pick a market whose betting is open and choose a bid type: Single Digit, Jodi Digit, Single/Double/Triple Pana, Half or Full Sangam.</li>" +
    "<li>Enter your digits and points and submit. Points are taken from your wallet.</li>" +
    "<li>When the result is declared, winning bids are paid at the game rates into your wallet.</li></ol>"
