/*
 * A TCP client or single-client server socket that can run over TLS when the object is an
 * sslsocket with sslenabled set, doing all network work on background threads. connect() or
 * listen() starts a connector thread that builds the socket, opens its streams, sets isconnected
 * and starts one listener thread. The listener appends received bytes to a string buffer guarded
 * by a one-permit semaphore and posts dataavailable to the main looper, and read, readall and
 * purge drain that buffer under the same semaphore. write queues each message on a single-thread
 * executor so messages go out in call order. Every event reaches the caller only through a hook_
 * callback posted with a Handler on the main thread, and the buffer lock exists only after a
 * connector thread has succeeded.
 */
package com.privora.android

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Handler
import android.text.format.Formatter

import java.io.BufferedReader
import java.io.EOFException
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.ConnectException
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.Certificate
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import javax.net.ssl.HandshakeCompletedEvent
import javax.net.ssl.HandshakeCompletedListener
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.openssl.PEMEncryptedKeyPair
import org.bouncycastle.openssl.PEMKeyPair
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo

open class tcpsocket : socketcore, readable, writeable {

    /**
     * Overrides the base hook with no work; the no-argument constructor calls it after the init
     * block has run.
     */
    override fun constructor() {}

    /**
     * Ignores its Char argument and, unlike the no-argument form, does not call constructor(); the
     * init block still runs first.
     */
    constructor(constructors: Char) {}

    constructor() {
        this.constructor()
    }

    // Use the device's Wi-Fi address as the initial local address.
    init {
        val context: Context = com.privora.android.mobileapplication.appContext()
        val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ip = Formatter.formatIpAddress(wm.connectionInfo.ipAddress)
        localaddress = xojostring(ip)
    }

    //properties
    @XojoIntrospection(OrigName = "BytesAvailable", OrigType = "Integer", CanWrite = false) open val bytesavailable: xojonumber
        get() {
            // The listener stores each received byte as one ISO-8859-1 character, so the string
            // length equals the byte count, e.g. one 1500-byte read gives 1500.
            return xojonumber(_IncomingDataBuffer.length, _integertype)
        }

    /**
     * Set to 0 at construction; write and the sender thread never change it.
     */
    @XojoIntrospection(OrigName = "BytesLeftToSend", OrigType = "Integer", CanWrite = false) open val byteslefttosend: xojonumber = com.privora.android.invoke(0)

    /**
     * Reports the listener's flag, which is set after a read shorter than its 8000-byte chunk and
     * cleared by the next successful read, so it means "caught up", not "closed".
     */
    @XojoIntrospection(OrigName = "EndOfFile", OrigType = "Boolean") override fun endoffile(): Boolean {
        return _EndOfFile
    }
    /**
     * Same flag as endoffile.
     */
    @XojoIntrospection(OrigName = "EOF", OrigType = "Boolean") override fun eof(): Boolean {
        return _EndOfFile
    }

    //methods

    @XojoIntrospection(OrigName = "Close") @Throws(IOException::class) override fun close() {
        // Closes only the connected socket; isconnected and any server socket stay as they are,
        // and the listener's blocked read then fails and takes its IOException path.
        if (_Socket != null) {
            _Socket!!.close()
        }
    }

    @XojoIntrospection(OrigName = "Connect") @Synchronized override fun connect() {
        // Each call starts a new connector thread and replaces the stored reference, with no check
        // for an existing connection.
        _ConnectorThread = Thread(_ThreadOutConnector())
        _ConnectorThread!!.start()
    }

    @XojoIntrospection(OrigName = "Disconnect") @Synchronized @Throws(IOException::class) open fun disconnect() {

        // Cleared first so that a concurrent poll cannot start a listener on the socket being
        // closed.
        isconnected = false

        if (_Socket != null) {
            _Socket!!.close()
        }

        if (_ServerSocket != null) {
            // Closing the server socket also ends an accept still waiting in listen's thread,
            // which then reports an error through its IOException handler.
            _ServerSocket!!.close()
        }
    }
    @XojoIntrospection(OrigName = "Flush") @Synchronized override fun flush() {
        // Runs on its own thread rather than on the send executor, so it can run before queued
        // writes have gone out.
        val thread_flusher = Thread(_ThreadFlusher())
        thread_flusher.start()
    }
    open fun _Listen() {
        // Starts at most one listener; the listener nulls _ListenerThread when it ends, which lets
        // a later connection start a new one.
        if (isconnected == false) { return }

        if (_ListenerThread == null) {
            _ListenerThread = Thread(_ThreadListener())
            _ListenerThread!!.start()
        }
    }

