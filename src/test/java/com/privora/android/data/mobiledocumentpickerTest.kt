/*
 * Tests the document picker through Robolectric's activity results. pickerscreen builds the picker
 * in a field, hooks Selected and Canceled in init and sets its owner layout in onCreate. Each test
 * calls open(filter, multiple), reads the intent the screen started, sends a result back with
 * receiveResult and checks what reached the hooks. Documents are content URIs whose streams are
 * registered on the shadow content resolver, so each folderitem reads the text given to
 * document().
 */
package com.privora.android

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class mobiledocumentpickerTest {

    /** A screen holding a document picker, built the way a compiled screen builds its controls. */
    class pickerscreen : mobilescreen() {
        /**
         * The picker is built with the screen at construction, before onCreate, and init hooks it
         * so that both events are in place before any result arrives.
         */
        val picker = mobiledocumentpicker(this)
        var selected: List<folderitem>? = null
        var canceled = 0

        init {
            picker.hook_selected { _, files -> selected = files.toList() }
            picker.hook_canceled { canceled++ }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val layout = FrameLayout(this)
            layout.id = View.generateViewId()
            setContentView(layout)
            _OwnerLayoutID = layout.id
            _Self = this
        }
    }

    /**
     * Registers the text as the stream behind the URI. The folderitem name is the last path
     * segment, so "home/notes.txt" is named "notes.txt".
     */
    private fun document(name: String, text: String): Uri {
        val uri = Uri.parse("content://com.privora.test.documents/$name")
        shadowOf(RuntimeEnvironment.getApplication().contentResolver)
            .registerInputStream(uri, ByteArrayInputStream(text.toByteArray()))
        return uri
    }

    @Test
    fun pickedDocumentReachesSelectedAsFolderitem() {
        val screen = Robolectric.buildActivity(pickerscreen::class.java).setup().get()
        screen.picker.open("text/plain".invoke(), false)

        // open starts an ACTION_OPEN_DOCUMENT for a result, with a single-type filter set as the
        // intent type.
        val started = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.action)
        assertEquals("text/plain", started.type)

        // One document comes back as the result's data and arrives as one folderitem whose File()
        // holds the document's text.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, Intent().setData(document("notes.txt", "hello")))
        val files = screen.selected!!
        assertEquals(1, files.size)
        assertEquals("notes.txt", files[0].name.toString())
        assertEquals("hello", files[0].File().readText())
    }

    @Test
    fun documentsWithTheSameNameKeepTheirOwnContent() {
        val screen = Robolectric.buildActivity(pickerscreen::class.java).setup().get()
        screen.picker.open("text/plain".invoke(), true)
        val started = shadowOf(screen).nextStartedActivityForResult.intent
        // Two documents share the name "notes.txt" under different paths, and each must keep its
        // own text.
        val clip = ClipData.newRawUri("docs", document("home/notes.txt", "home"))
        clip.addItem(ClipData.Item(document("work/notes.txt", "work")))
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, Intent().apply { clipData = clip })
        val files = screen.selected!!
        assertEquals(listOf("notes.txt", "notes.txt"), files.map { it.name.toString() })
        assertEquals(listOf("home", "work"), files.map { it.File().readText() })
    }

    @Test
    fun multipleSelectionAndCancel() {
        val screen = Robolectric.buildActivity(pickerscreen::class.java).setup().get()
        // A filter of two types split by "; " goes into EXTRA_MIME_TYPES, and true sets
        // EXTRA_ALLOW_MULTIPLE.
        screen.picker.open("text/plain; text/csv".invoke(), true)
        val started = shadowOf(screen).nextStartedActivityForResult.intent
        assertArrayEquals(arrayOf("text/plain", "text/csv"), started.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        assertTrue(started.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))

        // Every chosen document reaches the event.
        val clip = ClipData.newRawUri("docs", document("a.txt", "A"))
        clip.addItem(ClipData.Item(document("b.csv", "B")))
        // Several documents come back through clipData, not data.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, Intent().apply { clipData = clip })
        assertEquals(listOf("A", "B"), screen.selected!!.map { it.File().readText() })

        // Backing out, or a result naming no document, is a cancel.
        screen.selected = null
        screen.picker.open("".invoke(), false)
        val again = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals("*/*", again.type)
        shadowOf(screen).receiveResult(again, Activity.RESULT_CANCELED, null)
        screen.picker.open("".invoke(), false)
        // An OK result with an empty intent counts as a cancel too, so canceled reaches 2, and
        // selected stays null after its reset.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertEquals(2, screen.canceled)
        assertNull(screen.selected)
    }
}
