package com.privora.android

import android.os.AsyncTask
import android.os.StrictMode
import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.Charset
import java.nio.file.Files
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.LinkedHashMap
import java.util.Locale
import java.util.regex.Pattern
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

public open class urlconnection() 
{
companion object {
    @JvmStatic fun _DebugInit() {
        val keep = 42
    }

    operator fun invoke(tocast: Any?) : urlconnection {
        if (tocast == null) throw nilobjectexception()
        try {
            return when (tocast) {
                is xojovariant -> tocast.variantvalue as urlconnection
                is urlconnection -> tocast
                else -> throw illegalcastexception()
            }
        } catch (e: NullPointerException) {
            throw nilobjectexception()
        } catch (e: ClassCastException) {
            throw illegalcastexception()
        }
    }
}

    private lateinit var urlConnection: HttpURLConnection

    private var downloadFile: folderitem? = null
    private var _requestContentBytes: ByteArray = ByteArray(0)
    private var _requestContentMimeType: String = ""
    private var _responseHeaders: Map<String, List<String>> = LinkedHashMap<String, List<String>>()
    private val _requestHeaderMap: MutableMap<String, String> = LinkedHashMap<String, String>()

    @XojoIntrospection(OrigName = "HTTPStatusCode", OrigType = "Integer", CanWrite = false)
    public open val httpstatuscode: xojonumber
    get() { 
    var statusCode: xojonumber = -xojonumber(1)
        try {
            statusCode = xojonumber(urlConnection.getResponseCode(), _integertype)
        } catch (e: IOException) {
            // keep -1
        } catch (e: UninitializedPropertyAccessException) {
            // no connection yet, keep -1
        }
        return statusCode
    }

    @XojoIntrospection(OrigName = "UserName", OrigType = "String")
    public var username : xojostring   = xojostring("")
    @XojoIntrospection(OrigName = "Password", OrigType = "String")
    public var password : xojostring   = xojostring("")

