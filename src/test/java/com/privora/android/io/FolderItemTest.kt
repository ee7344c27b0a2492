/*
 * Exercises folderitem and the text and binary streams under Robolectric. Items are reached from
 * specialfolder locations, then written, read back, sought and deleted. Each writer is closed
 * before the file's bytes are read directly through File() and compared. Encoding, byte order and
 * position are stream properties that can change between calls. Missing files, missing folders,
 * null items and unsupported URL schemes each raise an exception.
 */
package com.privora.android

import android.net.Uri
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FolderItemTest {

    private fun n(v: Int) = xojonumber(v)
    private fun s(v: String) = xojostring(v)

    @Test
    fun textAndBytesRoundTripInDocuments() {
        val docs = specialfolder.documents!!
        // specialfolder is made once per process, so only the folder's own name is compared with
        // this test's application context.
        assertEquals(mobileapplication.appContext().filesDir.name, docs.name.toString())
        val folder = docs.child(s("iotest"))!!
        // child only names an item; the folder exists on disk once mkdirs has made it.
        assertTrue(folder.File().mkdirs())
        assertTrue(folder.exists)

        val text = folder.child(s("notes.txt"))!!
        // writeline ends the first line and write leaves the second unterminated; readline returns
        // both without line endings.
        val out = textoutputstream.create(text)
        out.writeline(s("first line"))
        out.write(s("second"))
        out.close()
        val input = textinputstream.open(text)
        assertEquals("first line", input.readline().toString())
        assertEquals("second", input.readline().toString())
        input.close()
        // ReadAll after a ReadLine gives the rest and ends at the file's end.
        val rest = textinputstream.open(text)
        rest.readline()
        assertEquals("second", rest.readall().toString())
        assertEquals(text.File().length(), rest.byteposition.toLong())
        rest.close()

        val bin = folder.child(s("data.bin"))!!
        // With true, create may replace an existing file; the seek test shows that false on an
        // existing file raises ioexception.
        val bout = binarystream.create(bin, true)!!
        bout.writeint32(n(123456))
        bout.writedouble(xojonumber(2.5))
        bout.write(s("abc"))
        bout.close()
        // Values are read back in the order and widths written: four bytes, eight bytes, then
        // three bytes of text.
        val bin2 = binarystream.open(bin)!!
        assertEquals(123456, bin2.readint32().toInt())
        assertEquals(2.5, bin2.readdouble().toDouble(), 0.0)
        assertEquals("abc", bin2.read(n(3)).toString())
        bin2.close()

        assertTrue(text.File().delete())
        assertFalse(text.exists)
    }

    // Text is written and read in the stream's Encoding, Latin-1 as well as UTF-8.
    @Test
    fun textStreamsWriteAndReadInTheirEncoding() {
        val f = specialfolder.temporary!!.child(s("encoded.txt"))!!
        val latin1 = byteArrayOf(0x47, 0x72, 0xFC.toByte(), 0xDF.toByte(), 0x65)
        val out = textoutputstream.create(f)
        out.encoding = encodings.isolatin1
        out.write(s("Grüße"))
        out.close()
        // Five characters written in Latin-1 give five bytes, one per character, and reading them
        // with the same encoding restores the text.
        assertArrayEquals(latin1, f.File().readBytes())
        val input = textinputstream.open(f)
        input.encoding = encodings.isolatin1
        assertEquals("Grüße", input.readall().toString())
        input.close()

        // Appended in the default UTF-8, and read back after the Latin-1 bytes.
        val more = textoutputstream.open(f)
        more.write(s("Grüße"))
        more.close()
        // textoutputstream.open appends to the file rather than truncating it, so the UTF-8 bytes
        // follow the Latin-1 bytes.
        assertArrayEquals(latin1 + "Grüße".toByteArray(Charsets.UTF_8), f.File().readBytes())
        val again = textinputstream.open(f)
        // Reading five bytes with an explicit Latin-1 encoding stops exactly at the UTF-8 part.
        // readline then decodes that part in the stream's default encoding.
        assertEquals("Grüße", again.read(n(5), encodings.isolatin1).toString())
        assertEquals("Grüße", again.readline().toString())
        again.close()
    }

    // LittleEndian decides the byte order of multi-byte values, written and read.
    @Test
    fun binaryStreamFollowsLittleEndian() {
        val f = specialfolder.temporary!!.child(s("order.bin"))!!
        val out = binarystream.create(f, true)!!
        out.writeint32(n(1))
        out.writedouble(xojonumber(2.5))
        out.littleendian = false
        out.writeint16(n(2))
        out.close()
        // The int32 1 takes four bytes with its lowest byte first, and the double takes eight.
        // After littleendian is set to false, the int16 2 is written with its highest byte first.
        assertArrayEquals(byteArrayOf(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0x40, 0, 2), f.File().readBytes())
        val input = binarystream.open(f)!!
        assertEquals(1, input.readint32().toInt())
        assertEquals(2.5, input.readdouble().toDouble(), 0.0)
        // The reader must switch byte order at the same point as the writer for the int16 to read
        // as 2.
        input.littleendian = false
        assertEquals(2, input.readint16().toInt())
        input.close()
    }

    @Test
    fun textStreamPositionFollowsReadLineAndSeeks() {
        val f = specialfolder.temporary!!.child(s("lines.txt"))!!
        f.File().writeText("one\ntwo\nthree")
        val input = textinputstream.open(f)
        assertEquals("one", input.readline().toString())
        // byteposition counts bytes: "one" plus its newline is four.
        assertEquals(4, input.byteposition.toInt())
        // Eight bytes cover "one\ntwo\n", so the next three bytes read are the start of "three".
        input.byteposition = n(8)
        assertEquals("thr", input.read(n(3), null).toString())
        input.close()
    }

    @Test
    fun binaryStreamSeeksFromTheStartAndKeepsAnExistingFile() {
        val f = specialfolder.temporary!!.child(s("seek.bin"))!!
        val out = binarystream.create(f, true)!!
        out.write(s("abcdefgh"))
        out.close()
        assertThrows(ioexception::class.java) { binarystream.create(f, false) }
        val input = binarystream.open(f)!!
        assertEquals("ab", input.read(n(2)).toString())
        // The position counts from the file's start, not from the two bytes already read, so byte
        // 5 is "f".
        input.byteposition = n(5)
        assertEquals("fg", input.read(n(2)).toString())
        input.close()
    }

    @Test
    fun missingFilesRaiseIOException() {
        val missing = specialfolder.temporary!!.child(s("no-such-file.txt"))!!
        assertFalse(missing.exists)
        assertThrows(ioexception::class.java) { textinputstream.open(missing) }
        assertThrows(ioexception::class.java) { binarystream.open(missing) }
        val inMissingFolder = missing.child(s("inner.txt"))
        // This item's parent is a missing file, so no file can be created inside it.
        assertThrows(ioexception::class.java) { textoutputstream.create(inMissingFolder) }
        // A null item raises nilobjectexception rather than an I/O error.
        assertThrows(nilobjectexception::class.java) { textinputstream.open(null) }
    }

    @Test
    fun urlPathModeReadsFileAndContentUrls() {
        val f = specialfolder.caches!!.child(s("shared file.txt"))!!
        // In url mode, the item's own file URL resolves back to the same native path, including
        // the space in the name.
        val byUrl = folderitem(f.urlpath, folderitem.pathmodes.url)
        assertEquals(f.nativepath.toString(), byUrl.nativepath.toString())

        // A content URL is copied into the cache; the item keeps the URL it came from.
        val url = "content://com.example.docs/document/report.txt"
        // The shadow content resolver serves these bytes for the URL, so no real provider is
        // involved.
        shadowOf(mobileapplication.appContext().contentResolver)
            .registerInputStream(Uri.parse(url), "report body".byteInputStream())
        val fromContent = folderitem(s(url), folderitem.pathmodes.url)
        assertEquals("report.txt", fromContent.name.toString())
        assertEquals(url, fromContent.urlpath.toString())
        assertEquals("report body", textinputstream.open(fromContent).readall().toString())

        // A web address is refused in url mode with unsupportedformatexception.
        assertThrows(unsupportedformatexception::class.java) { folderitem(s("https://example.com/a.txt"), folderitem.pathmodes.url) }
    }
}
