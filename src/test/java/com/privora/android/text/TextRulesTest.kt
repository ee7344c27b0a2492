package com.privora.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextRulesTest {

    // The byte forms cut UTF-8 text at byte offsets and give back text in the string's encoding.
    @Test
    fun byteFunctionsCutUtf8TextAtByteOffsets() {
        val s = "héllo".invoke() // é takes two bytes
        assertEquals("hé", s.leftbytes(3.invoke()).toString())
        assertEquals("é", s.middlebytes(1.invoke(), 2.invoke()).toString())
        assertEquals("llo", s.rightbytes(3.invoke()).toString())
        // Byte offset 4 lies past the character count 3 but inside the 6 bytes.
        assertEquals("é", "ééé".invoke().middlebytes(4.invoke(), 2.invoke()).toString())
    }

    @Test
    fun decodeUrlComponentReadsEscapesInTheGivenEncoding() {
        assertEquals("café crème", decodeurlcomponent("caf%E9%20cr%E8me".invoke(), encodings.isolatin1).toString())
    }

    @Test
    fun replaceLineEndingsWithEmptyTextRemovesThem() {
        assertEquals("abc", "a\r\nb\nc".invoke().replacelineendings("".invoke()).toString())
    }

    @Test
    fun memoryBlockReadsAndJoinsBytesFaithfully() {
        val word = memoryblock(4.invoke())
        word.uint32value(0.invoke(), 4294967295L.invoke())
        assertEquals(4294967295L, word.uint32value(0.invoke()).toLong())

        // CString writes every byte of the text and then its terminator.
        val c = memoryblock(4.invoke())
        for (i in 0..3) c.byte(i.invoke(), 255.invoke())
        c.cstring(0.invoke(), "é".invoke())
        assertEquals(0, c.byte(2.invoke()).toInt())

        // Joining takes all bytes of both blocks, even after MidB moved the read position.
        val a = memoryblock(2.invoke())
        a.byte(0.invoke(), 1.invoke())
        a.byte(1.invoke(), 2.invoke())
        a.midb(1.invoke(), 1.invoke())
        val b = memoryblock(1.invoke())
        b.byte(0.invoke(), 3.invoke())
        val joined = a + b
        assertEquals(listOf(1, 2, 3), (0..2).map { joined.byte(it.invoke()).toInt() })
        assertTrue(joined.littleendian)
    }

    @Test
    fun regexOptionsChangedAfterThePatternApply() {
        val re = regex()
        re.searchpattern = "B".invoke()
        re.options.casesensitive = true
        assertNull(re.search("abc".invoke()))

        // Greedy false makes the pattern's quantifiers lazy, and lazy ones greedy.
        val tags = regex()
        tags.searchpattern = "<.+>".invoke()
        assertEquals("<b>bold</b>", tags.search("<b>bold</b>".invoke())!!.subexpressionstring(invoke(0)).toString())
        tags.options.greedy = false
        assertEquals("<b>", tags.search("<b>bold</b>".invoke())!!.subexpressionstring(invoke(0)).toString())
        assertEquals("</b>", tags.search()!!.subexpressionstring(invoke(0)).toString())
        tags.searchpattern = "<.+?>".invoke()
        assertEquals("<b>bold</b>", tags.search("<b>bold</b>".invoke())!!.subexpressionstring(invoke(0)).toString())
    }

    @Test
    fun replaceAfterAFailedSearchWorksOnTheNewText() {
        val re = regex()
        re.searchpattern = "o".invoke()
        re.replacementpattern = "0".invoke()
        assertEquals("o", re.search("foo".invoke())!!.subexpressionstring(invoke(0)).toString())
        assertNull(re.search("xyz".invoke()))
        assertEquals("hell0 world", re.replace("hello world".invoke()).toString())
    }
}