    private val _defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    private val _defaultHostVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
    private val _AcceptedIssuers = arrayOf<X509Certificate>()
    private val _trustAllCerts = arrayOf<TrustManager>(object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return _AcceptedIssuers
        }
    })
    
    
    @XojoIntrospection(OrigName = "FollowRedirects", OrigType = "Boolean")
    public var followredirects: Boolean = true
    
    @XojoIntrospection(OrigName = "AllowCertificateValidation", OrigType = "Boolean")
    public var allowcertificatevalidation: Boolean = true
    @Synchronized
    set(value) {
        
             field = value
    }

    private fun applyCertificateValidation(conn: HttpURLConnection) {
        if (!allowcertificatevalidation && conn is HttpsURLConnection) {
               // Use a trust manager that does not validate certificate chains
            val sc = SSLContext.getInstance("TLS")
            sc.init(null, _trustAllCerts, SecureRandom())
            conn.sslSocketFactory = sc.getSocketFactory()
               // Create all-trusting host name verifier
            conn.hostnameVerifier = HostnameVerifier { hostname, session -> true }
        }
    }
    
    
    

    //<editor-fold desc="events">
    private var contentReceivedMethod: ((urlconnection, xojostring, xojonumber, xojostring) -> Unit)? = null
    private var errorMethod: ((urlconnection, runtimeexception) -> Unit)? = null
    private var fileReceivedMethod: ((urlconnection, xojostring, xojonumber, folderitem) -> Unit)? = null
    private var receivingProgressedMethod: ((urlconnection, xojonumber, xojonumber, xojostring) -> Unit)? = null
    private var sendingProgressedMethod: ((urlconnection, xojonumber, xojonumber) -> Unit)? = null
    private var headersReceivedMethod: ((urlconnection, xojostring, xojonumber) -> Unit)? = null

    public fun hook_contentreceived(contentReceived: (urlconnection, xojostring, xojonumber, xojostring) -> Unit) {
        contentReceivedMethod = contentReceived
    }
    public fun hook_error(error: (urlconnection, runtimeexception) -> Unit) {
        errorMethod = error
    }
    public fun hook_filereceived(fileReceived: (urlconnection, xojostring, xojonumber, folderitem) -> Unit) {
        fileReceivedMethod = fileReceived
    }
    public fun hook_receivingprogressed(receivingProgressed: (urlconnection, xojonumber, xojonumber, xojostring) -> Unit) {
        receivingProgressedMethod = receivingProgressed
    }
    public fun hook_sendingprogressed(sendingProgressed: (urlconnection, xojonumber, xojonumber) -> Unit) {
        sendingProgressedMethod = sendingProgressed
    }
    public fun hook_headersreceived(headersReceived: (urlconnection, xojostring, xojonumber) -> Unit) {
        headersReceivedMethod = headersReceived
    }
    //</editor-fold>

    constructor(@Suppress("UNUSED_PARAMETER") ignore: Char): this() {
        // empty body
    }

    @XojoIntrospection(OrigName = "Send")
    @Synchronized
    public open fun send(method: xojostring, url: xojostring, timeout: xojonumber = xojonumber(60)) {
        try {
            val urlObject = URL(url.toString())
            urlConnection = urlObject.openConnection() as HttpURLConnection
            urlConnection.setInstanceFollowRedirects(followredirects)
            urlConnection.requestMethod = method.toString().uppercase(Locale.US)
            urlConnection.connectTimeout = timeout.toInt() * 1000
            urlConnection.readTimeout = timeout.toInt() * 1000
            urlConnection.doInput = true //readable
            applyCertificateValidation(urlConnection)
            downloadFile = null
            val asyncConn = async()
            asyncConn.execute(this) // after POST'ing, we'd still need to download the response.
        } catch (e: MalformedURLException) {
            throw networkexception(e.message)
        } catch (e: IOException) {
            throw networkexception(e.message)
        }
    }

    @XojoIntrospection(OrigName = "Send")
    @Synchronized
    public open fun send(method: xojostring, url: xojostring, file: folderitem?, timeout: xojonumber = xojonumber(60)) {
        if (file == null) throw nilobjectexception()
        try {
            val urlObject = URL(url.toString())
            urlConnection = urlObject.openConnection() as HttpURLConnection
            urlConnection.setInstanceFollowRedirects(followredirects)
            urlConnection.requestMethod = method.toString().uppercase(Locale.US)
            urlConnection.connectTimeout = timeout.toInt() * 1000
            urlConnection.readTimeout = timeout.toInt() * 1000
            urlConnection.doInput = true
            applyCertificateValidation(urlConnection)
            downloadFile = file
            val asyncConn = async()
            asyncConn.execute(this) // after POST'ing, we'd still need to download the response.
        } catch (e: MalformedURLException) {
            throw networkexception(e.message)
        } catch (e: IOException) {
            throw networkexception(e.message)
        }
    }

    @XojoIntrospection(OrigName = "SendSync", OrigType = "String")
    @Synchronized
    public open fun sendsync(method: xojostring, url: xojostring, timeout: xojonumber = xojonumber(0)): xojostring {

            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)

            val urlObject = try {
                URL(url.toString())
            } catch (e: MalformedURLException) {
                throw networkexception(e.message)
            }
                urlConnection = urlObject.openConnection() as HttpURLConnection
                urlConnection.setInstanceFollowRedirects(followredirects)
                urlConnection.requestMethod = method.toString().uppercase(Locale.US)
                urlConnection.connectTimeout = timeout.toInt() * 1000
                urlConnection.readTimeout = timeout.toInt() * 1000
                urlConnection.doInput = true
                applyCertificateValidation(urlConnection)
                SetRequestHeaders()

                if (_requestContentBytes.isNotEmpty()) {
                    urlConnection.setRequestProperty("Content-Type", _requestContentMimeType);

                    urlConnection.doOutput = true
                    try {
                        val outputInBytes = _requestContentBytes
                        val os: OutputStream = urlConnection.outputStream
                        os.write(outputInBytes)
                        os.flush()
                        os.close()
                    } catch (e: IOException) {
                        throw networkexception(e.message);
                    }

                }

                try {
                    urlConnection.connect()
                    val inputStream = urlConnection.inputStream
                    val sContent = StreamContent(urlConnection, inputStream)
                    _responseHeaders = urlConnection.headerFields.toMutableMap()
                    return sContent
                } catch (e: IOException) {
                    val msg = e.message
                    val errorStream: InputStream = urlConnection.errorStream ?: throw networkexception(msg)
                    try {
                        return xojostring(errorStream.bufferedReader().readText())
                    } catch (e: IOException) {
                        throw networkexception(e.message)
                    } catch (e: NullPointerException) {
                        throw networkexception("$url is not valid.")
                    }
                } catch (e: SocketTimeoutException) {
                    // timeout!
                    val errorStream: InputStream = urlConnection.errorStream
                    return xojostring(errorStream.bufferedReader().readText())
                }catch (e : SSLHandshakeException){
                    throw networkexception(e.message + ". Try a cold reboot of the Android Emulator.")
                } finally {
                    urlConnection.disconnect()
                }
    }

    @XojoIntrospection(OrigName = "SendSync")
    @Synchronized
    public open fun sendsync(method: xojostring, url: xojostring, file: folderitem?, timeout: xojonumber = xojonumber(0)) {
        if (file == null) throw nilobjectexception()
        val data = sendsync(method, url, timeout)
        val output = binarystream.create(file, true)!!
        output.write(data)
        output.close()
    }

    private fun StreamContent(urlConn: HttpURLConnection, stream: InputStream): xojostring {

        val contentType = urlConn.contentType
        val charsetPattern = Pattern.compile("charset=(.*)")
        var isText = false
        //we already have a urlConnection - use contentType!!
        var charset = "UTF-8"
        if (contentType != null) {
            val m = charsetPattern.matcher(contentType)
            if (m.find()) {
                charset = m.group(1)?.trim() ?: ""
                isText = Charset.isSupported(charset)
            }
        }
        if (!isText) {
            isText = contentType == "application/json"
        }

        return if (isText == true) {//TODO: extend list of supported text types
            // string
            val data = stream.readBytes().toString(Charset.forName(charset));
            xojostring(data, encodings.utf8)
        }else {
            val data = stream.readBytes().toString(Charset.forName("ISO-8859-1"));
            // this case we don't know what encoding it is. return it in ISO-8859-1 so data integrity is kept.
            xojostring(data, encodings.none)
        }
    }
    
    private fun SetRequestHeaders() {
        for ((name: String, value: String) in _requestHeaderMap) {
            urlConnection.setRequestProperty(name, value)
        }
    }

    @XojoIntrospection(OrigName = "ClearRequestHeaders")
    @Synchronized
    public open fun clearrequestheaders() {
        _requestHeaderMap.clear()
    }

    @XojoIntrospection(OrigName = "Disconnect")
    @Synchronized
    public open fun disconnect() {
        try {
            urlConnection.disconnect()
        }catch (e: UninitializedPropertyAccessException) {
            // OK
        }
    }

    @XojoIntrospection(OrigName = "ResponseHeader", OrigType = "String")
    @Synchronized
    public open fun responseheader(name: xojostring): xojostring {
        var value = ""
        for ((key, _) in _responseHeaders) {
            if(name.toString().equals(key, ignoreCase = true)){
                value = _responseHeaders[key]!!.last()
            }
        }
        return xojostring(value)
    }

    @XojoIntrospection(OrigName = "ResponseHeaders", OrigType = "String()")
    @Synchronized
    public open fun responseheaders(): xojoarray<xojovariant>? {
        val headers = xojoarray<xojovariant>()
        for ((key, values) in _responseHeaders) {
            val keyVariant = xojovariant(xojostring(key))
            val valueVariant = xojovariant(xojostring(values.get(0)))

            val p = pair(keyVariant, valueVariant)

            headers.add(xojovariant(p))
        }
        return headers
    }

    @XojoIntrospection(OrigName = "RequestHeader", OrigType = "String")
    @Synchronized
    public open fun requestheader(name: xojostring): xojostring {
        return xojostring(_requestHeaderMap[name.toString()])
    }

    @XojoIntrospection(OrigName = "RequestHeader")
    @Synchronized
    public open fun requestheader(name: xojostring, value: xojostring) {
        _requestHeaderMap.put(name.toString(), value.toString())
    }

    @XojoIntrospection(OrigName = "SetRequestContent")
    @Synchronized
    public open fun setrequestcontent(content: xojostring, mimeType: xojostring) {
        // no distinction is made here between an empty and a Nil mime type.
        val mb = memoryblock(content)
        _requestContentBytes = mb.Bytes()
        _requestContentMimeType = mimeType.toString()
    }

    @Synchronized
    public open fun setrequestcontent(data: memoryblock, mimeType: xojostring) {
        _requestContentBytes = data.Bytes()
        _requestContentMimeType = mimeType.toString()
    }
    
    private inner class async : AsyncTask<urlconnection, progressMessage, postResult?>() {

        private lateinit var conn: urlconnection
        private var headerSent = false

        override fun doInBackground(vararg urlconn: urlconnection): postResult? {
            conn = urlconn[0]
            val url: String = conn.urlConnection.url.toURI().toString()
            var statusCode = -1
            var tempFile: File? = null

            try {
                for ((name: String, value: String) in conn._requestHeaderMap) {
                    conn.urlConnection.setRequestProperty(name, value)
                }

                copyRequestContentToStream()
                conn.urlConnection.connect()
                
                try {
                    statusCode = conn.urlConnection.getResponseCode()
                } catch (e: IOException) {
                    val exc = networkexception(xojostring(e.localizedMessage), -xojonumber(1))
                    conn.errorMethod?.invoke(this@urlconnection, exc)
                    cancel(true)
                    return null
                }catch (e: IllegalStateException){
                    val exc = networkexception(xojostring(e.localizedMessage), -xojonumber(1))
                    conn.errorMethod?.invoke(this@urlconnection, exc)
                    cancel(true)
                    return null
                }
                
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if(conn.username != xojostring("")) {
                        // Reconnect with basic auth.
                        conn.urlConnection = recreateConnection()
                        for ((name: String, value: String) in conn._requestHeaderMap) {
                            conn.urlConnection.setRequestProperty(name, value)
                        }

                        val bytes = "${username}:${password}".toByteArray(Charsets.UTF_8)
                        val encoded = Base64.encodeToString(bytes, Base64.NO_WRAP)
                        conn.urlConnection.setRequestProperty("Authorization", "Basic $encoded")

                        copyRequestContentToStream()
                        conn.urlConnection.connect()
                        try {
                            statusCode = conn.urlConnection.getResponseCode()
                        } catch (e: IOException) {
                            val exc = networkexception(xojostring(e.localizedMessage), -xojonumber(1))
                            conn.errorMethod?.invoke(this@urlconnection, exc)
                            cancel(true)
                            return null
                        }
                    }
                }

                when (statusCode) {
                    -1 -> {
                        // General error. probably connection failure
                        if(conn.urlConnection.errorStream != null) {
                            tempFile = copyStreamToFile(conn.urlConnection.errorStream)
                        }
                    }

                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        // no success, but user might still want the reply body.
                        if(conn.urlConnection.errorStream != null) {
                            tempFile = copyStreamToFile(conn.urlConnection.errorStream)
                        }
                    }

                    else -> {
                        saveHeaders()
                        val msg = progressMessage(
                            true,
                            0,
                            0,
                            0,
                            0,
                            "",
                            url,
                            statusCode = statusCode
                        )
                        publishProgress(msg)
                        tempFile = copyStreamToFile(conn.urlConnection.inputStream)
                    }
                }
            } catch (e: IOException) {
                if(conn.urlConnection.errorStream != null) {
                    tempFile = copyStreamToFile(conn.urlConnection.errorStream)
                }
            }
            catch (e: SocketTimeoutException) {
                tempFile = copyStreamToFile(conn.urlConnection.errorStream)
            }
            return postResult(url, statusCode, conn, tempFile)
        }

        private fun saveHeaders() {
            _responseHeaders = conn.urlConnection.headerFields.toMutableMap()
        }

        private fun recreateConnection(): HttpURLConnection {
            val urlObject = URL(conn.urlConnection.url.toURI().toString())
            val urlConn : HttpURLConnection = urlObject.openConnection() as HttpURLConnection
            with(urlConnection) {
                urlConn.requestMethod = requestMethod
                urlConn.connectTimeout = connectTimeout
                urlConn.readTimeout = readTimeout
                urlConn.doInput = doInput
            }
            applyCertificateValidation(urlConn)
            return urlConn;
        }

        private fun copyStreamToFile(inputStream: InputStream): File {
            val STREAM_BUFFER_SIZE = 10000
            val path = Files.createTempFile(null, null)
            val tempFile = path.toFile()
            val output: OutputStream = FileOutputStream(tempFile)
            val buffer = ByteArray(STREAM_BUFFER_SIZE)
            var length = 0
            var bytesReceived = 0L
            val totalBytes = conn.urlConnection.contentLengthLong
            do {
                length = inputStream.read(buffer)

                if (length > 0) {
                    output.write(buffer, 0, length)
                    bytesReceived += length.toLong()
                    val msg = progressMessage(
                        true,
                        bytesReceived,
                        0,
                        0,
                        totalBytes,
                        String(buffer, 0, length, Charset.forName("ISO-8859-1")),
                        "",
                        statusCode = 0
                    )
                    publishProgress(msg)
                }
            } while (length > 0)

            output.flush()
            output.close()
            inputStream.close()
            return tempFile
        }

        private fun copyRequestContentToStream() {
            if (conn._requestContentBytes.isNotEmpty()) {
                val mimeType = conn._requestContentMimeType
                conn.urlConnection.setRequestProperty("Content-Type", mimeType);
                conn.urlConnection.doOutput = true;
                try {
                    val outputInBytes = conn._requestContentBytes
                    val os: OutputStream = conn.urlConnection.getOutputStream()
                    var bytesLeft = outputInBytes.size.toLong()
                    var bytesSent = 0L
                    var start = 0
                    val BUFFER_SIZE = 10000
                    do {
                        val len = BUFFER_SIZE.coerceAtMost(outputInBytes.size - start)
                        try {
                            val bytes = outputInBytes.copyOfRange(start, start + len)
                            os.write(bytes)
                            bytesSent += bytes.size
                            bytesLeft -= bytes.size

                            val msg = progressMessage(
                                false,
                                0,
                                bytesSent,
                                bytesLeft,
                                0,
                                "",
                                "",
                                0
                            )
                            publishProgress(msg)
                            start += BUFFER_SIZE.coerceAtMost(outputInBytes.size - start - 1)
                        } catch (e: IndexOutOfBoundsException) {
                            os.flush(); os.close()
                        }
                    } while (bytesLeft > 0)
                    os.flush()
                    os.close()
                } catch (e: IOException) {
                    val exc = networkexception(xojostring(e.localizedMessage), -xojonumber(1))
                    conn.errorMethod?.invoke(this@urlconnection, exc)
                }
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            //TODO: call event.
        }

        override fun onProgressUpdate(vararg progress: progressMessage?) {
            if (progress.isEmpty()) return
            val msg = progress[0]!!
            if (!headerSent && msg.url != "") {
                conn.headersReceivedMethod?.invoke(
                    this@urlconnection, xojostring(
                        msg.url
                    ), xojonumber(msg.statusCode, _integertype)
                )
                headerSent = true
                return
            }

            if (msg.Receiving)
                conn.receivingProgressedMethod?.invoke(
                    this@urlconnection, xojonumber(
                        msg.BytesReceived
                    ), xojonumber(msg.TotalBytes), xojostring(msg.Data)
                )
            else
                conn.sendingProgressedMethod?.invoke(
                    this@urlconnection,
                    xojonumber(msg.BytesSent),
                    xojonumber(msg.BytesLeft)
                )
        }

        override fun onPostExecute(result: postResult?) {
            super.onPostExecute(result)
            if (result == null) return
            val url: String = result.url
            val statusCode: Int = result.statusCode
            try {
                val tempFile: File = result.file!!

                if (downloadFile == null) {
                    conn.urlConnection.contentType
                    val streamResult = StreamContent(conn.urlConnection, FileInputStream(tempFile))
                    conn.contentReceivedMethod?.invoke(
                        this@urlconnection, xojostring(
                            url
                        ), xojonumber(statusCode, _integertype), streamResult
                    )
                } else {
                    tempFile.copyTo(downloadFile!!.File(), true)
                    conn.fileReceivedMethod?.invoke(
                        this@urlconnection,
                        xojostring(url),
                        xojonumber(statusCode, _integertype),
                        downloadFile!!
                    )
                }
            } catch (e: IOException) {
                //TODO: what if onPostExecute() was never called? do we get the corresponding error event?
                val exc = networkexception(xojostring(e.localizedMessage), -xojonumber(1))
                conn.errorMethod?.invoke(this@urlconnection,exc)
            } catch (e: NullPointerException) {
                val exc = networkexception(xojostring("$url is not valid."), -xojonumber(1)) as Throwable
                CallErrorEvent(exc)
            }
        }

        private fun CallErrorEvent(e: Throwable) {
            val exc = networkexception(xojostring(e.localizedMessage), -xojonumber(1)) as runtimeexception
            conn.errorMethod?.invoke(this@urlconnection,exc)
        }

    }

    inner class postResult(
        var url: String = "", var statusCode: Int = 0, urlConn : urlconnection, var file: File? = null
    )
    inner class progressMessage(
        var Receiving: Boolean = true,
        var BytesReceived: Long = 0,
        var BytesSent: Long = 0,
        var BytesLeft: Long = 0,
        var TotalBytes: Long = 0,
        var Data: String = "",
        var url: String = "",
        var statusCode: Int = 0
    )
}
