// Stand-in for Open-Meteo (/v1/forecast) and Golemio (/v2/pid/departureboards), used by the tests
// and the README's start command; it is not the real service. Answers are computed from the
// request, the clock and the data files places.txt and timetable.txt beside this file.
package one.basta.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.JsonElement

/** Starts the stand-in on [port] (0 = a free port) and returns it; stop with server.stop(0). */
fun startStubServer(port: Int = 0, dataDir: File = File("stubs")): HttpServer {
    val forecast = ForecastStub(readRows(File(dataDir, "places.txt")))
    val boards = DepartureStub(readRows(File(dataDir, "timetable.txt")))
    // Serves plain HTTP on the loopback address only, whereas the real Open-Meteo and Golemio
    // services are reached over HTTPS.
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/v1/forecast") { it.answer { forecast.answer(query(it)) } }
    server.createContext("/v2/pid/departureboards") { ex ->
        ex.answer { boards.answer(query(ex), ex.requestHeaders.getFirst("X-Access-Token")) }
    }
    server.start()
    return server
}

/** Standalone: port from args[0] (default 8090), data folder from args[1] (default "stubs"). */
fun main(args: Array<String>) {
    val server = startStubServer(args.getOrNull(0)?.toInt() ?: 8090, File(args.getOrNull(1) ?: "stubs"))
    println("http://127.0.0.1:${server.address.port}")
    Thread.currentThread().join()
}

/** The rows of a "|"-separated data file, fields trimmed; blank and "#" lines skipped. */
internal fun readRows(file: File): List<List<String>> = file.readLines()
    .filter { it.isNotBlank() && !it.trimStart().startsWith("#") }
    .map { line -> line.split("|").map { it.trim() } }

/** Query parameters by name, repeated ones kept in order. */
private fun query(ex: HttpExchange): Map<String, List<String>> = (ex.requestURI.rawQuery ?: "")
    .split("&").filter { it.isNotEmpty() }
    .map { it.substringBefore("=").decoded() to it.substringAfter("=", "").decoded() }
    .groupBy({ it.first }, { it.second })

private fun String.decoded(): String = URLDecoder.decode(this, "UTF-8")

private fun HttpExchange.answer(handle: () -> Pair<Int, JsonElement>) {
    val (code, body) = handle()
    val bytes = body.toString().toByteArray()
    responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    sendResponseHeaders(code, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}