    @XojoIntrospection(OrigName = "Listen")
    open fun listen() {
        // The in-connector thread blocks in accept until one client arrives and then serves only
        // that client.
        _ConnectorThread = Thread(_ThreadInConnector())
        _ConnectorThread!!.start()
    }

    @XojoIntrospection(OrigName = "Lookahead", OrigType = "String") @Synchronized open fun lookahead(): xojostring {
        // Returns the whole buffer without removing it; converting back through ISO-8859-1
        // restores the exact received bytes.
        return xojostring(_IncomingDataBuffer.toByteArray(Charsets.ISO_8859_1), encodings.none)
    }

    @XojoIntrospection(OrigName = "ReadError", OrigType = "Boolean") override fun readerror(): Boolean {
        // Always false; read failures surface through the error event instead.
        return false
    }

    @XojoIntrospection(OrigName = "Poll") @Synchronized override fun poll() {
        // Only ensures the listener is running; does nothing while not connected.
        _Listen()
    }

    @XojoIntrospection(OrigName = "Purge") @Synchronized override fun purge() {
        // Needs the semaphore that a connector thread creates, so it can only be used after a
        // connection has been made.
        _BufferLock!!.acquire()
        _IncomingDataBuffer = ""
        _BufferLock!!.release()
    }

    @XojoIntrospection(OrigName = "Read", OrigType = "String") @Synchronized override fun read(count: xojonumber, enc: textencoding?): xojostring {
        _BufferLock!!.acquire()
        // With buffer "abcdef" and count 4, Retval is "abcd" and the buffer keeps the last 2
        // characters, "ef"; with count 10 the whole buffer is returned and coerceAtLeast(0) leaves
        // it empty.
        val Retval = _IncomingDataBuffer.take(count.toInt())

        // Purge what we just returned
        _IncomingDataBuffer = _IncomingDataBuffer.takeLast((_IncomingDataBuffer.length - count.toInt()).coerceAtLeast(0))
        _BufferLock!!.release()

        // The characters become the original bytes again, then are tagged with enc, or
        // encodings.none when enc is null.
        return xojostring(Retval.toByteArray(Charsets.ISO_8859_1), enc ?: encodings.none)
    }

    @XojoIntrospection(OrigName = "ReadAll", OrigType = "String") @Synchronized open fun readall(): xojostring {
        _BufferLock!!.acquire()
        // Swaps the whole buffer out under the lock, so bytes the listener appends afterwards stay
        // for the next read.
        val Retval = _IncomingDataBuffer

        // Purge what we just returned
        _IncomingDataBuffer = ""
        _BufferLock!!.release()

        return xojostring(Retval.toByteArray(Charsets.ISO_8859_1), encodings.none)
    }

    @XojoIntrospection(OrigName = "Write") @Synchronized override fun write(data: xojostring) {
        // Each message gets its own sender; the executor has at most one thread and a FIFO queue,
        // so sends never overlap and run in call order.
        val sender = _ThreadSender()
        sender.setMessage(data)
        _SendExecutor.execute(sender)
    }

    override fun writeerror(): Boolean {
        return false
    }



    //events
    private var connectedMethod: ((tcpsocket) -> Unit)? = null
    /**
     * Each hook keeps one callback and replaces the previous one; dispatch skips a hook that was
     * never set.
     */
    fun hook_connected(connected: (tcpsocket) -> Unit) {
        connectedMethod = connected
    }
    private var dataAvailableMethod: ((tcpsocket) -> Unit)? = null
    fun hook_dataavailable(dataAvailable: (tcpsocket) -> Unit) {
        dataAvailableMethod = dataAvailable
    }
    private var errorMethod: ((tcpsocket, runtimeexception) -> Unit)? = null
    fun hook_error(error: (tcpsocket, runtimeexception) -> Unit) {
        errorMethod = error
    }

