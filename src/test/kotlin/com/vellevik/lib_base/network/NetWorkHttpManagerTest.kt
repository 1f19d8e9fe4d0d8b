/*
 * Calls AppMatchLinkRequest against three servers and checks the response each yields. The first
 * is BackendRule's backend, answering a known and an unknown link. The second is a local
 * HttpServer whose dataObj is a string instead of an object, and the third is a stopped backend.
 * runBlocking lets each test call the request helper directly and assert on what it returns.
 */
package com.vellevik.lib_base.network

import app.content.request.AppMatchLinkRequest
import com.norvovia.BackendRule
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/**
 * The app's request helpers through the real client (NetWorkHttpManager, pointed by the
 * backend.url setting at the stand-in backend of stubs/ on a free local port).
 */
@RunWith(RobolectricTestRunner::class)
class NetWorkHttpManagerTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun requestReturnsParsedBeanAndARefusalKeepsItsMessage() = runBlocking {
        // '#1001#' is a link the backend accepts and '#9999#' one it refuses; the refusal's
        // message comes back unchanged in msg.
        val response = AppMatchLinkRequest(hashMapOf("link" to "#1001#"))
        assertTrue(response.isSuccess)
        assertEquals("1001", response.dataBean?.zbId)
        assertEquals("0", response.dataBean?.linkAttr?.isDifferentZb)

        val refused = AppMatchLinkRequest(hashMapOf("link" to "#9999#"))
        assertFalse(refused.isSuccess)
        assertEquals("口令无效", refused.msg)
    }

    @Test
    fun replyOfTheWrongShapeGivesTheParseCode() = runBlocking {
        // Port 0 lets the OS pick a free port; the port the server got is then written into the
        // backend URL property so the client sends its request here.
        val garbled = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        garbled.createContext("/") { exchange ->
            val body = "{\"isok\":true,\"dataObj\":\"not a link\"}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        garbled.start()
        try {
            System.setProperty(NetWorkHttpManager.BACKEND_URL_PROPERTY, "http://127.0.0.1:${garbled.address.port}")
            val response = AppMatchLinkRequest(hashMapOf("link" to "#1001#"))
            assertFalse(response.isSuccess)
            assertEquals(RequestResponseCode.ERROR_PARSE, response.code)
        } finally {
            // Stopping in finally closes the server at once even when an assertion fails.
            garbled.stop(0)
        }
    }

    @Test
    fun droppedConnectionGivesTheConnectCode() = runBlocking {
        // With the backend stopped nothing listens, so the request cannot connect and gives the
        // connect code and message.
        backend.stub.stop()
        val response = AppMatchLinkRequest(hashMapOf("link" to "#1001#"))
        assertFalse(response.isSuccess)
        assertEquals(RequestResponseCode.ERROR_CONNECT, response.code)
        assertEquals(RequestResponseCode.ERROR_CONNECT_MSG, response.msg)
    }
}
