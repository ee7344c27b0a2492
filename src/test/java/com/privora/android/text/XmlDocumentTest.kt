/*
 * Covers the runtime's XML layer. xmldocument parses, builds, queries through xql, serialises and
 * runs XSLT; xmlreader parses by events, fed in chunks, from a file or with a DTD. The reader
 * tests append each hooked event to a StringBuilder, so one string comparison checks both which
 * events fire and their order. Failures surface as the runtime's own exceptions: xmlexception with
 * a reader error number for malformed text, and ioexception or nilobjectexception for files.
 */
package com.privora.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XmlDocumentTest {

    /**
     * A text-output stylesheet that writes each library/book as its id attribute, "=", its text
     * and ";", so the transform's result is one flat line.
     */
    private val stylesheet = """
        <xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
          <xsl:output method="text"/>
          <xsl:template match="/">
            <xsl:for-each select="library/book"><xsl:value-of select="@id"/>=<xsl:value-of select="."/>;</xsl:for-each>
          </xsl:template>
        </xsl:stylesheet>
    """.trimIndent()

    // Parse, add an element with attribute and text, query it, serialise it,
    // transform it, and reject malformed text.
    @Test
    fun documentIsParsedExtendedQueriedSerialisedAndTransformed() {
        val doc = xmldocument("<library><book id=\"1\">Dune</book></library>".invoke())
        val book = doc.createelement("book".invoke())
        book.setattribute("id".invoke(), "2".invoke())
        book.appendchild(doc.createtextnode("Emma".invoke()))
        // Appending under documentelement puts the new book after the parsed one, which sets the
        // order the serialised and transformed results show.
        doc.documentelement!!.appendchild(book)

        // The predicate matches only the added book, so a length of 1 shows the attribute set
        // through setattribute can be queried.
        val found = doc.xql("//book[@id='2']".invoke())!!
        assertEquals(1, found.length.toInt())
        assertEquals("<book id=\"2\">Emma</book>", found.item(0.invoke()).tostring.toString())

        // The serialised text has the declaration and no whitespace between elements, so the
        // expected string must match it exactly.
        assertEquals(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><library><book id=\"1\">Dune</book><book id=\"2\">Emma</book></library>",
            doc.tostring.toString())

        assertEquals("1=Dune;2=Emma;", doc.transform(xmlstylesheet(stylesheet.invoke())).toString())

        // The mismatched closing tag makes the text malformed; errornumber carries the reader's
        // syntax-error constant.
        val e = assertThrows(xmlexception::class.java) { xmldocument("<library><book></library>".invoke()) }
        assertEquals(xmlreader.XML_ERROR_SYNTAX.toInt(), e.errornumber.toInt())

        // A missing or nil file is reported with the runtime's exceptions.
        val missing = specialfolder.temporary!!.child("no-such.xml".invoke())
        assertThrows(ioexception::class.java) { xmldocument(missing) }
        assertThrows(nilobjectexception::class.java) { xmldocument(null as folderitem?) }
    }

    // A document fed in two chunks raises XmlDecl in order with the other events, and
    // one that needs an external DTD without standalone="yes" raises NotStandalone.
    @Test
    fun readerRaisesXmlDeclForChunkedInput() {
        val events = StringBuilder()
        val reader = xmlreader()
        reader.hook_startdocument { events.append("start;") }
        reader.hook_xmldecl { _, version, encoding, standalone -> events.append("decl $version $encoding $standalone;") }
        reader.hook_notstandalone { events.append("notstandalone;") }
        reader.hook_startelement { _, name, _ -> events.append("<$name>") }
        reader.hook_characters { _, text -> events.append(text) }
        reader.hook_endelement { _, name -> events.append("</$name>") }
        // false marks that more input follows, and the second chunk passes true to end the
        // document. standalone="yes" reaches the XmlDecl hook as true.
        reader.parse("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><a><b>1</b>".invoke(), false)
        reader.parse("<b>2</b></a>".invoke(), true)
        assertEquals("start;decl 1.0 UTF-8 true;<a><b>1</b><b>2</b></a>", events.toString())

        val dtd = java.io.File.createTempFile("doc", ".dtd").apply { writeText("<!ELEMENT a EMPTY>") }
        events.setLength(0)
        // This declaration has no encoding, so the expected text has an empty field between 1.0
        // and false. An external DTD without standalone makes the reader raise NotStandalone
        // before the first element, and the empty <a/> still raises both start and end.
        reader.parse("<?xml version=\"1.0\"?><!DOCTYPE a SYSTEM \"${dtd.toURI()}\"><a/>".invoke())
        assertEquals("start;decl 1.0  false;notstandalone;<a></a>", events.toString())

        // A declared group of one member is a sequence holding that member.
        var model: xmlcontentmodel? = null
        // Only a's declaration is kept, because b's EMPTY declaration passes through the same
        // hook.
        reader.hook_elementdecl { _, name, m -> if (name.toString() == "a") model = m }
        reader.parse("<!DOCTYPE a [<!ELEMENT a (b)><!ELEMENT b EMPTY>]><a><b/></a>".invoke())
        assertEquals(xmlcontentmodel.XML_CTYPE_SEQ.toInt(), model!!.type.toInt())
        assertEquals("b", model!!.child(0.invoke())!!.name.toString())
    }

    // A file without an XML declaration is read in the encoding the reader was made with.
    @Test
    fun readerDecodesAFileInItsEncoding() {
        // The file is written in ISO-8859-1 with no declaration, so é is a single byte that is not
        // valid UTF-8. The reader gives é back only by using the encoding passed to its
        // constructor.
        val f = java.io.File.createTempFile("latin", ".xml").apply { writeBytes("<a>h\u00e9</a>".toByteArray(Charsets.ISO_8859_1)) }
        val reader = xmlreader("ISO-8859-1".invoke())
        val text = StringBuilder()
        reader.hook_characters { _, chars -> text.append(chars) }
        reader.parse(folderitem(f))
        assertEquals("h\u00e9", text.toString())
    }

    // The SAX form of transform hands the result tree to the xmlxslthandler hooks.
    @Test
    fun transformFeedsTheHandlerHooks() {
        val doc = xmldocument("<list><item>a</item><item>b</item></list>".invoke())
        val xsl = xmlstylesheet("""
            <xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
              <xsl:template match="/list"><out><xsl:for-each select="item"><v><xsl:value-of select="."/></v></xsl:for-each></out></xsl:template>
            </xsl:stylesheet>
        """.trimIndent().invoke())
        val events = StringBuilder()
        val handler = xmlxslthandler()
        handler.hook_startelementname { _, name, _ -> events.append("<").append(name).append(">") }
        handler.hook_characters { _, text -> events.append(text) }
        handler.hook_endelement { _, name -> events.append("</").append(name).append(">") }

        // Given a handler, transform passes the result tree to the hooks as events, which rebuild
        // it here as tags.
        doc.transform(xsl, handler)

        assertEquals("<out><v>a</v><v>b</v></out>", events.toString())
    }
}