    // An inner handler to dispatch the events to the main thread.
    fun callErrorMethodOnMainThread(exc: runtimeexception) {
        // Safe to call from any thread; the callback is read when the post runs on the main
        // thread, so a hook set after posting is still used.
        val handler = Handler(com.privora.android.mobileapplication.appContext().mainLooper)
        handler.post(
                {
                    // Dispatch the event from main thread.
                    val method = errorMethod
                    if (method != null) {
                        method(this, exc)
                    }
                })
    }

    private var sendCompleteMethod: ((tcpsocket, Boolean) -> Unit)? = null
    fun hook_sendcomplete(sendComplete: (tcpsocket, Boolean) -> Unit) {
        sendCompleteMethod = sendComplete
    }
    private var sendProgressMethod: ((tcpsocket, xojonumber, xojonumber) -> Unit)? = null
    fun hook_sendprogress(sendProgress: (tcpsocket, xojonumber, xojonumber) -> Unit) {
        sendProgressMethod = sendProgress
    }

    //instance variables
    private var _IncomingDataBuffer: String = ""
    /**
     * Besides the thread reference, the sender uses this as a flag: once the listener has nulled
     * it, completed writes raise no sendcomplete event.
     */
    private var _ConnectorThread: Thread? = null
    private var _ListenerThread: Thread? = null
    /**
     * Both streams come from _Socket and are set together by a connector thread before isconnected
     * becomes true.
     */
    private var _Input: InputStream? = null
    private var _Output: OutputStream? = null
    // One sender thread keeps the writes in order; it ends after a second without work.
    private val _SendExecutor = ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, LinkedBlockingQueue())


    //Internal instance variables
    private var mSocketBufferIn: BufferedReader? = null
    /**
     * Set by whichever connector thread ran last; close and disconnect act on it.
     */
    private var _Socket: Socket? = null
    /**
     * Stored before bind and accept so that disconnect can close it while a listen is still
     * waiting.
     */
    private var _ServerSocket: ServerSocket? = null
    private var _EndOfFile: Boolean = false
    /**
     * Created anew for each connection as a one-permit mutex between the listener thread and the
     * read methods.
     */
    private var _BufferLock: Semaphore? = null
    /**
     * Host that connect dials; listen ignores it and binds the wildcard address.
     */
    var address: xojostring = com.privora.android.invoke("")
    /**
     * Filled in with the peer's address once a connection is made.
     */
    @XojoIntrospection(OrigName = "RemoteAddress", OrigType = "String", CanWrite = false) open var remoteaddress: xojostring = com.privora.android.invoke("")

    /**
     * Client side: dials address and port, optionally over TLS, then starts listening and posts
     * connected.
     */
    inner class _ThreadOutConnector : Runnable {
        override fun run() {
            try {
                // TLS is used only when this object is an sslsocket and sslenabled is exactly
                // true; otherwise a plain socket is used.
                if (this@tcpsocket is sslsocket && this@tcpsocket.sslenabled == true) {

                    // The default factory checks the server against the platform trust store;
                    // createSocket opens the TCP connection at once.
                    val sslSocketFactory = SSLSocketFactory.getDefault() as SSLSocketFactory
                    val okSocket: SSLSocket
                    okSocket = sslSocketFactory.createSocket(this@tcpsocket.address.toString(), this@tcpsocket.port.toInt()) as SSLSocket

                    // Restricts the socket to the one chosen protocol version, except sslv23,
                    // which keeps the default set.
                    when (this@tcpsocket.sslconnectiontype) {
                        sslsocket.sslconnectiontypes.sslv23 -> {} // the platform's set: the highest TLS both sides have
                        sslsocket.sslconnectiontypes.tlsv1 -> okSocket.setEnabledProtocols(arrayOf("TLSv1"))
                        sslsocket.sslconnectiontypes.tlsv11 -> okSocket.setEnabledProtocols(arrayOf("TLSv1.1"))
                        sslsocket.sslconnectiontypes.tlsv12 -> okSocket.setEnabledProtocols(arrayOf("TLSv1.2"))
                        sslsocket.sslconnectiontypes.tlsv13 -> okSocket.setEnabledProtocols(arrayOf("TLSv1.3"))
                        else -> throw unsupportedoperationexception()
                    }

                    // Verify that the server certificate matches the host we connected to.
                    val sslParameters = okSocket.sslParameters
                    sslParameters.endpointIdentificationAlgorithm = "HTTPS"
                    // getSSLParameters returns a copy, so the changed parameters must be assigned
                    // back to take effect.
                    okSocket.sslParameters = sslParameters

                    this@tcpsocket.sslconnecting = true
                    try {
                        // Forces the handshake now so that a certificate or protocol failure is
                        // caught here rather than on the listener's first read.
                        okSocket.startHandshake()
                    } catch (e: IOException) {
                        // The socket is closed before rethrowing so a failed handshake does not
                        // leave it open; the rethrow lands in the SSLException or IOException
                        // handler below.
                        okSocket.close()
                        throw e
                    }
                    this@tcpsocket.sslconnected = true


                    this@tcpsocket._Socket = okSocket

                } else {
                    this@tcpsocket._Socket = Socket(this@tcpsocket.address.toString(), this@tcpsocket.port.toInt())
                }

                // The buffer and its lock are reset before the listener starts, so no bytes from
                // an earlier connection remain.
                this@tcpsocket._IncomingDataBuffer = ""
                this@tcpsocket._BufferLock = Semaphore(1)

                this@tcpsocket._Input = this@tcpsocket._Socket!!.getInputStream()
                this@tcpsocket._Output = this@tcpsocket._Socket!!.getOutputStream()

                // Must come before _Listen, which returns without starting a listener while
                // isconnected is false.
                this@tcpsocket.isconnected = true
                this@tcpsocket._Listen()


                val local_address = this@tcpsocket._Socket!!.getLocalAddress().getHostAddress()
                val remote_address = this@tcpsocket._Socket!!.getInetAddress().getHostAddress()

                this@tcpsocket.localaddress = xojostring(local_address)
                this@tcpsocket.remoteaddress = xojostring(remote_address)

                // Notify our client that we connected.
                val handler = Handler(com.privora.android.mobileapplication.appContext().mainLooper)

                // The listener is already running, so a dataavailable post can reach the main
                // thread before this connected post.
                handler.post{
                    val method = this@tcpsocket.connectedMethod
                    if (method != null) {
                        method(this@tcpsocket)
                    }
                }


            } catch (e: ConnectException) {
                // ConnectException and SSLException are IOException subclasses and get the same
                // handling: clear isconnected and send the message to the error hook on the main
                // thread.
                this@tcpsocket.isconnected = false
                val exc = networkexception(e.message)
                this@tcpsocket.callErrorMethodOnMainThread(exc)
            }
            catch (e: SSLException) {
                this@tcpsocket.isconnected = false
                val exc = networkexception(e.message)
                this@tcpsocket.callErrorMethodOnMainThread(exc)
            }
            catch (e: IOException) {
                this@tcpsocket.isconnected = false
                val exc = networkexception(e.message)
                this@tcpsocket.callErrorMethodOnMainThread(exc)
            }
            catch (e: RuntimeException) {
                this@tcpsocket.isconnected = false
                val exc = networkexception(e.message)
                this@tcpsocket.callErrorMethodOnMainThread(exc)
            }
        }
    }

    /**
     * Server side: binds port, waits for a single client, optionally as a TLS server, then
     * proceeds like the client connector.
     */
    inner class _ThreadInConnector : Runnable {

        fun initializeStandardSocket() {
            // An address built from a port alone is the wildcard address; port 0 lets the system
            // pick a free port.
            val serverAddress = java.net.InetSocketAddress(this@tcpsocket.port.toInt())
            this@tcpsocket._ServerSocket = ServerSocket()
            // Set before bind so that a port still in TIME_WAIT from an earlier run can be bound
            // again.
            this@tcpsocket._ServerSocket!!.reuseAddress = true
            this@tcpsocket._ServerSocket!!.bind(serverAddress, 1)
            // Blocks until one client connects; the backlog of 1 queues at most one further
            // connection, which is never accepted.
            this@tcpsocket._Socket = this@tcpsocket._ServerSocket!!.accept()
        }

        override fun run() {
            try {
                if (this@tcpsocket is sslsocket && this@tcpsocket.sslenabled == true) {

                    // Without a certificate file the thread reports an error and ends before
                    // binding anything.
                    if (this@tcpsocket.certificatefile == null) {
                        val exc = networkexception("Certificate is required.")
                        this@tcpsocket.callErrorMethodOnMainThread(exc)
                        return
                    }

                    val keyStoreType = KeyStore.getDefaultType()
                    val keyStore = KeyStore.getInstance(keyStoreType)
                    // Loading with null creates an empty in-memory key store to receive the PEM
                    // contents.
                    keyStore.load(null, null)

                    // The PEM file holds the certificate and its private key, the key encrypted with
                    // certificatepassword where one is set.
                    val password = this@tcpsocket.certificatepassword.toString().toCharArray()
                    // Reads every object in the file in turn; a later certificate or key replaces
                    // an earlier one, so the last of each is used.
                    val caInput = PEMParser(InputStreamReader(FileInputStream(this@tcpsocket.certificatefile!!.File())))
                    var ca: Certificate? = null
                    var key: PrivateKey? = null
                    try {
                        val converter = JcaPEMKeyConverter()
                        var item = caInput.readObject()
                        // Encrypted key forms are decrypted with the password, while plain key
                        // forms ignore it.
                        while (item != null) {
                            when (item) {
                                is X509CertificateHolder -> ca = JcaX509CertificateConverter().getCertificate(item)
                                is PEMKeyPair -> key = converter.getKeyPair(item).private
                                is PEMEncryptedKeyPair -> key = converter.getKeyPair(item.decryptKeyPair(JcePEMDecryptorProviderBuilder().build(password))).private
                                is PrivateKeyInfo -> key = converter.getPrivateKey(item)
                                is PKCS8EncryptedPrivateKeyInfo -> key = converter.getPrivateKey(item.decryptPrivateKeyInfo(JceOpenSSLPKCS8DecryptorProviderBuilder().build(password)))
                            }
                            item = caInput.readObject()
                        }
                    } finally {
                        caInput.close()
                    }
                    // The same password also protects the entry and is passed to the key manager
                    // below, so both must match.
                    keyStore.setKeyEntry("ca", key, password, arrayOf(ca))

                    val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                    // The key manager offers this certificate and key to connecting clients.
                    keyManagerFactory.init(keyStore, password)

                    val context: SSLContext

                    // Picks the SSLContext protocol from sslconnectiontype; sslv23 uses the
                    // generic "TLS" context.
                    when (this@tcpsocket.sslconnectiontype) {
                        sslsocket.sslconnectiontypes.sslv23 -> context = SSLContext.getInstance("TLS")
                        sslsocket.sslconnectiontypes.tlsv1 -> context = SSLContext.getInstance("TLSv1")
                        sslsocket.sslconnectiontypes.tlsv11 -> context = SSLContext.getInstance("TLSv1.1")
                        sslsocket.sslconnectiontypes.tlsv12 -> context = SSLContext.getInstance("TLSv1.2")
                        sslsocket.sslconnectiontypes.tlsv13 -> context = SSLContext.getInstance("TLSv1.3")
                        else -> throw unsupportedoperationexception()
                    }
                    // Null trust managers and random source mean the platform defaults; no client
                    // certificate is requested.
                    context.init(keyManagerFactory.keyManagers, null, null)

                    val sslServerSocketFactory = context.serverSocketFactory
                    val serverAddress = java.net.InetSocketAddress(this@tcpsocket.port.toInt())
                    val sslServerSocket = sslServerSocketFactory.createServerSocket()
                    // Stored before bind so that disconnect can close it while accept is waiting.
                    this@tcpsocket._ServerSocket = sslServerSocket
                    sslServerSocket.reuseAddress = true
                    sslServerSocket.bind(serverAddress, 1)

                    // A socket accepted from an SSL server socket is an SSLSocket; its handshake
                    // starts on the first read or write, which is the listener's.
                    val sslSocket = sslServerSocket.accept() as SSLSocket
                    this@tcpsocket.sslconnecting = true

                    // sslconnected becomes true only after that lazy handshake finishes on the
                    // listener's read.
                    sslSocket.addHandshakeCompletedListener( object: HandshakeCompletedListener {
                        override  fun  handshakeCompleted(handShake: HandshakeCompletedEvent)  {
                            this@tcpsocket.sslconnected = true
                        }
                    })

                    // Protocol limits are set after accept but before any I/O, so they still apply
                    // to the handshake.
                    when (this@tcpsocket.sslconnectiontype) {
                        sslsocket.sslconnectiontypes.sslv23 -> {} // the platform's set: the highest TLS both sides have
                        sslsocket.sslconnectiontypes.tlsv1 -> sslSocket.setEnabledProtocols(arrayOf("TLSv1"))
                        sslsocket.sslconnectiontypes.tlsv11 -> sslSocket.setEnabledProtocols(arrayOf("TLSv1.1"))
                        sslsocket.sslconnectiontypes.tlsv12 -> sslSocket.setEnabledProtocols(arrayOf("TLSv1.2"))
                        sslsocket.sslconnectiontypes.tlsv13 -> sslSocket.setEnabledProtocols(arrayOf("TLSv1.3"))
                        else -> throw unsupportedoperationexception()
                    }

                    this@tcpsocket._Socket = sslSocket

                } else {
                    initializeStandardSocket()
                }

                // Same setup as the client path: clear the buffer and make a new lock before the
                // listener starts.
                this@tcpsocket._IncomingDataBuffer = ""
                this@tcpsocket._BufferLock = Semaphore(1)

                this@tcpsocket._Input = this@tcpsocket._Socket!!.getInputStream()
                this@tcpsocket._Output = this@tcpsocket._Socket!!.getOutputStream()



                // Must precede _Listen for the listener to start.
                this@tcpsocket.isconnected = true
                this@tcpsocket._Listen()

                val local_address = this@tcpsocket._Socket!!.getLocalAddress().getHostAddress()
                val remote_address = this@tcpsocket._Socket!!.getInetAddress().getHostAddress()

                this@tcpsocket.localaddress = xojostring(local_address)
                this@tcpsocket.remoteaddress = xojostring(remote_address)

                val handler = Handler(com.privora.android.mobileapplication.appContext().mainLooper)

                // Posted after the listener has started, so dataavailable may arrive first.
                handler.post{
                    val method = this@tcpsocket.connectedMethod
                    if (method != null) {
                        method(this@tcpsocket)
                    }
                }
            }
            catch (e: ConnectException) {
                // ConnectException is an IOException, so both handlers clear isconnected and
                // report the message on the main thread.
                this@tcpsocket.isconnected = false
                val exc = networkexception(e.message)
                this@tcpsocket.callErrorMethodOnMainThread(exc)
            }
            catch (e: IOException) {
                this@tcpsocket.isconnected = false
                val exc = networkexception(e.message)
                this@tcpsocket.callErrorMethodOnMainThread(exc)
            }
        }
    }

    inner class _ThreadFlusher : Runnable {
        override fun run() {
            // Needs the output stream from a completed connection.
            this@tcpsocket._Output!!.flush()
        }
    }

    /**
     * Reads until end of stream or an I/O error, then tears the connection down and reports it.
     */
    inner class _ThreadListener : Runnable {
        override fun run() {
            try {

                // Each blocking read takes at most 8000 bytes.
                val BUFFER_SIZE = 8000
                var NumberRead:Int

                while(true) {

                    val message = ByteArray(BUFFER_SIZE)

                    // Blocks until at least one byte arrives; returns -1 at end of stream, which
                    // ends the loop.
                    NumberRead = this@tcpsocket._Input!!.read(message)

                    if (NumberRead <= 0) {
                        break
                    }

                    // Any new data clears the caught-up flag until a short read sets it again.
                    this@tcpsocket._EndOfFile = false

                    this@tcpsocket._BufferLock!!.acquire()
                    this@tcpsocket._IncomingDataBuffer = this@tcpsocket._IncomingDataBuffer + String(message.copyOfRange(0, NumberRead), charset = Charsets.ISO_8859_1)
                    this@tcpsocket._BufferLock!!.release()

                    // One dataavailable post per chunk read, so a large transfer raises several
                    // events.
                    val handler = Handler(mobileapplication.appContext().mainLooper)

                    handler.post{
                        val method = this@tcpsocket.dataAvailableMethod
                        if (method != null) {
                            method(this@tcpsocket)
                        }
                    }


                    // A full 8000-byte read loops straight back, while a 1500-byte read sets the
                    // flag and waits 200 ms before reading again.
                    if (NumberRead < BUFFER_SIZE) {

                        this@tcpsocket._EndOfFile = true

                        // No more data to read (short packet)
                        Thread.sleep(200)
                    }
                }
                // Reached when the peer closes the stream; the error hook receives "Connection
                // lost." with error number 102.
                this@tcpsocket.disconnect()
                val exc = networkexception("Connection lost.")
                exc.errornumber = com.privora.android.invoke(102)
                this@tcpsocket.callErrorMethodOnMainThread(exc)
                // Nulling the connector thread stops later sends from raising sendcomplete;
                // nulling the listener lets _Listen start a new one on the next connection.
                this@tcpsocket._ConnectorThread = null
                this@tcpsocket._ListenerThread = null
                this@tcpsocket._ListenerThread = null
            } catch (e: IOException) {
                // Also reached when close or disconnect closes the socket under the blocked read.
                this@tcpsocket.disconnect()
                val exc = networkexception(e.message)
                this@tcpsocket.callErrorMethodOnMainThread(exc)
                this@tcpsocket._ConnectorThread = null
                this@tcpsocket._ListenerThread = null
                this@tcpsocket._ListenerThread = null
            }

        }
    }

    /**
     * Carries one message to the output stream on the send executor's thread.
     */
    inner class _ThreadSender : Runnable {
        private var message: xojostring = com.privora.android.invoke("")

        fun getMessage(): xojostring {
            return message
        }

        fun setMessage(value: xojostring) {
            message = value
        }

        override fun run() {
            var WroteOK = false

            try {
                // Uses the message's own encoding to make bytes, falling back to ISO-8859-1 when
                // it has none or no charset.
                val enc = message.encoding()

                var CharSet = enc?.charset;

                if (CharSet == null) {
                    CharSet = charset("ISO-8859-1")
                }

                val ba = message.toString().toByteArray(CharSet)

                // Transmit the Data
                this@tcpsocket._Output!!.write(ba)

                // Set only after write returns without throwing; any failure leaves it false and
                // the event is skipped.
                WroteOK = true

            } catch (e: IOException) {
                // Send failed; no SendComplete event is raised.

            } catch (e: EOFException) {
                // Send failed; no SendComplete event is raised.

            } catch (e: RuntimeException) {
                // Send failed; no SendComplete event is raised.

            }

            // Dispatch the Send Complete event
            if (WroteOK == false || this@tcpsocket._ConnectorThread == null) {
                return
            }


            // The event is posted only after a successful write while the connector thread
            // reference is still set, and it always passes false as its second argument.
            val handler = Handler(com.privora.android.mobileapplication.appContext().mainLooper)

            handler.post{
                val method = this@tcpsocket.sendCompleteMethod
                if (method != null) {
                    method(this@tcpsocket, false)
                }
            }
        }
    }

    companion object {
        /**
         * Null input, or a null hit while unwrapping, raises nilobjectexception; a xojovariant or
         * xojoobject is unwrapped, a tcpsocket is returned as is, and anything else raises
         * illegalcastexception.
         */
        operator fun invoke(tocast: Any?):tcpsocket{
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                if (tocast is xojovariant)
                    return tocast.variantvalue as tcpsocket
                if (tocast is xojoobject)
                    return tocast.ObjectValue as tcpsocket
                if (tocast is tcpsocket)
                    return tocast }
            catch(x: NullPointerException){
                throw nilobjectexception()
            }   catch(x: ClassCastException){
                throw illegalcastexception() }
            throw illegalcastexception()
        }
    }

}
