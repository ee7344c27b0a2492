package com.privora.android

import com.privora.android.example.exampleapp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(application = exampleapp::class)
class SocketTest {
    private val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    init { server.soTimeout = 5000 }

    @After
    fun closeServer() { server.close() }

    // The server reads one line, answers with reply(line), then closes the connection.
    private fun serveOnce(reply: (ByteArray) -> ByteArray) = Thread {
        server.accept().use { s ->
            s.soTimeout = 5000
            val buf = ByteArray(1024)
            var n = 0
            while (n == 0 || buf[n - 1] != '\n'.code.toByte()) {
                val r = s.getInputStream().read(buf, n, buf.size - n)
                if (r < 0) break
                n += r
            }
            s.getOutputStream().write(reply(buf.copyOf(n)))
            s.getOutputStream().flush()
            Thread.sleep(300)
        }
    }.apply { isDaemon = true; start() }

    @Test
    fun tcpSocketConnectsSendsAndReceives() {
        serveOnce { "pong:".toByteArray() + it }
        val sock = tcpsocket()
        sock.address = xojostring("127.0.0.1")
        sock.port = invoke(server.localPort)
        val received = StringBuilder()
        var connected = false
        var sent = false
        var error: runtimeexception? = null
        sock.hook_connected { it.write(xojostring("ping\n")) ; connected = true }
        sock.hook_sendcomplete { _, aborted -> sent = !aborted }
        sock.hook_dataavailable { received.append(it.readall().toString()) }
        sock.hook_error { _, e -> error = e }
        sock.connect()
        assertTrue(idleUntil { received.toString() == "pong:ping\n" })
        assertTrue(connected)
        assertEquals("127.0.0.1", sock.remoteaddress.toString())
        // The server closes after its reply: the socket reports the lost connection (102).
        assertTrue(idleUntil { error != null })
        assertEquals(102, error!!.errornumber.toInt())
        assertTrue(sent)
        assertFalse(sock.isconnected)
    }

    @Test
    fun readDecodesTheBytesWithTheGivenEncoding() {
        serveOnce { it }
        val sock = tcpsocket()
        sock.address = xojostring("127.0.0.1")
        sock.port = invoke(server.localPort)
        var text = ""
        sock.hook_connected { it.write(xojostring("h\u00e9llo\n")) }
        sock.hook_dataavailable { if (it.bytesavailable.toInt() >= 7) text = it.read(invoke(7), encodings.utf8).toString() }
        sock.connect()
        assertTrue(idleUntil { text != "" })
        assertEquals("h\u00e9llo\n", text)
    }

    @Test
    fun connectingToAClosedPortRaisesTheErrorEvent() {
        val port = server.localPort
        server.close()
        val sock = tcpsocket()
        sock.address = xojostring("127.0.0.1")
        sock.port = invoke(port)
        var error: runtimeexception? = null
        var connected = false
        sock.hook_connected { connected = true }
        sock.hook_error { _, e -> error = e }
        sock.connect()
        assertTrue(idleUntil { error != null })
        assertTrue(error is networkexception)
        assertFalse(connected)
        assertFalse(sock.isconnected)
    }
}
