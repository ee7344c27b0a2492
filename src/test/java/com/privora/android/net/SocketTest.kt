/*
 * Exercises the project's tcpsocket and sslsocket against a server on a loopback port chosen by
 * the system, firing their event hooks by draining the main looper through idleUntil. Each test
 * instance owns one ServerSocket, and closeServer shuts it after the test. serveOnce accepts a
 * single connection on a daemon thread, can wrap it in server-side TLS using a self-signed
 * certificate generated lazily, reads up to a newline and writes a reply. The TLS tests either put
 * that certificate into the default SSLContext, restoring the previous one afterwards, or leave it
 * out so the handshake fails. Some tests close the server first to get a port where nothing
 * listens.
 */
package com.privora.android

import com.privora.android.example.exampleapp
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.openssl.jcajce.JcaPEMWriter
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.io.FileWriter
import java.math.BigInteger
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Date
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory

@RunWith(RobolectricTestRunner::class)
@Config(application = exampleapp::class)
class SocketTest {
    /**
     * Port 0 lets the system pick a free port. A backlog of 1 is enough because each test accepts
     * at most one connection.
     */
    private val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    /**
     * This accept timeout makes a serveOnce thread stop waiting after 20 seconds, ending with a
     * SocketTimeoutException, when no client connects.
     */
    init { server.soTimeout = 20000 }

    /**
     * Frees the port after every test. Tests that already closed the server reach this a second
     * time, and closing a closed ServerSocket does nothing.
     */
    @After
    fun closeServer() { server.close() }

    // A self-signed certificate for 127.0.0.1 and localhost, made at run time.
    private val keys by lazy { KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair() }
    /**
     * Built on first use and then kept for the test instance, so tls and the trust store in the
     * SSL test see the same certificate and key pair.
     */
    private val cert by lazy {
        val name = X500Name("CN=localhost")
        val now = System.currentTimeMillis()
        // The certificate is valid from one day (86400000 ms) before now to one day after. Issuer
        // and subject are the same name, with serial 1.
        val builder = JcaX509v3CertificateBuilder(name, BigInteger.ONE, Date(now - 86400000), Date(now + 86400000), name, keys.public)
            .addExtension(Extension.subjectAlternativeName, false, GeneralNames(arrayOf(GeneralName(GeneralName.iPAddress, "127.0.0.1"), GeneralName(GeneralName.dNSName, "localhost"))))
        JcaX509CertificateConverter().getCertificate(builder.build(JcaContentSignerBuilder("SHA256withRSA").build(keys.private)))
    }

