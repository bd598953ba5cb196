/*
 * Starts a MockWebServer when the object is first used. Its dispatcher strips the query and the
 * /api/v1/ prefix, records each call, and answers from answers or with the default for that path.
 * Tests set answers before a call, read hits afterwards, and call reset between tests.
 */
package com.valvinor.music

import java.net.InetAddress
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * The API on loopback for tests, at the api.url that the build sets: each path under /api/v1/
 * answers the response put in [answers], else its default in the app's envelope.
 */
object TestServer {
    /**
     * Keyed by the stripped path. The maps are concurrent because the server dispatches on its own
     * threads while tests write.
     */
    val answers = ConcurrentHashMap<String, MockResponse>()
    /**
     * Each call is stored as "METHOD path body".
     */
    val hits = CopyOnWriteArrayList<String>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    init {
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val path = request.path!!.substringBefore('?').removePrefix("/api/v1/")
                    // readUtf8 consumes the body buffer, so the request kept below has its body
                    // already read.
                    hits += "${request.method} $path ${request.body.readUtf8()}"
                    requests += request
                    return answers[path] ?: ok(
                        when (path) {
                            "visitor/login" -> """{"token":"t1"}"""
                            "visitor/check_token" -> """{"available":true}"""
                            "tasks" -> "[]"
                            "global/config" -> """{"timestamp":${System.currentTimeMillis()},"version_config":{}}"""
                            else -> "{}"
                        }
                    )
                }
            }
            // Binds to the port from the api.url system property, so the app's requests reach this
            // server.
            start(InetAddress.getByName("127.0.0.1"), URI(System.getProperty("api.url")).port)
        }
    }

    /**
     * Wraps data in the app's envelope with code 200. data is inserted as raw JSON, so a string
     * value must carry its own quotes.
     */
    fun ok(data: String): MockResponse = MockResponse().setBody("""{"code":200,"msg":"ok","data":$data}""")

    fun reset() {
        answers.clear()
        hits.clear()
        requests.clear()
    }

    /**
     * Matches on the path field, which is the second word of each hit.
     */
    fun hits(path: String) = hits.filter { it.split(' ')[1] == path }
}
