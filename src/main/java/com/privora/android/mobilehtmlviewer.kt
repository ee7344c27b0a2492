/*
 * Wraps an Android WebView as a mobile UI control that reports page events to callbacks stored by
 * the hook_ methods, and offers navigation, script execution and page loading. The init block
 * installs a WebViewClient and a WebChromeClient that turn loading, error, progress, title and
 * new-window notifications into calls on those stored callbacks. It also registers the view itself
 * as a JavaScript bridge, so page script can call execute with zero to five string arguments and
 * get back the string from the javaScriptRequest callback. Position, size, focus, visibility and
 * lifecycle hooks are forwarded to a _MobileUIControl instance, and the companion invoke converts
 * an Any? to this type.
 */
package com.privora.android

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Message
import android.util.AttributeSet
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.view.ContextThemeWrapper

import kotlin.jvm.JvmName
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

@SuppressLint("SetJavaScriptEnabled")
open class mobilehtmlviewer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): WebView(context, attrs, defStyleAttr), mobileuicontrol {

    /**
     * Each of these holds the callback stored by the matching hook_ method. All start null, and
     * every call site uses ?.invoke, so an event with no registered callback is skipped without
     * error.
     */
    private var javaScriptResultMethod: ((mobilehtmlviewer, xojostring) -> Unit)? = null
    private var javaScriptRequestMethod: ((mobilehtmlviewer, xojostring, xojoarray<xojovariant>) -> xojostring)? = null
    private var documentBeginMethod: ((mobilehtmlviewer, xojostring) -> Unit)? = null
    private var documentCompleteMethod: ((mobilehtmlviewer, xojostring) -> Unit)? = null
    private var errorMethod: ((mobilehtmlviewer, xojonumber, xojostring) -> Unit)? = null
    private var cancelLoadMethod: ((mobilehtmlviewer, xojostring) -> Boolean)? = null
    private var titleChangedMethod: ((mobilehtmlviewer, xojostring) -> Unit)? = null
    private var newWindowMethod: ((mobilehtmlviewer, xojostring) -> mobilehtmlviewer)? = null
    private var documentProgressChangedMethod: ((mobilehtmlviewer, xojostring, xojonumber) -> Unit)? = null

    init {
        // Every override below reports to the outer viewer (this@mobilehtmlviewer), not to the
        // WebView argument passed in, so callbacks always receive this control.
        webViewClient = object : WebViewClient() {

            // Set on each page start and read when that page finishes, so a load vetoed by the
            // cancel-load callback does not also raise document-complete.
            private var _CancelLoading: Boolean = false

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url.toString())
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The begin callback fires before the cancel check, so it runs even for a page
                // that is then cancelled.
                documentBeginMethod?.invoke(this@mobilehtmlviewer, xojostring(url))

                // Check for cancel
                val click = cancelLoadMethod?.invoke(this@mobilehtmlviewer, xojostring(url))
                // A null result (no callback registered) counts as false, so loading continues.
                // For example, a callback that returns true for a URL stops the load and sets the
                // flag that suppresses the completion callback in onPageFinished.
                if(click == true) {
                    _CancelLoading = true
                    stopLoading()
                } else {
                    _CancelLoading = false
                    super.onPageStarted(view, url, favicon)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Reset to transparent after every finished load, cancelled ones included, so the
                // container shows through wherever the page paints no background.
                setBackgroundColor(Color.TRANSPARENT)

                if(!_CancelLoading) {
                    documentCompleteMethod?.invoke(this@mobilehtmlviewer, xojostring(url))
                }
            }

            // This overload runs for failures of any resource, not only the main frame, so the
            // error callback can fire several times for one page. It receives the WebView error
            // code and the description text.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                errorMethod?.invoke(this@mobilehtmlviewer, xojonumber(error!!.errorCode, _integertype), xojostring(error.description.toString()))
            }