    // Turns an accepted connection into the server side of TLS with the test certificate.
    private val tls: (Socket) -> Socket = { s ->
        val ks = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null); setKeyEntry("k", keys.private, "pw".toCharArray(), arrayOf(cert)) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, "pw".toCharArray()) }
        val context = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        (context.socketFactory.createSocket(s, "127.0.0.1", s.port, true) as SSLSocket).apply { useClientMode = false }
    }

    // The server reads one line, answers with reply(line), then closes the connection.
    private fun serveOnce(wrap: (Socket) -> Socket = { it }, reply: (ByteArray) -> ByteArray) = Thread {
        // accept blocks until a client connects or the 20-second timeout fires. The use block
        // closes the socket afterwards, and with TLS the underlying socket closes too, because
        // createSocket was given autoClose true.
        wrap(server.accept()).use { s ->
            s.soTimeout = 20000
            val buf = ByteArray(1024)
            var n = 0
            // Reads accumulate until the last byte received is a newline, since TCP may deliver
            // the line in several pieces. The n == 0 check keeps buf[n - 1] from indexing before
            // the first byte.
            while (n == 0 || buf[n - 1] != '\n'.code.toByte()) {
                val r = s.getInputStream().read(buf, n, buf.size - n)
                // End of stream before a newline ends the loop, and the reply is built from
                // whatever did arrive.
                if (r < 0) break
                n += r
            }
            // reply gets exactly the n bytes received, newline included, so echoing servers return
            // what the client wrote.
            s.getOutputStream().write(reply(buf.copyOf(n)))
            s.getOutputStream().flush()
            // Holds the connection open briefly after the reply, so the client reads it before the
            // close arrives.
            Thread.sleep(300)
        }
    }.apply { isDaemon = true; start() }

    @Test
    fun tcpSocketConnectsSendsAndReceives() {
        // Puts pong: before the received line, so a client that sent ping\n expects pong:ping\n.
        serveOnce { "pong:".toByteArray() + it }
        val sock = tcpsocket()
        sock.address = xojostring("127.0.0.1")
        sock.port = invoke(server.localPort)
        val received = StringBuilder()
        var connected = false
        var sent = false
        var error: runtimeexception? = null
        // The write happens inside the connected hook, so the line goes out only once the
        // connection exists.
        sock.hook_connected { it.write(xojostring("ping\n")) ; connected = true }
        sock.hook_sendcomplete { _, aborted -> sent = !aborted }
        sock.hook_dataavailable { received.append(it.readall().toString()) }
        sock.hook_error { _, e -> error = e }
        sock.connect()
        // Data can arrive over several dataavailable events, so received accumulates and the wait
        // compares the whole text.
        assertTrue(idleUntil { received.toString() == "pong:ping\n" })
        assertTrue(connected)
        assertEquals("127.0.0.1", sock.remoteaddress.toString())
        // The server closes after its reply: the socket reports the lost connection (102).
        assertTrue(idleUntil { error != null })
        assertEquals(102, error!!.errornumber.toInt())
        // sendcomplete reported the write as not aborted before the server closed.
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
        // These six characters take seven UTF-8 bytes, because é encodes as two, which is why the
        // handler waits for 7.
        sock.hook_connected { it.write(xojostring("h\u00e9llo\n")) }
        // The count of 7 given to read is satisfied only once all seven bytes are buffered, and
        // decoding them as UTF-8 yields the six characters.
        sock.hook_dataavailable { if (it.bytesavailable.toInt() >= 7) text = it.read(invoke(7), encodings.utf8).toString() }
        sock.connect()
        assertTrue(idleUntil { text != "" })
        assertEquals("h\u00e9llo\n", text)
    }

    @Test
    fun connectingToAClosedPortRaisesTheErrorEvent() {
        val port = server.localPort
        // Keeping the port number and closing the server leaves a loopback port where nothing
        // listens.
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
        // The failure reaches the error hook as a networkexception, and the connected hook never
        // fires.
        assertTrue(error is networkexception)
        assertFalse(connected)
        assertFalse(sock.isconnected)
    }

    @Test
    fun readAllAndLookaheadGiveTheBytesForDefineEncoding() {
        serveOnce { it }
        val sock = tcpsocket()
        sock.address = xojostring("127.0.0.1")
        sock.port = invoke(server.localPort)
        var ahead = ""
        var text = ""
        // Five characters, six UTF-8 bytes, matching the threshold in the handler.
        sock.hook_connected { it.write(xojostring("\u00e9fac\n")) }
        sock.hook_dataavailable {
            if (it.bytesavailable.toInt() >= 6) {
                // lookahead has to leave the bytes buffered, since readall on the next line is
                // expected to return the same text. defineencoding then reads each result as
                // UTF-8.
                ahead = it.lookahead().defineencoding(encodings.utf8).toString()
                text = it.readall().defineencoding(encodings.utf8).toString()
            }
        }
        sock.connect()
        assertTrue(idleUntil { text != "" })
        assertEquals("\u00e9fac\n", ahead)
        assertEquals("\u00e9fac\n", text)
    }

    // An sslsocket of the given type sends "ping\n" to port and returns what comes back; it
    // connects again while nothing listens there yet.
    private fun sslPing(port: Int, type: sslsocket.sslconnectiontypes): String {
        val sock = sslsocket()
        sock.sslenabled = true
        sock.sslconnectiontype = type
        sock.address = xojostring("127.0.0.1")
        sock.port = invoke(port)
        val received = StringBuilder()
        var failed = false
        sock.hook_connected { it.write(xojostring("ping\n")) }
        sock.hook_dataavailable { received.append(it.readall().toString()) }
        sock.hook_error { _, _ -> failed = true }
        sock.connect()
        // failed is cleared before reconnecting, so a later error starts a new try. An error after
        // data has arrived is not retried. The wait's result is not checked here, and a timeout
        // shows up in the caller's assertion on the returned text.
        idleUntil(20000) {
            if (failed && received.isEmpty()) { failed = false; Thread.sleep(100); sock.connect() }
            received.endsWith("\n")
        }
        // Disconnects whether or not a line arrived, so the socket does not stay open after the
        // call.
        sock.disconnect()
        return received.toString()
    }

    @Test
    fun sslSocketExchangesTextWithATlsServerAndWithItsOwnListen() {
        // The client uses the platform's default trust: the test certificate is installed there.
        val before = SSLContext.getDefault()
        // load(null, null) creates an empty in-memory store, which then holds only the test
        // certificate.
        val trust = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null); setCertificateEntry("test", cert) }
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trust) }
        // This default is process-wide, so the finally block puts back the saved one before
        // anUntrustedServerRaisesTheErrorEventNotConnected or other tests run.
        SSLContext.setDefault(SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) })
        try {
            // The first exchange is with the plain Java TLS server from serveOnce.
            serveOnce(tls) { "pong:".toByteArray() + it }
            assertEquals("pong:ping\n", sslPing(server.localPort, sslsocket.sslconnectiontypes.tlsv12))

            // The project's own socket listening with the certificate and its encrypted key in PEM.
            val pem = File.createTempFile("cert", ".pem").apply { deleteOnExit() }
            // The PEM file holds the certificate followed by the private key, encrypted with
            // AES-128-CBC under the password given to certificatepassword below.
            JcaPEMWriter(FileWriter(pem)).use {
                it.writeObject(cert)
                it.writeObject(keys.private, JcePEMEncryptorBuilder("AES-128-CBC").build("secret".toCharArray()))
            }
            val port = server.localPort
            // The listener reuses the freed port, so the server socket must be closed before
            // listen.
            server.close()
            val listener = sslsocket()
            listener.sslenabled = true
            listener.sslconnectiontype = sslsocket.sslconnectiontypes.sslv23
            listener.port = invoke(port)
            listener.certificatefile = folderitem(pem)
            listener.certificatepassword = xojostring("secret")
            // Replies with pong: plus what it read, matching serveOnce's reply, so the same
            // expected text works for both.
            listener.hook_dataavailable { it.write(xojostring("pong:" + it.readall().toString())) }
            listener.listen()
            // If the listener is not accepting yet, sslPing's retry loop reconnects.
            assertEquals("pong:ping\n", sslPing(port, sslsocket.sslconnectiontypes.sslv23))
            listener.disconnect()
        } finally {
            SSLContext.setDefault(before)
        }
    }

    @Test
    fun anUntrustedServerRaisesTheErrorEventNotConnected() {
        // The default SSLContext is left untouched here, so the self-signed certificate is not
        // trusted and the handshake must fail.
        serveOnce(tls) { it }
        val sock = sslsocket()
        sock.sslenabled = true
        sock.sslconnectiontype = sslsocket.sslconnectiontypes.tlsv12
        sock.address = xojostring("127.0.0.1")
        sock.port = invoke(server.localPort)
        var error: runtimeexception? = null
        var connected = false
        sock.hook_connected { connected = true }
        sock.hook_error { _, e -> error = e }
        sock.connect()
        assertTrue(idleUntil(20000) { error != null })
        assertTrue(error is networkexception)
        assertFalse(connected)
        assertFalse(sock.isconnected)
    }
}
