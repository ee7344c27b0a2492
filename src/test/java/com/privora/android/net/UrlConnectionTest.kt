/*
 * Tests urlconnection against a JDK HttpServer on a loopback port chosen by the system, created
 * and started for each test instance and stopped after each test. Four contexts answer through
 * reply: an echo, a binary blob, a 404 page and a page behind basic authentication. Each test sets
 * hooks on a connection, calls send and then drains the main looper with idleUntil until the
 * content, file or error hook has fired. The last test also stops the server, so a request to its
 * port is refused.
 */
package com.privora.android

import com.privora.android.example.exampleapp
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = exampleapp::class)
class UrlConnectionTest {
    /**
     * Port 0 lets the system pick a free port, and base reads it back from server.address. A
     * backlog of 0 leaves the system default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val base = "http://127.0.0.1:${server.address.port}"
    /**
     * The bytes are it % 251, so values 0 to 250 repeat, and those from 128 up become negative
     * bytes. The body is therefore not plain ASCII, and the byte-exact comparisons check every
     * byte.
     */
    private val blob = ByteArray(25000) { (it % 251).toByte() }

    init {
        // Echoes the method, the X-Req request header and the request body, in UTF-8 text.
        server.createContext("/echo") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            // This header is what responseheader of X-Reply reads back in the first test.
            ex.responseHeaders.add("X-Reply", "yes")
            // é goes out as two UTF-8 bytes, and the charset in Content-Type gives the client the
            // decoding.
            reply(ex, 200, "text/plain; charset=utf-8",
                "${ex.requestMethod} ${ex.requestHeaders.getFirst("X-Req")} h\u00e9 $body".toByteArray(Charsets.UTF_8))
        }
        server.createContext("/blob") { ex -> reply(ex, 200, "application/octet-stream", blob) }
        // An error status that still has a body, which the status test expects to be passed on.
        server.createContext("/missing") { ex -> reply(ex, 404, "text/plain; charset=utf-8", "nope".toByteArray()) }
        // Basic authentication of user "u" with password "p".
        server.createContext("/auth") { ex ->
            if (ex.requestHeaders.getFirst("Authorization") == "Basic dTpw") reply(ex, 200, "text/plain; charset=utf-8", "welcome".toByteArray())
            else reply(ex, 401, "text/plain; charset=utf-8", "who".toByteArray())
        }
        // Handlers run on the server's own thread, separate from both the test and the main
        // looper.
        server.start()
    }

    private fun reply(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        // Passing the exact length sets Content-Length, from which the progress test expects
        // totalBytes. The headers must be sent before the body, and closing the body stream ends
        // the exchange.
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    @After
    fun stop() { server.stop(0) }

    @Test
    fun urlConnectionSendsReceivesAndDownloads() {
        val c = urlconnection()
        var headersStatus = 0
        var content = ""
        var status = 0
        c.hook_headersreceived { _, _, code -> headersStatus = code.toInt() }
        c.hook_contentreceived { conn, url, code, text ->
            assertSame(c, conn)
            assertEquals("$base/echo", url.toString())
            status = code.toInt(); content = text.toString()
        }
        c.requestheader(xojostring("X-Req"), xojostring("abc"))
        c.setrequestcontent(xojostring("name=\u00e9"), xojostring("text/plain"))
        // The method is passed in lower case, yet the expected content shows the server saw POST.
        c.send(xojostring("post"), xojostring("$base/echo"))
        assertTrue(idleUntil { content != "" })
        assertEquals(200, status)
        assertEquals(200, headersStatus)
        assertEquals("POST abc h\u00e9 name=\u00e9", content)
        assertEquals("yes", c.responseheader(xojostring("X-Reply")).toString())
        assertEquals(200, c.httpstatuscode.toInt())

        val file = specialfolder.temporary!!.child(xojostring("blob.bin"))!!
        var received: folderitem? = null
        c.hook_filereceived { _, _, code, f -> status = code.toInt(); received = f }
        // When a file is given, the body is saved there and the filereceived hook fires with that
        // folderitem.
        c.send(xojostring("GET"), xojostring("$base/blob"), file)
        assertTrue(idleUntil { received != null })
        assertSame(file, received)
        // The saved file must match the served bytes exactly.
        assertArrayEquals(blob, file.File().readBytes())
    }

    // A missing page and a refused login hand on their status and body; with a user name set the
    // login is asked again with it; a refused connection raises the Error event.
    @Test
    fun statusCodesLoginAndRefusedConnectionsReachTheProgram() {
        val c = urlconnection()
        var status = 0
        var content = ""
        c.hook_contentreceived { _, _, code, text -> status = code.toInt(); content = text.toString() }
        // Each row holds a path, a user name, the expected status and the expected body. The rows
        // are List<Any>, hence the cast on user.
        for ((path, user, code, body) in listOf(listOf("missing", "", 404, "nope"), listOf("auth", "", 401, "who"), listOf("auth", "u", 200, "welcome"))) {
            // Cleared each pass, so idleUntil waits for this request's content rather than the
            // previous one.
            content = ""
            c.username = xojostring(user as String)
            c.password = xojostring("p")
            c.send(xojostring("GET"), xojostring("$base/$path"))
            assertTrue(idleUntil { content != "" })
            assertEquals(code, status)
            assertEquals(body, content)
        }

        val port = server.address.port
        // With the server stopped, a connection to its port is refused.
        server.stop(0)
        var error: runtimeexception? = null
        c.hook_error { _, e -> error = e }
        c.send(xojostring("GET"), xojostring("http://127.0.0.1:$port/echo"), invoke(5))
        assertTrue(idleUntil { error != null })
        assertTrue(error is networkexception)
    }

    // A request header reads back as it was set, before any request; ReceivingProgressed hands on
    // only the bytes that arrived, which add up to the body.
    @Test
    fun requestHeadersReadBackAndProgressCarriesOnlyNewBytes() {
        val c = urlconnection()
        c.requestheader(xojostring("X-Req"), xojostring("abc"))
        // The header reads back before any request has been sent.
        assertEquals("abc", c.requestheader(xojostring("X-Req")).toString())
        val got = ByteArrayOutputStream()
        var lastReceived = 0L
        var total = 0L
        var content: xojostring? = null
        c.hook_receivingprogressed { _, received, totalBytes, data ->
            got.write(data.toString().toByteArray(Charsets.ISO_8859_1))
            lastReceived = received.toLong(); total = totalBytes.toLong()
        }
        c.hook_contentreceived { _, _, _, text -> content = text }
        c.send(xojostring("GET"), xojostring("$base/blob"))
        assertTrue(idleUntil { content != null })
        // The last progress report covers the whole body, and total equals the Content-Length of
        // 25000.
        assertEquals(blob.size.toLong(), lastReceived)
        assertEquals(blob.size.toLong(), total)
        assertArrayEquals(blob, got.toByteArray())
        // The content text holds the same bytes, recovered the same way.
        assertArrayEquals(blob, content.toString().toByteArray(Charsets.ISO_8859_1))
    }
}