            // Called for each resource answered with an HTTP status of 400 or above. The status
            // code and reason phrase go to the same error callback; for example, a missing image
            // reports 404 while the page itself may still finish.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                errorMethod?.invoke(this@mobilehtmlviewer, xojonumber(errorResponse!!.statusCode, _integertype), xojostring(errorResponse.reasonPhrase))
            }

            // The base implementation cancels the request through the handler, so the page is not
            // loaded. The callback then gets the primary SSL error code and the failing URL.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                errorMethod?.invoke(this@mobilehtmlviewer, xojonumber(error!!.primaryError, _integertype), xojostring(error.url))
            }
        }

        // WebView calls onCreateWindow only because setSupportMultipleWindows(true) is set further
        // down in this init block.
        webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                if(view == null) return false

                // requestFocusNodeHref fills this message's data bundle with the link at the last
                // tapped point, and its url entry is what the new-window callback receives.
                val windowMsg = view.handler.obtainMessage()
                val href = windowMsg
                view.requestFocusNodeHref(href)
                val url = href.data.getString("url")

                val newWebView = newWindowMethod?.invoke(this@mobilehtmlviewer, xojostring(url))

                // The viewer returned by the new-window callback is handed back through the
                // WebViewTransport carried in resultMsg. Sending the message makes WebView load
                // the new page into that viewer.
                if(newWebView != null) {
                    // Add the new WebView
                    val transport = resultMsg!!.obj as WebViewTransport
                    transport.webView = newWebView
                    resultMsg.sendToTarget()
                    return true
                }

                // With no new-window callback registered, the default handling returns false and
                // no window is created.
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress runs from 0 to 100 and is paired with whatever URL the view reports at
                // that moment.
                val url = view?.url
                documentProgressChangedMethod?.invoke(this@mobilehtmlviewer, xojostring(url), xojonumber(newProgress, _integertype))
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                titleChangedMethod?.invoke(this@mobilehtmlviewer, xojostring(title))
            }
        }

        // Enable JavaScript
        settings.javaScriptEnabled = true

        // Allow local file access
        settings.allowFileAccess = true

        // Disable auto focus
        settings.setNeedInitialFocus(false)

        // Allow zoom
        settings.builtInZoomControls = true
        // Together with builtInZoomControls, this keeps pinch-to-zoom while hiding the on-screen
        // zoom buttons.
        settings.displayZoomControls = false

        // Allow new windows
        settings.setSupportMultipleWindows(true)

        // Give ourselves focus
        requestFocus()

        // Watch for JavaScript requests for xojo
        addJavascriptInterface(this@mobilehtmlviewer, "xojo")

    }

    // Empty constructor
    constructor(): this(ContextThemeWrapper(mobileapplication.currentActivity(), com.google.android.material.R.style.Widget_MaterialComponents_Button), null, com.google.android.material.R.style.Widget_MaterialComponents_Button)

    /**
     * Lets the instance be called like a function; the call returns the same object.
     */
    operator fun invoke(): mobilehtmlviewer {
        return this
    }

    /* X------------------------------------------------------------------------X
       |                           PROPERTIES                                   |
       X------------------------------------------------------------------------X */

    @XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
    override var name: xojostring = ""()
        get() = uiControl.name

    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("getParent")
    @XojoIntrospection(OrigName = "Parent", OrigType = "MobileUIControl")
    override var parent: mobileuicontrol? = null

    /**
     * Read straight from WebView's history, so the value reflects navigation done by page links as
     * well as by goback and goforward.
     */
    @XojoIntrospection(OrigName = "CanGoBack")
    open val cangoback: Boolean get() = super.canGoBack()

    @XojoIntrospection(OrigName = "CanGoForward")
    open val cangoforward: Boolean get() = super.canGoForward()

    /**
     * The view itself serves as the native handle.
     */
    @XojoIntrospection(OrigName = "Handle", OrigType = "Ptr")
    override fun handle(): Any? {
        return this
    }

    /* X------------------------------------------------------------------------X
       |                            EVENTS                                      |
       X------------------------------------------------------------------------X */

    open fun hook_javascriptresult(javaScriptResult: (mobilehtmlviewer, xojostring) -> Unit) {
        // Each hook_ method replaces any earlier callback, so only one callback per event is kept.
        javaScriptResultMethod = javaScriptResult
    }

    open fun hook_javascriptrequest(javaScriptRequest: (mobilehtmlviewer, xojostring, xojoarray<xojovariant>) -> xojostring) {
        javaScriptRequestMethod = javaScriptRequest
    }

    open fun hook_documentbegin(documentBegin: (mobilehtmlviewer, xojostring) -> Unit) {
        documentBeginMethod = documentBegin
    }

    open fun hook_documentcomplete(documentComplete: (mobilehtmlviewer, xojostring) -> Unit) {
        documentCompleteMethod = documentComplete
    }

    open fun hook_error(error: (mobilehtmlviewer, xojonumber, xojostring) -> Unit) {
        errorMethod = error
    }

    open fun hook_cancelload(cancelLoad: (mobilehtmlviewer, xojostring) -> Boolean) {
        // The cancel-load callback is asked on every page start; returning true stops that load.
        cancelLoadMethod = cancelLoad
    }

    open fun hook_titlechanged(titleChanged: (mobilehtmlviewer, xojostring) -> Unit) {
        titleChangedMethod = titleChanged
    }

    open fun hook_newwindow(newWindow: (mobilehtmlviewer, xojostring) -> mobilehtmlviewer) {
        newWindowMethod = newWindow
    }

    open fun hook_documentprogresschanged(documentProgressChanged: (mobilehtmlviewer, xojostring, xojonumber) -> Unit) {
        documentProgressChangedMethod = documentProgressChanged
    }

    /* X------------------------------------------------------------------------X
       |                            METHODS                                     |
       X------------------------------------------------------------------------X */

    @XojoIntrospection(OrigName = "Cancel")
    open fun cancel() {
        // Stops the current load directly, without setting the client's cancel flag, so it is not
        // treated like a load vetoed by the cancel-load callback.
        super.stopLoading()
    }

    @XojoIntrospection(OrigName = "GoBack")
    open fun goback() {
        super.goBack()
    }

    @XojoIntrospection(OrigName = "GoForward")
    open fun goforward() {
        super.goForward()
    }

    @XojoIntrospection(OrigName = "ExecuteJavaScript")
    open fun executejavascript(js: xojostring) {
        // WebView passes the value of the last expression to the callback as a JSON-encoded string
        // on the UI thread. For example, 1+1 gives 2, and the string hi comes back with its quotes
        // as "hi". Nothing is returned to the caller here.
        super.evaluateJavascript(js.toString(), { javaScriptResultMethod?.invoke(this@mobilehtmlviewer, xojostring(it)) })
    }

    @XojoIntrospection(OrigName = "LoadURL")
    open fun loadurl(url: xojostring) {
        loadUrl(url.toString())
    }

    @XojoIntrospection(OrigName = "LoadPage")
    open fun loadpage(html: xojostring) {
        // Base64 encoding lets loadData take arbitrary HTML without escaping characters such as #
        // and %. The bytes are UTF-8 and the = padding is dropped, so hi becomes aGk.
        val encoded = Base64.encodeToString(html.toString().toByteArray(Charsets.UTF_8), Base64.NO_PADDING)
        loadData(encoded, "text/html", "base64")
    }

    open fun loadpage(file: folderitem?) {
        // A null file raises nilobjectexception instead of loading. Otherwise the file's URL path
        // string is loaded like any other URL.
        if (file == null) {
            throw nilobjectexception()
        }
        loadUrl(file.urlpath.toString())
    }

    /**
     * Exposed to page script through the bridge registered in init. WebView runs bridge calls on
     * its own background thread rather than the UI thread, so the request callback runs there too.
     * The overloads differ only in argument count.
     */
    @JavascriptInterface
    fun execute(method: String): String? {
        // With no request callback registered, ?.invoke yields null and the script gets null back.
        val empty = xojoarray<xojovariant>(null)
        // The event's result goes back to the page's script.
        return javaScriptRequestMethod?.invoke(this, xojostring(method), empty)?.toString()
    }

    @JavascriptInterface
    fun execute(method: String, p1: String): String? {
        // Arguments are wrapped in order, so p1 is element 0 of the array passed to the callback.
        // The larger overloads follow the same pattern.
        val arr = xojoarray<xojovariant>(null)
        arr.add(xojovariant(xojostring(p1)))

        return javaScriptRequestMethod?.invoke(this, xojostring(method), arr)?.toString()
    }

    @JavascriptInterface
    fun execute(method: String, p1: String, p2: String): String? {
        val arr = xojoarray<xojovariant>(null)
        arr.add(xojovariant(xojostring(p1)))
        arr.add(xojovariant(xojostring(p2)))

        return javaScriptRequestMethod?.invoke(this, xojostring(method), arr)?.toString()
    }

    @JavascriptInterface
    fun execute(method: String, p1: String, p2: String, p3: String): String? {
        val arr = xojoarray<xojovariant>(null)
        arr.add(xojovariant(xojostring(p1)))
        arr.add(xojovariant(xojostring(p2)))
        arr.add(xojovariant(xojostring(p3)))

        return javaScriptRequestMethod?.invoke(this, xojostring(method), arr)?.toString()
    }

    @JavascriptInterface
    fun execute(method: String, p1: String, p2: String, p3: String, p4: String): String? {
        val arr = xojoarray<xojovariant>(null)
        arr.add(xojovariant(xojostring(p1)))
        arr.add(xojovariant(xojostring(p2)))
        arr.add(xojovariant(xojostring(p3)))
        arr.add(xojovariant(xojostring(p4)))

        return javaScriptRequestMethod?.invoke(this, xojostring(method), arr)?.toString()
    }

    @JavascriptInterface
    fun execute(method: String, p1: String, p2: String, p3: String, p4: String, p5: String): String? {
        // Five strings is the most any overload takes, so a script call with more arguments has no
        // matching method here.
        val arr = xojoarray<xojovariant>(null)
        arr.add(xojovariant(xojostring(p1)))
        arr.add(xojovariant(xojostring(p2)))
        arr.add(xojovariant(xojostring(p3)))
        arr.add(xojovariant(xojostring(p4)))
        arr.add(xojovariant(xojostring(p5)))

        return javaScriptRequestMethod?.invoke(this, xojostring(method), arr)?.toString()
    }

    /* X------------------------------------------------------------------------X
       |                        COMMON FUNCTIONS                                |
       X------------------------------------------------------------------------X */

    private val uiControl = _MobileUIControl(this)

    /**
     * Everything from here on forwards to uiControl. That field is created after the init block
     * has run, so init must not touch these members.
     */
    override fun _CallOpeningEvent() = uiControl._CallOpeningMethod()

    override fun _setName(s: xojostring) = uiControl._setName(s)

    @XojoIntrospection(OrigName = "Left", OrigType = "Integer")
    override var left: xojonumber
        get() = uiControl.left
        set(v) { uiControl.left = v }

    @XojoIntrospection(OrigName = "Top", OrigType = "Integer")
    override var top: xojonumber
        get() = uiControl.top
        set(v) { uiControl.top = v }

    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    override var width: xojonumber
        get() = uiControl.width
        set(v) { uiControl.width = v }

    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    override var height: xojonumber
        get() = uiControl.height
        set(v) { uiControl.height = v }

    @XojoIntrospection(OrigName = "LockLeft", OrigType = "Boolean")
    override var lockleft: Boolean
        get() = uiControl.lockleft
        set(v) { uiControl.lockleft = v }

    @XojoIntrospection(OrigName = "LockRight", OrigType = "Boolean")
    override var lockright: Boolean
        get() = uiControl.lockright
        set(v) { uiControl.lockright = v }

    @XojoIntrospection(OrigName = "LockTop", OrigType = "Boolean")
    override var locktop: Boolean
        get() = uiControl.locktop
        set(v) { uiControl.locktop = v }

    @XojoIntrospection(OrigName = "LockBottom", OrigType = "Boolean")
    override var lockbottom: Boolean
        get() = uiControl.lockbottom
        set(v) { uiControl.lockbottom = v }

    /**
     * The setter gets its own JVM name so it does not share the signature setEnabled(boolean) with
     * View's setter.
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @set:JvmName("SetEnabled_")
    @XojoIntrospection(OrigName = "Enabled", OrigType = "Boolean")
    override var enabled: Boolean
        get() = uiControl.enabled
        set(v) { uiControl.enabled = v }

    @XojoIntrospection(OrigName = "Visible", OrigType = "Boolean")
    override var visible: Boolean
        get() = uiControl.visible
        set(v) { uiControl.visible = v }

    @XojoIntrospection(OrigName = "AccessibilityHint", OrigType = "String")
    override var accessibilityhint: xojostring
        get() = uiControl.accessibilityhint
        set(v) { uiControl.accessibilityhint = v }

    @XojoIntrospection(OrigName = "AccessibilityLabel", OrigType = "String")
    override var accessibilitylabel: xojostring
        get() = uiControl.accessibilitylabel
        set(v) { uiControl.accessibilitylabel = v }

    @XojoIntrospection(OrigName = "Refresh")
    override fun refresh() = uiControl.refresh()

    @XojoIntrospection(OrigName = "SetFocus")
    override fun setfocus() = uiControl.setfocus()

    @XojoIntrospection(OrigName = "ClearFocus")
    override fun clearfocus() = uiControl.clearfocus()

    override fun _ApplyPositioning() = uiControl._ApplyPositioning()

    override fun hook_opening(opening: (mobilecontrol) -> Unit) {
        uiControl.hook_opening(opening)
    }

    override fun hook_closing(closing: (mobilecontrol) -> Unit) {
        uiControl.hook_closing(closing)
    }

    companion object {
        /**
         * A variant is unwrapped and cast, a viewer is returned as is, and any other value raises
         * illegalcastexception.
         */
        operator fun invoke(tocast: Any?): mobilehtmlviewer {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                if (tocast is xojovariant) {
                    return tocast.variantvalue as mobilehtmlviewer
                } else if (tocast is mobilehtmlviewer) {
                    return tocast
                }
                throw illegalcastexception()
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }

        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }
    }
}
