// Replacement, on this machine, for the three servers the app talks to and that can't be had here:
// the driver REST API (ApiUtils.BASE_URL, every path of BaseApiService), the push send endpoint
// (StringApiUtils.URL_FIREBASE) and the directions endpoint (StringApiUtils.URL_MAPS). It runs on
// the JDK's own HTTP server on a free loopback port and keeps its state in memory.
package com.jalteZa.driverKU.stub

import com.google.gson.Gson
import com.google.gson.JsonParser

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class DriverServer {

    class Request(val method: String, val path: String, val query: Map<String, String>, val contentType: String?,
                  val authorization: String?, val body: ByteArray) {
        fun text() = String(body, Charsets.UTF_8)
    }

    class Reply(val code: Int, val body: ByteArray, val type: String = "application/json")

    class Driver(var phone: String, var password: String, val id: String) {
        var firstName = "Budi"
        var lastName = "Santoso"
        var email = "budi@driver.example"
        var birthDate = "1990-01-01"
        var birthPlace = "Bandung"
        var photo = ""
        var photoPath = ""
        var bankName = "BCA"
        var accountName = "Budi Santoso"
        var accountNumber = "1234567890"
        val vehicle = linkedMapOf<String, Any>("id" to 1, "merek" to "Honda", "tipe" to "Vario", "jenis" to "Motor",
            "nomor_kendaraan" to "D 1234 AB", "warna" to "Hitam", "jenis_kendaraan" to "1")
        var balance = 100000
        var shoppingMoney = 10000
        var working = "0"
        var latitude = "-6.914744"
        var longitude = "107.609810"
        var regId = ""
        val topUps = ArrayList<Map<String, String>>()
    }

    class Order(val id: Int, val driver: Driver, val feature: Int, val data: MutableMap<String, Any?>) {
        var status = NEW
        var rating = 0
        var note = ""
        var finishedAt: String? = null
        var receipt: String? = null
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val gson = Gson()
    private val drivers = ArrayList<Driver>()
    private val tokens = HashMap<String, Driver>()
    private val orders = LinkedHashMap<Int, Order>()
    private val images = HashMap<String, ByteArray>()
    private var nextOrderId = 1

    /** Every message the push send endpoint accepted, by the registration id it was sent to. */
    val pushes = HashMap<String, MutableList<String>>()

    private val address get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun shutdown() = server.stop(0)

    val apiUrl get() = address
    val pushUrl get() = address + "fcm/send"
    val directionsUrl get() = address + "maps/api/directions/json?"

    private fun answer(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val reply = dispatch(Request(exchange.requestMethod, uri.rawPath, decode(uri.rawQuery.orEmpty()), exchange.requestHeaders.getFirst("Content-Type"),
            exchange.requestHeaders.getFirst("Authorization"), exchange.requestBody.readBytes()))
        exchange.responseHeaders.set("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.write(reply.body)
    }

    @Synchronized
    fun addDriver(phone: String, password: String) =
        Driver(phone.removePrefix("0"), password, (drivers.size + 1).toString()).also { drivers.add(it) }

    @Synchronized
    fun driver(phone: String) = drivers.first { it.phone == phone.removePrefix("0") }

    @Synchronized
    fun order(id: Int) = orders.getValue(id)

    /**
     * Creates an order from a customer for the driver and returns the push data that reaches the
     * driver's phone: the order's JSON as a string under "data", as the push service carries it.
     */
    @Synchronized
    fun newOrder(phone: String, feature: Int = 1, wallet: Boolean = false, id: Int = nextOrderId++): Map<String, String> {
        val driver = driver(phone)
        val names = mapOf(1 to "Motor", 2 to "Mobil", 3 to "Makanan")
        val food = if (feature == 3) listOf(
            linkedMapOf("id_makanan" to "11", "nama_menu" to "Nasi Goreng", "jumlah" to "2", "total_harga" to "30000", "id_transaksi" to id, "catatan" to "Pedas"),
            linkedMapOf("id_makanan" to "12", "nama_menu" to "Es Teh", "jumlah" to "1", "total_harga" to "5000", "id_transaksi" to id, "catatan" to "")
        ) else emptyList()
        val fare = 12000
        val foodTotal = food.sumOf { (it["total_harga"] as String).toInt() }
        val data = linkedMapOf<String, Any?>(
            "id_pelanggan" to "C$id", "order_fitur" to feature.toString(),
            "start_latitude" to "-6.917464", "start_longitude" to "107.619123",
            "end_latitude" to "-6.902484", "end_longitude" to "107.618782",
            "jarak" to "2.5 Km", "harga" to "8000", "waktu_order" to now(),
            "alamat_asal" to "Jl. Asia Afrika No. 1", "alamat_tujuan" to "Jl. Dago No. 10",
            "biaya_akhir" to fare + foodTotal,
            "kode_promo" to "", "kredit_promo" to 0, "pakai_mpay" to if (wallet) "1" else "0", "id" to id,
            "detail" to linkedMapOf("id_transaksi" to id, "id_driver" to driver.id, "waktu" to now(), "status" to "1",
                "detail_status" to linkedMapOf("id" to 1, "status_transaksi" to STATUS.getValue(NEW))),
            "detail_mfood" to linkedMapOf("id_transaksi" to id, "id_resto" to "R1",
                "total_biaya" to foodTotal.toString(), "harga_akhir" to (foodTotal + 8000).toString()),
            "detail_pesanan" to food,
            "fitur" to linkedMapOf("id" to feature, "fitur" to names.getValue(feature), "biaya" to 2000, "biaya_minimum" to fare,
                "keterangan_biaya" to "per km", "driver_job" to 1, "set_radius" to 5, "keterangan" to names.getValue(feature)),
            "pelanggan" to linkedMapOf("nama_depan" to "Siti", "id" to "C$id", "nama_belakang" to "Aminah",
                "email" to "siti@customer.example", "no_telepon" to "081200000$id", "reg_id" to "customer-reg-$id",
                "data" to linkedMapOf("foto_path" to "", "foto_user" to "", "foto_ktp" to "", "id_pelanggan" to "C$id"))
        )
        orders[id] = Order(id, driver, feature, data)
        return mapOf("message" to "Order baru", "data" to gson.toJson(data))
    }

    /** The customer calls the order off. */
    @Synchronized
    fun cancelByCustomer(id: Int) {
        order(id).status = CANCELLED
    }

    @Synchronized
    fun dispatch(request: Request): Reply {
        val path = request.path.trimStart('/')
        if (path == "fcm/send") return push(request)
        if (path == "maps/api/directions/json") return directions(request.query["origin"], request.query["destination"])
        if (path.startsWith("images/")) return images[path.removePrefix("images/")]
            ?.let { Reply(200, it, "image/png") } ?: answer(404, "Tidak ditemukan")
        val form = form(request)
        if (path == "auth/driver/login") return login(form)
        val driver = tokens[request.authorization?.removePrefix("Bearer ")] ?: return answer(401, "Unauthenticated")
        return when (request.method + " " + path) {
            "GET driver/profile", "POST driver/sync_account" -> ok(profile(driver))
            "POST driver/update_reg_id" -> ok(mapOf("reg_id" to form.getValue("reg_id").also { driver.regId = it }))
            "POST driver/my_location" -> {
                driver.latitude = form.getValue("latitude")
                driver.longitude = form.getValue("longitude")
                ok(config(driver))
            }
            "POST driver/turnon_bekerja" -> {
                if (form["status"] !in listOf("0", "1")) return answer(400, "Status tidak valid")
                driver.working = form.getValue("status")
                ok(mapOf("status" to config(driver)))
            }
            "POST driver/update_uang_belanja" -> {
                driver.shoppingMoney = form["uang_belanja"]?.toIntOrNull() ?: return answer(400, "Uang belanja tidak valid")
                ok(config(driver))
            }
            "PUT driver/profile" -> {
                driver.firstName = form.getValue("nama_depan")
                driver.lastName = form.getValue("nama_belakang")
                driver.phone = form.getValue("no_telepon")
                driver.birthDate = form.getValue("tgl_lahir")
                driver.birthPlace = form.getValue("tempat_lahir")
                driver.email = form.getValue("email")
                ok(profile(driver)["driver"])
            }
            "PUT driver/email" -> {
                if (form["email_lama"] != driver.email) return answer(400, "Email lama tidak sesuai")
                driver.email = form.getValue("email_baru")
                ok(mapOf("email" to driver.email))
            }
            "POST auth/driver/change_password" -> when {
                form["password_old"] != driver.password -> answer(400, "Password lama salah")
                form["password"].isNullOrEmpty() || form["password"] != form["password_confirmation"] ->
                    answer(400, "Konfirmasi password tidak sama")
                else -> ok(mapOf("id" to driver.id)).also { driver.password = form.getValue("password") }
            }
            "POST driver/update_bank" -> {
                driver.bankName = form.getValue("nama_bank")
                driver.accountName = form.getValue("atas_nama")
                driver.accountNumber = form.getValue("rekening_bank")
                ok(mapOf("nama_bank" to driver.bankName, "atas_nama" to driver.accountName, "rekening_bank" to driver.accountNumber))
            }
            "POST driver/update_kendaraan" -> {
                listOf("merek", "tipe", "nomor_kendaraan", "warna", "jenis").forEach { driver.vehicle[it] = form.getValue(it) }
                ok(driver.vehicle)
            }
            "GET driver/saldo" -> ok(mapOf("saldo" to driver.balance))
            "POST driver/withdrawl" -> {
                val amount = form["jumlah"]?.toIntOrNull()
                if (amount == null || amount <= 0 || amount > driver.balance) return answer(400, "Saldo tidak mencukupi")
                driver.balance -= amount
                ok(mapOf("saldo" to driver.balance))
            }
            "POST driver/verif_topup" -> {
                if (form["jumlah"]?.toIntOrNull() == null) return answer(400, "Jumlah tidak valid")
                driver.topUps.add(form + ("status" to "menunggu verifikasi"))
                ok(driver.topUps.last())
            }
            "POST driver/profile_image" -> upload(driver, form)
            "POST auth/driver/logout" -> ok(mapOf("id" to driver.id)).also { tokens.values.removeIf { it == driver } }
            "GET history/transaksi" -> ok(mapOf("data" to orders.values.filter { it.driver == driver && it.status == FINISHED }.map(::history)))
            "PUT driver/get_feedback" -> ok(mapOf("rating" to rating(driver), "feedback" to orders.values
                .filter { it.driver == driver && it.rating > 0 }.map { mapOf("id_transaksi" to it.id, "rate" to it.rating, "catatan" to it.note) }))
            "PUT driver/send_message_to_driver" -> {
                if (driver.regId.isEmpty()) return answer(400, "Reg id belum terdaftar")
                val message = gson.toJson(mapOf("to" to driver.regId, "data" to mapOf("message" to "Pesan untuk driver")))
                pushes.getOrPut(driver.regId) { ArrayList() }.add(message)
                ok(mapOf("to" to driver.regId))
            }
            "POST driver/rate/user" -> {
                val order = mine(driver, form) ?: return answer(400, "Transaksi tidak ditemukan")
                val rating = form["rating"]?.toIntOrNull()
                if (order.status != FINISHED) return answer(400, "Transaksi belum selesai")
                if (rating == null || rating !in 1..5) return answer(400, "Rating tidak valid")
                order.rating = rating
                order.note = form["catatan"].orEmpty()
                ok(mapOf("id_transaksi" to order.id, "rating" to rating))
            }
            "POST driver/order/accept" -> move(driver, form, NEW, ACCEPTED, "Pesanan sudah tidak tersedia")
            "POST driver/order/reject" -> move(driver, form, NEW, REJECTED, "Pesanan sudah tidak tersedia")
            "POST driver/order/start" ->
                move(driver, form, ACCEPTED, STARTED, "Transaksi tidak dapat dimulai, karena anda tidak menerima pesanan ini")
            "POST driver/order/finish" -> move(driver, form, STARTED, FINISHED, "Transaksi tidak dapat diselesaikan") { order ->
                order.finishedAt = now()
                form["harga_akhir"]?.toIntOrNull()?.let { order.data["biaya_akhir"] = it }
                order.receipt = form["foto_struk"]
            }
            "POST driver/order/cancle" -> move(driver, form, ACCEPTED, CANCELLED, "Transaksi tidak dapat dibatalkan", STARTED)
            else -> bookingStatus(driver, request.method + " " + path)
        }
    }

    private fun bookingStatus(driver: Driver, call: String): Reply {
        val match = Regex("PUT driver/order/status/(\\d+)/(\\d+)").matchEntire(call) ?: return answer(404, "Tidak ditemukan")
        val order = orders[match.groupValues[1].toInt()]?.takeIf { it.driver == driver } ?: return answer(400, "Transaksi tidak ditemukan")
        val status = match.groupValues[2].toInt()
        if (status !in STATUS) return answer(400, "Status tidak valid")
        order.status = status
        return ok(status(order))
    }

    private fun login(form: Map<String, String>): Reply {
        val driver = drivers.firstOrNull { it.phone == form["no_telepon"]?.removePrefix("0") && it.password == form["password"] }
            ?: return answer(400, "Nomor telepon atau password salah")
        val token = UUID.randomUUID().toString()
        tokens[token] = driver
        return ok(mapOf("token" to token, "location" to mapOf("latitude" to driver.latitude, "longitude" to driver.longitude)))
    }

    private fun mine(driver: Driver, form: Map<String, String>) =
        orders[form["id_transaksi"]?.toIntOrNull()]?.takeIf { it.driver == driver }

    private fun move(driver: Driver, form: Map<String, String>, from: Int, to: Int, refusal: String,
                     alsoFrom: Int = from, then: (Order) -> Unit = {}): Reply {
        val order = mine(driver, form)
        if (order == null || (order.status != from && order.status != alsoFrom)) return answer(400, refusal)
        order.status = to
        then(order)
        return ok(status(order))
    }

    /** The photo's bytes were kept by [parts] while the form was read. */
    private fun upload(driver: Driver, form: Map<String, String>): Reply {
        val name = form["foto"] ?: return answer(400, "Foto tidak ditemukan")
        driver.photo = name
        driver.photoPath = address + "images/$name"
        return ok(mapOf("foto" to name, "foto_path" to driver.photoPath))
    }

    /**
     * Any Authorization header is accepted here, while FCM's legacy send endpoint answers 401
     * without a valid server key.
     */
    private fun push(request: Request): Reply {
        val body = request.text()
        val to = runCatching { JsonParser.parseString(body).asJsonObject.get("to")?.asString }.getOrNull()
        if (to.isNullOrEmpty()) return Reply(400, "{\"error\":\"MissingRegistration\"}".toByteArray())
        // Every non-empty "to" counts as delivered, while FCM reports an unknown or stale
        // registration id as a failure, with an error in its results.
        pushes.getOrPut(to) { ArrayList() }.add(body)
        return Reply(200, "{\"success\":1,\"failure\":0,\"results\":[{\"message_id\":\"${UUID.randomUUID()}\"}]}".toByteArray())
    }

    /** A straight route from the origin to the destination, as an encoded overview polyline. */
    private fun directions(origin: String?, destination: String?): Reply {
        // Only "lat,lng" pairs are read, and no API key is checked; the real Directions API also
        // accepts addresses and answers REQUEST_DENIED without a valid key.
        val from = origin?.split(",")?.mapNotNull { it.toDoubleOrNull() }
        val to = destination?.split(",")?.mapNotNull { it.toDoubleOrNull() }
        if (from?.size != 2 || to?.size != 2) return Reply(200, "{\"routes\":[],\"status\":\"INVALID_REQUEST\"}".toByteArray())
        // Real routes follow roads, but here the route is always the STEPS + 1 = 11 evenly spaced
        // points along the straight line, both ends included.
        val points = (0..STEPS).map { i -> listOf(from[0] + (to[0] - from[0]) * i / STEPS, from[1] + (to[1] - from[1]) * i / STEPS) }
        val encoded = StringBuilder()
        var last = listOf(0L, 0L)
        points.forEach { point ->
            val now = point.map { Math.round(it * 1e5) }
            for (k in 0..1) {
                var value = (now[k] - last[k]).let { if (it < 0) (it shl 1).inv() else it shl 1 }
                while (value >= 0x20) {
                    encoded.append(((0x20 or (value and 0x1f).toInt()) + 63).toChar())
                    value = value shr 5
                }
                encoded.append((value + 63).toInt().toChar())
            }
            last = now
        }
        return Reply(200, gson.toJson(mapOf("status" to "OK",
            "routes" to listOf(mapOf("overview_polyline" to mapOf("points" to encoded.toString()))))).toByteArray())
    }

    private fun profile(driver: Driver) = mapOf(
        "driver" to linkedMapOf("id" to driver.id, "nama_depan" to driver.firstName, "nama_belakang" to driver.lastName,
            "no_ktp" to "3273000000000001", "tgl_lahir" to driver.birthDate, "tempat_lahir" to driver.birthPlace,
            "no_telepon" to driver.phone, "email" to driver.email, "foto" to driver.photo, "rating" to rating(driver),
            "point" to 0, "job" to 1, "gender" to 1, "kendaraan" to driver.vehicle["id"], "nama_bank" to driver.bankName,
            "rekening_bank" to driver.accountNumber, "atas_nama" to driver.accountName, "created_at" to "2020-01-01 08:00:00",
            "update_at" to now(), "reg_id" to driver.regId, "status" to "1", "driver_saldo" to driver.balance,
            "foto_path" to driver.photoPath,
            "saldo" to mapOf("nomor" to 1, "id_user" to driver.id, "saldo" to driver.balance, "update_at" to now()),
            "config" to config(driver)),
        "kendaraan" to driver.vehicle,
        "config" to config(driver))

    private fun config(driver: Driver) = mapOf("id_driver" to driver.id, "latitude" to driver.latitude,
        "longitude" to driver.longitude, "uang_belanja" to driver.shoppingMoney, "update_at" to now(), "status" to driver.working)

    private fun rating(driver: Driver) = orders.values.filter { it.driver == driver && it.rating > 0 }
        .map { it.rating.toDouble() }.average().takeUnless { it.isNaN() } ?: 5.0

    private fun status(order: Order) = mapOf("nomor" to order.id, "id_transaksi" to order.id, "id_driver" to order.driver.id,
        "waktu" to now(), "status" to order.status, "catatan" to order.note,
        "detail_status" to mapOf("id" to order.status, "status_transaksi" to STATUS.getValue(order.status)))

    private fun history(order: Order) = order.data.filterKeys {
        it in listOf("id", "id_pelanggan", "start_latitude", "start_longitude", "end_latitude", "end_longitude",
            "waktu_order", "alamat_asal", "alamat_tujuan", "kode_promo", "kredit_promo", "biaya_akhir", "fitur")
    } + mapOf("id_driver" to order.driver.id, "order_fitur" to order.feature, "jarak" to 2.5,
        "harga" to (order.data["harga"] as String).toInt(), "waktu_selesai" to order.finishedAt,
        "pakai_mpay" to (order.data["pakai_mpay"] as String).toInt(), "rate" to order.rating, "status" to status(order))

    private fun form(request: Request): Map<String, String> {
        if (request.contentType?.startsWith("multipart/form-data") == true) return parts(request)
        if (request.contentType?.startsWith("application/x-www-form-urlencoded") != true) return emptyMap()
        return decode(request.text())
    }

    /** The fields of a multipart body; a file field gives its file name, and its bytes are kept under that name. */
    private fun parts(request: Request): Map<String, String> {
        val boundary = request.contentType!!.substringAfter("boundary=")
        return String(request.body, Charsets.ISO_8859_1).split("--$boundary").filter { it.contains("name=\"") }.associate { part ->
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val file = part.substringAfter("filename=\"", "").substringBefore("\"")
            if (file.isNotEmpty()) images[file] = content
            part.substringAfter("name=\"").substringBefore("\"") to file.ifEmpty { String(content, Charsets.UTF_8) }
        }
    }

    /** The pairs of a query or a form body: "a=1&b=2". */
    private fun decode(pairs: String) = pairs.split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
    }

    private fun ok(data: Any?) = Reply(200, gson.toJson(mapOf("message" to "Success", "data" to data)).toByteArray())

    private fun answer(code: Int, message: String) = Reply(code, gson.toJson(mapOf("message" to message)).toByteArray())

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    companion object {
        const val NEW = 1
        const val ACCEPTED = 2
        const val STARTED = 3
        const val FINISHED = 4
        const val CANCELLED = 5
        const val REJECTED = 6
        val STATUS = mapOf(NEW to "Mencari Driver", ACCEPTED to "Menjemput", STARTED to "Mengantar",
            FINISHED to "Selesai", CANCELLED to "Dibatalkan", REJECTED to "Ditolak")
        private const val STEPS = 10
    }
}
