/*
 * Exercises each way mobilesharingpanel shares: one file, several files, text, a URL and a
 * picture. Each test checks the intent the panel wraps in a chooser and the Completed and
 * Cancelled events it raises. installReceiver registers another app's activity so that the send
 * intent resolves; without one the panel starts nothing and reports a cancel. Files are written
 * under specialfolder.documents, which providerRootsAsOnDevice maps into the app's FileProvider,
 * so read can open the shared content URIs and compare their bytes.
 */
package com.privora.android

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharingPanelTest {

    @Before
    fun roots() = providerRootsAsOnDevice()

    /**
     * Counts the events the panel raises. The hooks are attached in init, so it must be built
     * before the share call it is meant to observe.
     */
    private class events(panel: mobilesharingpanel) {
        var completed = 0
        var cancelled = 0
        init {
            panel.hook_completed { completed++ }
            panel.hook_cancelled { cancelled++ }
        }
    }

    private fun openScreen(): sharetestscreen = Robolectric.buildActivity(sharetestscreen::class.java).setup().get()

    /** Another app that receives ACTION_SEND, so the send intent resolves. */
    private fun installReceiver(screen: sharetestscreen, action: String) {
        val other = ComponentName("com.other.app", "com.other.app.Receiver")
        val pm = shadowOf(screen.packageManager)
        pm.addActivityIfNotPresent(other)
        pm.addIntentFilterForActivity(other, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("*/*")
        })
    }

    /**
     * Writes the file under the documents folder that the provider's roots cover, so the provider
     * can give the file a content URI.
     */
    private fun documentsFile(name: String, text: String): folderitem {
        val f = specialfolder.documents!!.child(xojostring(name))!!
        f.File().writeText(text)
        return f
    }

    /** The intent the chooser carries, after checking that a chooser was started. */
    private fun sharedIntent(screen: sharetestscreen): Intent {
        // nextStartedActivity removes the intent it returns, so each call takes one chooser and
        // later calls see only what was started afterwards.
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Suppress("DEPRECATION")
    private fun stream(intent: Intent): Uri = intent.getParcelableExtra(Intent.EXTRA_STREAM)!!

    /**
     * Opening the URI through the app's resolver goes through the FileProvider, which proves the
     * URI leads to the file's bytes and not just that it has the right form.
     */
    private fun read(uri: Uri): ByteArray =
        mobileapplication.appContext().contentResolver.openInputStream(uri)!!.use { it.readBytes() }

    @Test
    fun sharingADocumentHandsTheReceiverAContentUriOfItsBytes() {
        val screen = openScreen()
        installReceiver(screen, Intent.ACTION_SEND)
        val panel = mobilesharingpanel()
        val seen = events(panel)

        panel.sharefile(documentsFile("report.txt", "quarterly figures"), screen)

        val send = sharedIntent(screen)
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = stream(send)
        assertEquals("content", uri.scheme)
        assertEquals(appFileProvider, uri.authority)
        assertEquals("quarterly figures", String(read(uri)))
        // Masking isolates FLAG_GRANT_READ_URI_PERMISSION, whose value is 1, so a result of 1
        // means the receiver is granted read access to the URI.
        assertEquals(1, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Completed is counted right after the chooser starts; no receiver is ever run.
        assertEquals(1, seen.completed)
        assertEquals(0, seen.cancelled)
    }

    @Test
    fun sharingTextAndUrls() {
        val screen = openScreen()
        installReceiver(screen, Intent.ACTION_SEND)
        val panel = mobilesharingpanel()
        val seen = events(panel)

        panel.sharetext(xojostring("hello there"))
        val text = sharedIntent(screen)
        assertEquals("text/plain", text.type)
        assertEquals("hello there", text.getStringExtra(Intent.EXTRA_TEXT))

        // A URL that is not a file goes out as text, the same way sharetext sends it.
        panel.shareurl(xojostring("https://example.com/a?b=1"))
        assertEquals("https://example.com/a?b=1", sharedIntent(screen).getStringExtra(Intent.EXTRA_TEXT))

        // A file: URL is shared as the file itself.
        val doc = documentsFile("linked.txt", "by url")
        // urlpath gives the file's file: URL, which the panel shares as the file itself, so it
        // sends a stream and no EXTRA_TEXT.
        panel.shareurl(doc.urlpath)
        val send = sharedIntent(screen)
        assertNull(send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("by url", String(read(stream(send))))
        // Three shares, three Completed events.
        assertEquals(3, seen.completed)
    }

    @Test
    fun severalFilesKeepTheirOrderAndNoReceiverIsACancel() {
        val screen = openScreen()
        val panel = mobilesharingpanel()
        val seen = events(panel)

        // Nothing on the device takes the send intent.
        panel.sharefile(documentsFile("alone.txt", "x"))
        // No activity matches ACTION_SEND, so nothing is started and Cancelled is raised instead
        // of Completed.
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(1, seen.cancelled)

        // Several files go out with ACTION_SEND_MULTIPLE, so the receiver must declare that
        // action; a filter for ACTION_SEND alone would not match.
        installReceiver(screen, Intent.ACTION_SEND_MULTIPLE)
        val files = xojoarray<folderitem>()
        files.add(documentsFile("one.txt", "1"))
        files.add(documentsFile("two.txt", "2"))
        panel.sharefile(files)
        val send = sharedIntent(screen)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        @Suppress("DEPRECATION")
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URIs keep the array's order: the first reads "1" and the second reads "2".
        assertEquals(listOf("1", "2"), uris.map { String(read(it)) })
        assertEquals(1, seen.completed)

        // An empty array starts nothing and reports nothing.
        panel.sharefile(xojoarray<folderitem>())
        assertNull(shadowOf(screen).nextStartedActivity)
        // Both counts are unchanged from before the empty share, so neither event fires.
        assertEquals(1, seen.completed)
        assertEquals(1, seen.cancelled)
    }

    @Test
    fun sharingAPictureHandsOverAPng() {
        val screen = openScreen()
        val panel = mobilesharingpanel()
        // picture takes the width, 8, then the height, 6; the colour is painted straight onto its
        // backing bitmap.
        val pic = picture(xojonumber(8), xojonumber(6))
        pic.getBitmap.eraseColor(0xFF336699.toInt())

        panel.sharepicture(pic)
        val send = sharedIntent(screen)
        assertEquals("image/png", send.type)
        val bytes = read(stream(send))
        // A PNG stream begins with byte 0x89 followed by the letters P, N and G, so the first four
        // bytes show the panel encoded PNG.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), bytes.copyOf(4))
        val back = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(pic.getBitmap.width, back.width)
        // PNG is lossless, so the painted colour survives the round trip at any pixel, here (2,
        // 2).
        assertEquals(0xFF336699.toInt(), back.getPixel(2, 2))
    }
}
