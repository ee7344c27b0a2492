package com.privora.android

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.StringReader
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.sax.SAXResult
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Document
import org.xml.sax.InputSource
import org.xml.sax.SAXParseException
import org.xml.sax.ext.LexicalHandler
import org.xml.sax.helpers.DefaultHandler

/**
 * Wraps a DOM Document. It creates the nodes that are later appended into it, and it is what
 * ownerdocument returns for every node. Documents are namespace aware, so an XSL stylesheet loaded
 * into an xmlstylesheet keeps its xsl: namespace for transform.
 */
open class xmldocument : xmlnode {

    @XojoIntrospection(OrigName = "Constructor")
    constructor() : super(newbuilder().newDocument()) {
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(xml: xojostring) : super() {
        this.loadxml(xml)
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(file: folderitem?) : super() {
        this.loadxml(file)
    }

    /**
     * The Char argument is ignored, so this matches the no-argument constructor.
     */
    constructor(c: Char) : this()

    constructor(doc: Document) : super(doc) {
    }

    internal val document: Document
        get() = this.node as Document

    @XojoIntrospection(OrigName = "DocumentElement", OrigType = "XMLElement", CanWrite = false)
    open val documentelement: xmlelement?
        get() { // The root element, or nil for an empty document
            return this.document.documentElement?.let { xmlelement(it) }
        }

    @XojoIntrospection(OrigName = "LoadXml")
    open fun loadxml(xml: xojostring) {
        // Replaces the content of this document with the parsed text
        this.node = parse(InputSource(StringReader(xml.toString())))
    }

    @XojoIntrospection(OrigName = "LoadXml")
    open fun loadxml(file: folderitem?) {
        // Replaces the content of this document with the parsed file
        if (file == null) throw nilobjectexception()
        val input = try {
            FileInputStream(file.File())
        } catch (e: FileNotFoundException) {
            throw ioexception(e.message)
        }
        // `use` closes the stream whether parse returns or throws.
        input.use { stream ->
            this.node = parse(InputSource(stream))
        }
    }

    @XojoIntrospection(OrigName = "CreateElement", OrigType = "XMLElement")
    open fun createelement(name: xojostring): xmlelement {
        // Creates a namespace-unaware element owned by this document; it is not yet in the tree
        return xmlelement(this.document.createElement(name.toString()))
    }

    @XojoIntrospection(OrigName = "CreateElement", OrigType = "XMLElement")
    open fun createelement(uri: xojostring, name: xojostring): xmlelement {
        // Creates an element in the namespace uri; name may carry a prefix
        return xmlelement(this.document.createElementNS(uri.toString(), name.toString()))
    }

    @XojoIntrospection(OrigName = "CreateTextNode", OrigType = "XMLTextNode")
    open fun createtextnode(text: xojostring): xmltextnode {
        return xmltextnode(this.document.createTextNode(text.toString()))
    }

    @XojoIntrospection(OrigName = "CreateComment", OrigType = "XMLComment")
    open fun createcomment(data: xojostring): xmlcomment {
        return xmlcomment(this.document.createComment(data.toString()))
    }

    @XojoIntrospection(OrigName = "CreateCDataSection", OrigType = "XMLCDATASection")
    open fun createcdatasection(data: xojostring): xmlcdatasection {
        return xmlcdatasection(this.document.createCDATASection(data.toString()))
    }

    @XojoIntrospection(OrigName = "CreateProcessingInstruction", OrigType = "XMLProcessingInstruction")
    open fun createprocessinginstruction(target: xojostring, data: xojostring): xmlprocessinginstruction {
        return xmlprocessinginstruction(this.document.createProcessingInstruction(target.toString(), data.toString()))
    }

    @XojoIntrospection(OrigName = "CreateAttribute", OrigType = "XMLAttribute")
    open fun createattribute(name: xojostring): xmlattribute {
        // The attribute is free-standing until set on an element with SetAttributeNode
        return xmlattribute(this.document.createAttribute(name.toString()))
    }

    @XojoIntrospection(OrigName = "CreateAttribute", OrigType = "XMLAttribute")
    open fun createattribute(uri: xojostring, name: xojostring): xmlattribute {
        return xmlattribute(this.document.createAttributeNS(uri.toString(), name.toString()))
    }

    @XojoIntrospection(OrigName = "ToString", OrigType = "String", CanWrite = false)
    override val tostring: xojostring
        get() { // The whole document, starting with the XML declaration
            try {
                // Without this the declaration would carry standalone="no".
                this.document.xmlStandalone = true
                val transformer = TransformerFactory.newInstance().newTransformer()
                val writer = StringWriter()
                transformer.transform(DOMSource(this.node), StreamResult(writer))
                return writer.toString().invoke()
            } catch (e: Exception) {}
            this.lasterror = xmldomexception.NOT_OK
            return "".invoke()
        }

    @XojoIntrospection(OrigName = "Transform", OrigType = "String")
    open fun transform(xsl: xmlstylesheet?): xojostring {
        // Applies the stylesheet to this document and returns the output as text
        val writer = StringWriter()
        this.runtransform(xsl, StreamResult(writer))
        return writer.toString().invoke()
    }

    @XojoIntrospection(OrigName = "Transform")
    open fun transform(xsl: xmlstylesheet?, handler: xmlxslthandler?) {
        // Applies the stylesheet and hands the output, as SAX events, to the handler's hooks
        val sax = handler!!.createhandler()
        val result = SAXResult(sax)
        result.lexicalHandler = sax as LexicalHandler
        this.runtransform(xsl, result)
    }

    private fun runtransform(xsl: xmlstylesheet?, result: javax.xml.transform.Result) {
        if (xsl == null) throw nilobjectexception()
        try {
            val transformer = TransformerFactory.newInstance().newTransformer(DOMSource(xsl.node))
            transformer.transform(DOMSource(this.node), result)
        } catch (e: TransformerException) {
            // A stylesheet that does not compile or fails while running is reported as
            // QUERY_EXECUTION_ERROR.
            throw xmlexception(xojostring(e.messageAndLocation ?: e.message ?: ""), xmldomexception.QUERY_EXECUTION_ERROR)
        }
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        private fun newbuilder(): DocumentBuilder {
            val factory = DocumentBuilderFactory.newInstance()
            factory.isNamespaceAware = true
            val builder = factory.newDocumentBuilder()
            builder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
            return builder
        }

        /**
         * Malformed text raises xmlexception with XML_ERROR_SYNTAX, as xmlreader does; its line
         * property holds the line the parser stopped at. DefaultHandler rethrows fatal errors and
         * keeps the builder from printing them, so the failure is reported only through the
         * exception.
         */
        private fun parse(source: InputSource): Document {
            val builder = newbuilder()
            builder.setErrorHandler(DefaultHandler())
            try {
                return builder.parse(source)
            } catch (e: SAXParseException) {
                throw object : xmlexception(xojostring(e.message ?: ""), xmlreader.XML_ERROR_SYNTAX) {
                    override val line: xojostring = xojostring(e.lineNumber.toString())
                }
            } catch (e: org.xml.sax.SAXException) {
                throw xmlexception(xojostring(e.message ?: ""), xmlreader.XML_ERROR_SYNTAX)
            }
        }

        // Casts a variant or object to xmldocument, raising the runtime's exceptions on failure
        operator fun invoke(tocast: Any?): xmldocument {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                return if (tocast is xojovariant) {
                    tocast.variantvalue as xmldocument
                } else if (tocast is xmldocument) {
                    tocast
                } else {
                    throw illegalcastexception()
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
