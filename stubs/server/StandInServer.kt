// Stands in for the app's backend server (the game operator's API server), which can't be had here:
// a plain in-memory replacement on the JDK's HTTP server, bound to 127.0.0.1. Every call is a POST routed
// on the last path segment (JSON body, or multipart/form-data for the payment slip upload) and is answered
// with HTTP 200 and a JSON object; GET serves the URLs it hands out (slips, slider images, charts).
// Its own admin calls: standin-declare-result and standin-set-user (see StandInApi).
package standin

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object StandInServer {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    /** Starts the server with fresh state on [port] (0 = a free port) and returns the bound port; if running, returns its port. */
    @Synchronized
    fun start(port: Int): Int {
        server?.let { return it.address.port }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val bound = s.address.port
        val api = StandInApi("http://127.0.0.1:$bound")
        val p = Executors.newCachedThreadPool { r -> Thread(r, "standin-http").apply { isDaemon = true } }
        s.createContext("/") { ex ->
            try {
                handle(api, ex)
            } catch (e: Exception) {
                runCatching { send(ex, 500, "text/plain", "Stand-in error: ${e.message}".toByteArray()) }
            } finally {
                ex.close()
            }
        }
        s.executor = p
        s.start()
        server = s
        pool = p
        return bound
    }

    /** Stops the server; its state is dropped. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = start(System.getProperty("standin.port", "8089").toInt())
        println("Stand-in server listening on http://127.0.0.1:$port/")
        Thread.currentThread().join()
    }

    private fun handle(api: StandInApi, ex: HttpExchange) {
        val path = ex.requestURI.path
        val body = ex.requestBody.readBytes()
        if (ex.requestMethod == "GET") {
            val r = api.resource(path)
            if (r == null) send(ex, 404, "text/plain", "Not found".toByteArray()) else send(ex, 200, r.first, r.second)
            return
        }
        if (ex.requestMethod != "POST") return send(ex, 405, "text/plain", "Use POST".toByteArray())
        val name = path.trimEnd('/').substringAfterLast('/')
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val out = if (type.startsWith("multipart/", true)) api.upload(name, multipart(body, type)) else api.call(name, body.toString(Charsets.UTF_8))
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).toByteArray())
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** Enough of multipart/form-data: each part's name, filename, Content-Type and bytes. */
    private fun multipart(body: ByteArray, type: String): List<Part> {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: return emptyList()
        val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = mutableListOf<Part>()
        var pos = indexOf(body, delim, 0)
        while (pos >= 0) {
            var start = pos + delim.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            if (start + 1 < body.size && body[start] == '\r'.code.toByte()) start += 2
            val next = indexOf(body, delim, start)
            if (next < 0) break
            val end = if (next >= 2 && body[next - 2] == '\r'.code.toByte()) next - 2 else next
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            if (headEnd in 0 until end) {
                val headers = String(body, start, headEnd - start, Charsets.ISO_8859_1).split("\r\n")
                fun header(n: String) = headers.find { it.startsWith("$n:", true) }?.substringAfter(':')?.trim()
                val disposition = header("Content-Disposition") ?: ""
                val partName = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
                val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                parts.add(Part(partName, filename, header("Content-Type"), body.copyOfRange(headEnd + 4, end)))
            }
            pos = next
        }
        return parts
    }

    private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
        outer@ for (i in from..a.size - b.size) {
            for (j in b.indices) if (a[i + j] != b[j]) continue@outer
            return i
        }
        return -1
    }
}
