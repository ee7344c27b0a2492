/*
 * Parses XML from a string or a file with a SAX parser and passes each parser callback on to
 * optional function hooks that callers install through the hook_ methods. Every parse builds a new
 * SAXParser and wires it to three handler objects: an internal DefaultHandler, a LexicalHandler
 * and a DeclHandler. Each handler is a closure over this reader. Before parsing, a regex reads the
 * XML declaration at the head of the input, and that result is reported just after startDocument.
 * Most callbacks save the markup of their event in _currenteventtext, so that defaultcurrent can
 * forward it to the default hook while the callback runs. Parse errors record a line, a column and
 * XML_ERROR_SYNTAX, then leave as an xmlreaderexception.
 */
package com.privora.android

import com.privora.android.invoke as xojo
import java.io.FileInputStream
import java.io.StringReader
import java.util.LinkedHashMap
import javax.xml.parsers.SAXParser
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.SAXParseException
import org.xml.sax.ext.DeclHandler
import org.xml.sax.ext.LexicalHandler
import org.xml.sax.helpers.DefaultHandler

/**
 * Hooks, position counters and the error code live on the instance and carry over from one parse
 * to the next; each parse replaces only the SAX parser and its handlers.
 */
open class xmlreader {
    /**
     * The character is ignored, so the reader keeps the default UTF-8 encoding and the empty
     * namespace separator.
     */
    constructor(c: Char) {}

    constructor() {}

    /**
     * The encoding given here is read only by the file form of parse, and only when the file's own
     * declaration names no encoding.
     */
    @XojoIntrospection(OrigName="Constructor")
    constructor(xmlencoding: xojostring) {
        this.xmlencoding = xmlencoding
    }

    /**
     * Stays UTF-8 unless a constructor or reset replaces it.
     */
    private var xmlencoding: xojostring = xojo("UTF-8")

    /**
     * For parsing, the separator matters only as empty or non-empty: a non-empty one makes the
     * factory namespace-aware, and createexternalentityreader passes the same value on to the
     * child reader.
     */
    @XojoIntrospection(OrigName="Constructor")
    constructor(xmlencoding: xojostring, namespaceseparator: xojostring) {
        this.xmlencoding = xmlencoding
        this.namespaceseparator = namespaceseparator
    }

    /**
     * Empty by default, which gives namespace-unaware parsing, so element names arrive as
     * qualified names and no prefix-mapping events fire.
     */
    private var namespaceseparator: xojostring = xojo("")
    /**
     * Replaced by every parse and set back to null by reset.
     */
    private var saxparser: SAXParser? = null
    /**
     * createexternalentityreader builds this with its own encoding and this reader's separator,
     * and freeexternalentityreader drops it.
     */
    private var childparser: xmlreader? = null

    private var _currentbytecount: xojonumber = xojo(0)
    private var _currentbyteindex: xojonumber = xojo(0)
    private var _currentcolumnnumber: xojonumber = xojo(0)
    /**
     * The warning, error and fatalError callbacks set this and the column from the
     * SAXParseException, and so does the outer catch of each parse; reset sets both to zero.
     */
    private var _currentlinenumber: xojonumber = xojo(0)
    /**
     * Each parse sets this to XML_ERROR_NONE just before the parser runs and raises it to
     * XML_ERROR_SYNTAX on any error, so its value after a parse shows whether anything went wrong.
     */
    private var _errorcode: xojonumber = xojo(0)
    private var _setdefaulthandler: Boolean = false
    private var _setdefaulthandlerexpand: Boolean = false
    /**
     * Markup of the event being handled, rebuilt by the callback that handles it; for the element
     * <a x="1"> it becomes <a x="1"> and for its end tag </a>.
     */
    private var _currenteventtext: xojostring = xojo("")
    // Text handed to parse with isfinal false, held until the call that ends the document.
    private var _heldtext = StringBuilder()
    // The XML declaration at the start of the document being parsed, or null if it has none.
    private var _xmldecl: MatchResult? = null

    /**
     * Base property
     */
    @XojoIntrospection(OrigName="Base", OrigType="String")
    var base: xojostring = xojo("")

    /**
     * Error code constants
     */
    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * XML_ERROR_None constant
         */
        val XML_ERROR_NONE: xojonumber = xojo(0)

        /**
         * XML_ERROR_NoMemory constant
         */
        val XML_ERROR_NO_MEMORY: xojonumber = xojo(1)

        /**
         * XML_ERROR_Syntax constant
         */
        val XML_ERROR_SYNTAX: xojonumber = xojo(2)

        /**
         * XML_ERROR_NoElements constant
         */
        val XML_ERROR_NO_ELEMENTS: xojonumber = xojo(3)

        /**
         * XML_ERROR_InvalidToken constant
         */
        val XML_ERROR_INVALID_TOKEN: xojonumber = xojo(4)

        /**
         * XML_ERROR_UnclosedToken constant
         */
        val XML_ERROR_UNCLOSED_TOKEN: xojonumber = xojo(5)

        /**
         * XML_ERROR_PartialChar constant
         */
        val XML_ERROR_PARTIAL_CHAR: xojonumber = xojo(6)

        /**
         * XML_ERROR_TagMismatch constant
         */
        val XML_ERROR_TAG_MISMATCH: xojonumber = xojo(7)

        /**
         * XML_ERROR_DuplicateAttribute constant
         */
        val XML_ERROR_DUPLICATE_ATTRIBUTE: xojonumber = xojo(8)

        /**
         * XML_ERROR_JunkAfterDocElement constant
         */
        val XML_ERROR_JUNK_AFTER_DOC_ELEMENT: xojonumber = xojo(9)

        /**
         * XML_ERROR_ParamEntityRef constant
         */
        val XML_ERROR_PARAM_ENTITY_REF: xojonumber = xojo(10)

        /**
         * XML_ERROR_UndefinedEntity constant
         */
        val XML_ERROR_UNDEFINED_ENTITY: xojonumber = xojo(11)

        /**
         * XML_ERROR_RecursiveEntityRef constant
         */
        val XML_ERROR_RECURSIVE_ENTITY_REF: xojonumber = xojo(12)

        /**
         * XML_ERROR_AsyncEntity constant
         */
        val XML_ERROR_ASYNC_ENTITY: xojonumber = xojo(13)

        /**
         * XML_ERROR_BadCharRef constant
         */
        val XML_ERROR_BAD_CHAR_REF: xojonumber = xojo(14)

        /**
         * XML_ERROR_BinaryEntityRef constant
         */
        val XML_ERROR_BINARY_ENTITY_REF: xojonumber = xojo(15)

        /**
         * XML_ERROR_AttributeExternalEntityRef constant
         */
        val XML_ERROR_ATTRIBUTE_EXTERNAL_ENTITY_REF: xojonumber = xojo(16)

        /**
         * XML_ERROR_MisplacedXmlPI constant
         */
        val XML_ERROR_MISPLACED_XML_PI: xojonumber = xojo(17)

        /**
         * XML_ERROR_UnknownEncoding constant
         */
        val XML_ERROR_UNKNOWN_ENCODING: xojonumber = xojo(18)

        /**
         * XML_ERROR_IncorrectEncoding constant
         */
        val XML_ERROR_INCORRECT_ENCODING: xojonumber = xojo(19)

        /**
         * XML_ERROR_UnclosedCDataSection constant
         */
        val XML_ERROR_UNCLOSED_CDATA_SECTION: xojonumber = xojo(20)

        /**
         * XML_ERROR_ExternalEntityHandling constant
         */
        val XML_ERROR_EXTERNAL_ENTITY_HANDLING: xojonumber = xojo(21)

        /**
         * XML_ERROR_NotStandalone constant
         */
        val XML_ERROR_NOT_STANDALONE: xojonumber = xojo(22)

        /**
         * XML_ERROR_UnexpectedState constant
         */
        val XML_ERROR_UNEXPECTED_STATE: xojonumber = xojo(23)

        /**
         * XML_ERROR_EntityDeclaredInPE constant
         */
        val XML_ERROR_ENTITY_DECLARED_IN_PE: xojonumber = xojo(24)

        /**
         * XML_ERROR_FeatureRequiresXML_DTD constant
         */
        val XML_ERROR_FEATURE_REQUIRES_XML_DTD: xojonumber = xojo(25)

        /**
         * XML_ERROR_CantChangeFeatureOnceParsing constant
         */
        val XML_ERROR_CANT_CHANGE_FEATURE_ONCE_PARSING: xojonumber = xojo(26)

        // A variant is unwrapped through its variantvalue. A null variantvalue makes the non-null
        // cast throw NullPointerException, which becomes nilobjectexception. A value of any other
        // type becomes illegalcastexception.
        fun invoke(tocast: Any?): xmlreader {
            // A null argument fails before any cast is tried.
            tocast ?: throw nilobjectexception()
            try {
                when(tocast) {
                    is xojovariant -> {
                        return tocast.variantvalue as xmlreader
                    }
                    is xmlreader -> {
                        return tocast
                    }
                    else -> {
                        throw illegalcastexception()
                    }
                }
            }
            catch(e: java.lang.NullPointerException) {
                throw nilobjectexception()
            }
            catch(e: java.lang.ClassCastException) {
                throw illegalcastexception()
            }
        }
    }

    /**
     * AttListDeclMethod event
     */
    private var attListDeclMethod: ((
        me: xmlreader,
        elementname: xojostring,
        attname: xojostring,
        attrtype: xojostring,
        attdefault: xojostring,
        isrequired: Boolean
    ) ->Unit)? = null

    /**
     * CharactersMethod event
     */
    private var charactersMethod: ((
        me: xmlreader,
        chars: xojostring
    ) ->Unit)? = null

    /**
     * CommentMethod event
     */
    private var commentMethod: ((
        me: xmlreader,
        comment: xojostring
    ) ->Unit)? = null

    /**
     * DefaultMethod event
     */
    private var defaultMethod: ((
        me: xmlreader,
        chars: xojostring
    ) ->Unit)? = null

    /**
     * ElementDeclMethod event
     */
    private var elementDeclMethod: ((
        me: xmlreader,
        name: xojostring,
        model: xmlcontentmodel
    ) ->Unit)? = null

    /**
     * EndCDATAMethod event
     */
    private var endCDATAMethod: ((
        me: xmlreader
    ) ->Unit)? = null

    /**
     * EndDoctypeDeclMethod event
     */
    private var endDoctypeDeclMethod: ((
        me: xmlreader
    ) ->Unit)? = null

    /**
     * EndDocumentMethod event
     */
    private var endDocumentMethod: ((
        me: xmlreader
    ) ->Unit)? = null

    /**
     * EndElementMethod event
     */
    private var endElementMethod: ((
        me: xmlreader,
        name: xojostring
    ) ->Unit)? = null

    /**
     * EndPrefixMappingMethod event
     */
    private var endPrefixMappingMethod: ((
        me: xmlreader,
        prefix: xojostring
    ) ->Unit)? = null

    /**
     * EntityDeclMethod event
     */
    private var entityDeclMethod: ((
        me: xmlreader,
        entityname: xojostring,
        isparameterentity: Boolean,
        value: xojostring,
        basename: xojostring,
        systemid: xojostring,
        publicid: xojostring,
        notationname: xojostring
    ) ->Unit)? = null

    /**
     * ExternalEntityRefMethod event
     */
    private var externalEntityRefMethod: ((
        me: xmlreader,
        context: xojostring,
        basename: xojostring,
        systemid: xojostring,
        publicid: xojostring
    ) ->Unit)? = null

    /**
     * NotationDeclMethod event
     */
    private var notationDeclMethod: ((
        me: xmlreader,
        notationname: xojostring,
        basename: xojostring,
        systemid: xojostring,
        publicid: xojostring
    ) ->Unit)? = null

    /**
     * NotStandaloneMethod event
     */
    private var notStandaloneMethod: ((
        me: xmlreader
    ) ->Unit)? = null

    /**
     * ProcessingInstructionMethod event
     */
    private var processingInstructionMethod: ((
        me: xmlreader,
        target: xojostring,
        data: xojostring
    ) ->Unit)? = null

    /**
     * SkippedEntityMethod event
     */
    private var skippedEntityMethod: ((
        me: xmlreader,
        entityname: xojostring,
        isparameterentity: Boolean
    ) ->Unit)? = null

    /**
     * StartCDATAMethod event
     */
    private var startCDATAMethod: ((
        me: xmlreader
    ) ->Unit)? = null

    /**
     * StartDoctypeDeclMethod event
     */
    private var startDoctypeDeclMethod: ((
        me: xmlreader,
        name: xojostring,
        systemid: xojostring,
        publicid: xojostring,
        hasinternalsubset: Boolean
    ) ->Unit)? = null

    /**
     * StartDocumentMethod event
     */
    private var startDocumentMethod: ((
        me: xmlreader
    ) ->Unit)? = null

    /**
     * StartElementMethod event
     */
    private var startElementMethod: ((
        me: xmlreader,
        name: xojostring,
        attrs: xmlattributelist
    ) ->Unit)? = null

    /**
     * StartPrefixMappingMethod event
     */
    private var startPrefixMappingMethod: ((
        me: xmlreader,
        prefix: xojostring,
        uri: xojostring
    ) ->Unit)? = null

    /**
     * XmlDeclMethod event
     */
    private var xmlDeclMethod: ((
        me: xmlreader,
        version: xojostring,
        encoding: xojostring,
        standalone: Boolean
    ) ->Unit)? = null

    /**
     * Hook for AttListDecl event
     */
    fun hook_attlistdecl(attlistdecl: ((xmlreader,
        xojostring,
        xojostring,
        xojostring,
        xojostring,
        Boolean
    ) ->Unit)) {
        // Each hook method replaces any earlier function for its event instead of adding a
        // listener, and an event with no function set is dropped.
        this.attListDeclMethod = attlistdecl
    }

    /**
     * Hook for Characters event
     */
    fun hook_characters(characters: ((xmlreader,
        xojostring
    ) ->Unit)) {
        this.charactersMethod = characters
    }

    /**
     * Hook for Comment event
     */
    fun hook_comment(comment: ((xmlreader,
        xojostring
    ) ->Unit)) {
        this.commentMethod = comment
    }

    /**
     * Hook for Default event
     */
    fun hook_default(default: ((xmlreader,
        xojostring
    ) ->Unit)) {
        // The parser never calls this hook on its own; it runs only when a hook calls
        // defaultcurrent.
        this.defaultMethod = default
    }

    /**
     * Hook for ElementDecl event
     */
    fun hook_elementdecl(elementdecl: ((xmlreader,
        xojostring,
        xmlcontentmodel
    ) ->Unit)) {
        // The hook receives the content model string from the declaration handler, wrapped in
        // xmlcontentmodel.
        this.elementDeclMethod = elementdecl
    }

    /**
     * Hook for EndCDATA event
     */
    fun hook_endcdata(endcdata: ((xmlreader
    ) ->Unit)) {
        this.endCDATAMethod = endcdata
    }

    /**
     * Hook for EndDoctypeDecl event
     */
    fun hook_enddoctypedecl(enddoctypedecl: ((xmlreader
    ) ->Unit)) {
        this.endDoctypeDeclMethod = enddoctypedecl
    }

    /**
     * Hook for EndDocument event
     */
    fun hook_enddocument(enddocument: ((xmlreader
    ) ->Unit)) {
        this.endDocumentMethod = enddocument
    }

    /**
     * Hook for EndElement event
     */
    fun hook_endelement(endelement: ((xmlreader,
        xojostring
    ) ->Unit)) {
        this.endElementMethod = endelement
    }

    /**
     * Hook for EndPrefixMapping event
     */
    fun hook_endprefixmapping(endprefixmapping: ((xmlreader,
        xojostring
    ) ->Unit)) {
        this.endPrefixMappingMethod = endprefixmapping
    }

    /**
     * Hook for EntityDecl event
     */
    fun hook_entitydecl(entitydecl: ((xmlreader,
        xojostring,
        Boolean,
        xojostring,
        xojostring,
        xojostring,
        xojostring,
        xojostring
    ) ->Unit)) {
        // Every call from this class passes false for the parameter-entity flag, and an empty
        // string for any value or id the parser did not supply.
        this.entityDeclMethod = entitydecl
    }

    /**
     * Hook for ExternalEntityRef event
     */
    fun hook_externalentityref(externalentityref: ((xmlreader,
        xojostring,
        xojostring,
        xojostring,
        xojostring
    ) ->Unit)) {
        this.externalEntityRefMethod = externalentityref
    }

    /**
     * Hook for NotationDecl event
     */
    fun hook_notationdecl(notationdecl: ((xmlreader,
        xojostring,
        xojostring,
        xojostring,
        xojostring
    ) ->Unit)) {
        this.notationDeclMethod = notationdecl
    }

    /**
     * Hook for NotStandalone event
     */
    fun hook_notstandalone(notstandalone: ((xmlreader
    ) ->Unit)) {
        this.notStandaloneMethod = notstandalone
    }

    /**
     * Hook for ProcessingInstruction event
     */
    fun hook_processinginstruction(processinginstruction: ((xmlreader,
        xojostring,
        xojostring
    ) ->Unit)) {
        this.processingInstructionMethod = processinginstruction
    }

    /**
     * Hook for SkippedEntity event
     */
    fun hook_skippedentity(skippedentity: ((xmlreader,
        xojostring,
        Boolean
    ) ->Unit)) {
        // skippedEntity always passes false for the parameter-entity flag.
        this.skippedEntityMethod = skippedentity
    }

    /**
     * Hook for StartCDATA event
     */
    fun hook_startcdata(startcdata: ((xmlreader
    ) ->Unit)) {
        this.startCDATAMethod = startcdata
    }

    /**
     * Hook for StartDoctypeDecl event
     */
    fun hook_startdoctypedecl(startdoctypedecl: ((xmlreader,
        xojostring,
        xojostring,
        xojostring,
        Boolean
    ) ->Unit)) {
        // startDTD always passes false for hasinternalsubset, even when the DOCTYPE has an
        // internal subset.
        this.startDoctypeDeclMethod = startdoctypedecl
    }

    /**
     * Hook for StartDocument event
     */
    fun hook_startdocument(startdocument: ((xmlreader
    ) ->Unit)) {
        this.startDocumentMethod = startdocument
    }

    /**
     * Hook for StartElement event
     */
    fun hook_startelement(startelement: ((xmlreader,
        xojostring,
        xmlattributelist
    ) ->Unit)) {
        // The hook always gets a list, built from the SAX attributes or from an empty map when the
        // parser passes none.
        this.startElementMethod = startelement
    }

    /**
     * Hook for StartPrefixMapping event
     */
    fun hook_startprefixmapping(startprefixmapping: ((xmlreader,
        xojostring,
        xojostring
    ) ->Unit)) {
        this.startPrefixMappingMethod = startprefixmapping
    }

    /**
     * Hook for XmlDecl event
     */
    fun hook_xmldecl(xmldecl: ((xmlreader,
        xojostring,
        xojostring,
        Boolean
    ) ->Unit)) {
        // The standalone flag is true only when the declaration says standalone="yes"; if the
        // value is missing or different, it is false.
        this.xmlDeclMethod = xmldecl
    }

    @XojoIntrospection(OrigName="CurrentByteCount", OrigType="Integer", CanWrite=false)
    /**
     * CurrentByteCount property (read-only)
     */
    val currentbytecount: xojonumber
    get() = _currentbytecount

    @XojoIntrospection(OrigName="CurrentByteIndex", OrigType="Integer", CanWrite=false)
    /**
     * CurrentByteIndex property (read-only)
     */
    val currentbyteindex: xojonumber
    get() = _currentbyteindex

    @XojoIntrospection(OrigName="CurrentColumnNumber", OrigType="Integer", CanWrite=false)
    /**
     * CurrentColumnNumber property (read-only)
     */
    val currentcolumnnumber: xojonumber
    get() = _currentcolumnnumber

    /**
     * Holds the position of the last warning or error, not the position of the event being
     * handled.
     */
    @XojoIntrospection(OrigName="CurrentLineNumber", OrigType="Integer", CanWrite=false)
    /**
     * CurrentLineNumber property (read-only)
     */
    val currentlinenumber: xojonumber
    get() = _currentlinenumber

    /**
     * A parse that returns normally can still leave XML_ERROR_SYNTAX here if the parser reported a
     * recoverable error on the way.
     */
    @XojoIntrospection(OrigName="ErrorCode", OrigType="Integer", CanWrite=false)
    /**
     * ErrorCode property (read-only)
     */
    val errorcode: xojonumber
    get() = _errorcode

    @XojoIntrospection(OrigName="SetDefaultHandler", OrigType="Boolean")
    /**
     * SetDefaultHandler property (read-only)
     */
    val setdefaulthandler: Boolean
    get() = _setdefaulthandler

    @XojoIntrospection(OrigName="SetDefaultHandlerExpand", OrigType="Boolean")
    /**
     * SetDefaultHandlerExpand property (read-only)
     */
    val setdefaulthandlerexpand: Boolean
    get() = _setdefaulthandlerexpand

    @XojoIntrospection(OrigName="CreateExternalEntityReader")
    /**
     * CreateExternalEntityReader method
     */
    fun createexternalentityreader(xmlencoding: xojostring) {
        // Replaces any child reader made earlier.
        childparser = xmlreader(xmlencoding, namespaceseparator)
    }

    @XojoIntrospection(OrigName="DefaultCurrent")
    /**
     * DefaultCurrent method
     */
    fun defaultcurrent() {
        // The text is the markup saved by the current callback, so this works only from inside a
        // hook. Callbacks that save an empty string, such as endDocument, prefix mappings and
        // endDTD, produce no default call.
        if (!_currenteventtext.isempty()) {
            defaultMethod?.invoke(this, _currenteventtext)
        }
    }

    @XojoIntrospection(OrigName="FreeExternalEntityReader")
    /**
     * FreeExternalEntityReader method
     */
    fun freeexternalentityreader() {
        childparser = null
    }

    @XojoIntrospection(OrigName="Parse")
    /**
     * Parse method
     */
    fun parse(
        s: xojostring,
        isfinal: Boolean = true
    ) {
        // The chunks are held until isfinal is true and then parsed as one document.
        _heldtext.append(s.toString())
        // Until a call passes isfinal true, text is only collected and no events fire; for
        // example, parse("<a>", false) then parse("</a>") parses "<a></a>" as one document.
        if (!isfinal) return
        val text = _heldtext.toString()
        // The buffer is emptied before parsing, so a failed parse leaves no text behind to be
        // joined to the next call.
        _heldtext.setLength(0)
        // The declaration is searched for in the joined text, so it is found even when it was
        // split across chunks.
        readxmldecl(text)
        try {
            val factory = SAXParserFactory.newInstance()
            // A non-empty separator turns on namespace processing, which adds prefix-mapping
            // events.
            factory.isNamespaceAware = !namespaceseparator.isempty()
            saxparser = factory.newSAXParser()
            // A new handler is made for each parse; it writes its results straight into this
            // reader's fields.
            val handler = createinternalhandler()
            val xmlReader = saxparser!!.xmlReader
            xmlReader.contentHandler = handler
            xmlReader.errorHandler = handler
            xmlReader.dtdHandler = handler
            xmlReader.entityResolver = handler
            // setProperty throws if the parser does not support the property; the exception is
            // dropped, and then comment, CDATA and DOCTYPE events do not fire.
            try {
                xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", createlexicalhandler())
            } catch (e: Exception) {
            }
            // Same for the declaration handler: without it, element, attribute-list and internal
            // or external entity declarations are not reported.
            try {
                xmlReader.setProperty("http://xml.org/sax/properties/declaration-handler", createdeclhandler())
            } catch (e: Exception) {
            }
            // The string is read as characters, so any encoding named in the XML declaration does
            // not change how it is decoded.
            // Cleared before parsing, so a recoverable error reported during the parse stays recorded.
            _errorcode = XML_ERROR_NONE
            xmlReader.parse(InputSource(StringReader(text)))
        } catch (e: SAXParseException) {
            _currentlinenumber = xojo(e.lineNumber)
            _currentcolumnnumber = xojo(e.columnNumber)
            _errorcode = XML_ERROR_SYNTAX
            throw xmlreaderexception(e, _errorcode)
        } catch (e: xmlreaderexception) {
            throw e
        } catch (e: Exception) {
            _errorcode = XML_ERROR_SYNTAX
            val error = xmlreaderexception(e.message)
            error.errornumber = _errorcode
            throw error
        }
    }

    @XojoIntrospection(OrigName="Parse")
    /**
     * Parse method
     */
    fun parse(
        file: folderitem?,
        isfinal: Boolean = true
    ) {
        // Same setup as the string form, but there is no chunk buffer: the whole file is parsed in
        // one call.
        try {
            val factory = SAXParserFactory.newInstance()
            factory.isNamespaceAware = !namespaceseparator.isempty()
            saxparser = factory.newSAXParser()
            val handler = createinternalhandler()
            val xmlReader = saxparser!!.xmlReader
            xmlReader.contentHandler = handler
            xmlReader.errorHandler = handler
            xmlReader.dtdHandler = handler
            xmlReader.entityResolver = handler
            try {
                xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", createlexicalhandler())
            } catch (e: Exception) {
            }
            try {
                xmlReader.setProperty("http://xml.org/sax/properties/declaration-handler", createdeclhandler())
            } catch (e: Exception) {
            }
            // The declaration is ASCII at the head of the file in any ASCII-based encoding.
            val head = ByteArray(256)
            // Reads at most 256 bytes. read returns -1 on an empty file, and maxOf clamps that to
            // 0, so an empty file has no declaration. ISO_8859_1 maps each byte to one character,
            // so the ASCII declaration comes through unchanged.
            FileInputStream(file?.File()).use { readxmldecl(String(head, 0, maxOf(it.read(head), 0), Charsets.ISO_8859_1)) }
            // If the file cannot be opened, the probe read above throws first, and the general
            // catch reports it as XML_ERROR_SYNTAX.
            _errorcode = XML_ERROR_NONE
            // `use` closes the stream whether parse returns or throws.
            // The reader's encoding applies to a file whose declaration names none; the default
            // UTF-8 is left to the parser, which also detects UTF-16 by its byte order mark.
            FileInputStream(file?.File()).use { stream ->
                xmlReader.parse(InputSource(stream).apply {
                    // Example: a reader built with "ISO-8859-1" reading a file whose declaration
                    // has no encoding sets the source encoding to ISO-8859-1; if the declaration
                    // names an encoding, the parser uses that encoding instead.
                    if (xmldeclvalue("encoding").isEmpty() && !xmlencoding.toString().equals("UTF-8", true)) encoding = xmlencoding.toString()
                })
            }
        } catch (e: SAXParseException) {
            _currentlinenumber = xojo(e.lineNumber)
            _currentcolumnnumber = xojo(e.columnNumber)
            _errorcode = XML_ERROR_SYNTAX
            throw xmlreaderexception(e, _errorcode)
        } catch (e: xmlreaderexception) {
            throw e
        } catch (e: Exception) {
            _errorcode = XML_ERROR_SYNTAX
            val error = xmlreaderexception(e.message)
            error.errornumber = _errorcode
            throw error
        }
    }

    @XojoIntrospection(OrigName="Reset", OrigType="Boolean")
    /**
     * Reset method
     */
    fun reset(
        xmlencoding: xojostring = xojo("UTF-8")
    ): Boolean {
        // Only the encoding, the position counters, the error code, held text and the parser are
        // cleared.
        // Hooks, base, the child reader and the last event text survive a reset.
        this.xmlencoding = xmlencoding
        _currentbytecount = xojo(0)
        _currentbyteindex = xojo(0)
        _currentcolumnnumber = xojo(0)
        _currentlinenumber = xojo(0)
        _errorcode = xojo(0)
        _heldtext.setLength(0)
        saxparser = null
        // Always returns true; the next parse builds a new parser in any case.
        return true
    }

    /**
     * Finds the XML declaration at the start of the text for the XmlDecl and NotStandalone events.
     */
    private fun readxmldecl(text: String) {
        // The declaration must begin at the first character: leading whitespace or a byte order
        // mark means no match. Group 1 holds everything between "<?xml " and the first "?>"; for
        // <?xml version="1.0" encoding="UTF-8"?> that is version="1.0" encoding="UTF-8".
        _xmldecl = Regex("^<\\?xml\\s([^?]*)\\?>").find(text)
    }

    /**
     * Finds name, an equals sign and a value in single or double quotes inside group 1 of the
     * saved declaration; from the example above, "encoding" gives UTF-8. A missing declaration or
     * pseudo-attribute gives an empty string.
     */
    private fun xmldeclvalue(name: String): String {
        val decl = _xmldecl?.groupValues?.get(1) ?: ""
        return Regex(name + "\\s*=\\s*[\"']([^\"']*)").find(decl)?.groupValues?.get(1) ?: ""
    }

    /**
     * Content, DTD, entity-resolution and error callbacks all go through this one object; calls
     * are guarded with ?. so an unset hook is skipped.
     */
    private fun createinternalhandler(): DefaultHandler {
        val reader = this
        return object : DefaultHandler() {
            /**
             * The order is fixed: the StartDocument hook runs first, then the XmlDecl hook, both
             * before any element event.
             */
            override fun startDocument() {
                reader._currenteventtext = xojo("")
                startDocumentMethod?.invoke(reader)
                // The declaration is reported right after the start of the document, before any
                // element.
                val decl = reader._xmldecl ?: return
                // While the XmlDecl hook runs, defaultcurrent forwards the whole declaration text,
                // for example <?xml version="1.0"?>.
                reader._currenteventtext = xojo(decl.value)
                xmlDeclMethod?.invoke(reader, xojo(xmldeclvalue("version")), xojo(xmldeclvalue("encoding")),
                    xmldeclvalue("standalone") == "yes")
            }

            override fun endDocument() {
                reader._currenteventtext = xojo("")
                endDocumentMethod?.invoke(reader)
            }

            /**
             * The name is the qualified name, or the local name when that is missing. The saved
             * markup is rebuilt from parsed values in double quotes, so <a href='x'> is saved as
             * <a href="x">.
             */
            override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
                val tag = qName ?: localName ?: ""
                val sb = StringBuilder("<" + tag)
                if (attributes != null) {
                    for (i in 0 until attributes.length) {
                        sb.append(" " + attributes.getQName(i) + "=\"" + attributes.getValue(i) + "\"")
                    }
                }
                sb.append(">")
                reader._currenteventtext = xojo(sb.toString())
                val attrList = if (attributes != null) xmlattributelist(attributes)
                    else xmlattributelist(LinkedHashMap<String, String>())
                startElementMethod?.invoke(reader, xojo(tag), attrList)
            }

            override fun endElement(uri: String?, localName: String?, qName: String?) {
                val tag = qName ?: localName ?: ""
                reader._currenteventtext = xojo("</" + tag + ">")
                endElementMethod?.invoke(reader, xojo(tag))
            }

            /**
             * A SAX parser may split one run of text over several calls, so the Characters hook
             * can receive a text in pieces; text inside CDATA sections arrives here too.
             */
            override fun characters(ch: CharArray, start: Int, length: Int) {
                val text = String(ch, start, length)
                reader._currenteventtext = xojo(text)
                charactersMethod?.invoke(reader, xojo(text))
            }

            /**
             * Fires only during namespace-aware parsing, that is, when the separator is not empty.
             */
            override fun startPrefixMapping(prefix: String?, uri: String?) {
                reader._currenteventtext = xojo("")
                startPrefixMappingMethod?.invoke(reader, xojo(prefix!!), xojo(uri!!))
            }

            override fun endPrefixMapping(prefix: String?) {
                reader._currenteventtext = xojo("")
                endPrefixMappingMethod?.invoke(reader, xojo(prefix!!))
            }

            override fun processingInstruction(target: String?, data: String?) {
                // The instruction is rebuilt with one space between target and data, so <?pi   x?>
                // is saved as <?pi x?>.
                reader._currenteventtext = xojo("<?" + (target ?: "") + " " + (data ?: "") + "?>")
                processingInstructionMethod?.invoke(reader, xojo(target!!), xojo(data!!))
            }

            /**
             * The parser calls this for an entity reference it did not expand.
             */
            override fun skippedEntity(name: String?) {
                reader._currenteventtext = xojo("&" + (name ?: "") + ";")
                skippedEntityMethod?.invoke(reader, xojo(name!!), false)
            }

            override fun notationDecl(name: String?, publicId: String?, systemId: String?) {
                reader._currenteventtext = xojo("")
                // The reader's base property is passed as basename, because the parser supplies no
                // base of its own.
                notationDeclMethod?.invoke(reader, xojo(name!!), reader.base, xojo(systemId ?: ""), xojo(publicId ?: ""))
            }

            override fun unparsedEntityDecl(name: String?, publicId: String?, systemId: String?, notationName: String?) {
                reader._currenteventtext = xojo("")
                // Unparsed entities have no replacement text, so the value is empty and the
                // notation name is passed on.
                entityDeclMethod?.invoke(reader, xojo(name!!), false, xojo(""), reader.base, xojo(systemId ?: ""),
                    xojo(publicId ?: ""), xojo(notationName!!))
            }

            /**
             * Called for external DTD subsets and external entities. The hook is told the ids,
             * with an empty context, but it cannot supply content, because the source returned
             * below is fixed.
             */
            override fun resolveEntity(publicId: String?, systemId: String?): InputSource? {
                reader._currenteventtext = xojo("")
                externalEntityRefMethod?.invoke(reader, xojo(""), reader.base, xojo(systemId ?: ""), xojo(publicId ?: ""))
                // An empty source keeps the parser from loading external entities itself
                return InputSource(StringReader(""))
            }

            /**
             * Warnings record only the position; the error code is left as it is.
             */
            override fun warning(e: SAXParseException) {
                reader._currentlinenumber = xojo(e.lineNumber)
                reader._currentcolumnnumber = xojo(e.columnNumber)
            }

            /**
             * Parsing goes on after a recoverable error, but the syntax code stays set for the
             * rest of the parse.
             */
            override fun error(e: SAXParseException) {
                reader._currentlinenumber = xojo(e.lineNumber)
                reader._currentcolumnnumber = xojo(e.columnNumber)
                reader._errorcode = XML_ERROR_SYNTAX
            }

            /**
             * Rethrowing ends the parse; the outer catch in parse wraps the exception.
             */
            override fun fatalError(e: SAXParseException) {
                reader._currentlinenumber = xojo(e.lineNumber)
                reader._currentcolumnnumber = xojo(e.columnNumber)
                reader._errorcode = XML_ERROR_SYNTAX
                throw e
            }
        }
    }

    /**
     * Receives events only if setProperty accepted it in parse.
     */
    private fun createlexicalhandler(): LexicalHandler {
        val reader = this
        return object : LexicalHandler {
            override fun startDTD(name: String?, publicId: String?, systemId: String?) {
                // Only the name is kept in the saved DOCTYPE markup; the ids and any internal
                // subset are left out.
                reader._currenteventtext = xojo("<!DOCTYPE " + (name ?: "") + ">")
                startDoctypeDeclMethod?.invoke(reader, xojo(name!!), xojo(systemId ?: ""), xojo(publicId ?: ""), false)
                // An external DTD subset makes the document depend on it unless it is declared
                // standalone="yes".
                if (systemId != null && xmldeclvalue("standalone") != "yes") notStandaloneMethod?.invoke(reader)
            }

            override fun endDTD() {
                reader._currenteventtext = xojo("")
                endDoctypeDeclMethod?.invoke(reader)
            }

            /**
             * No hook is called for entity boundaries; the saved text is overwritten by the next
             * callback that saves one.
             */
            override fun startEntity(name: String?) {
                reader._currenteventtext = xojo("&" + (name ?: "") + ";")
            }

            override fun endEntity(name: String?) {
                reader._currenteventtext = xojo("")
            }

            /**
             * Character data between these two events arrives through characters, not through
             * these hooks.
             */
            override fun startCDATA() {
                reader._currenteventtext = xojo("<![CDATA[")
                startCDATAMethod?.invoke(reader)
            }

            override fun endCDATA() {
                reader._currenteventtext = xojo("]]>")
                endCDATAMethod?.invoke(reader)
            }

            override fun comment(ch: CharArray, start: Int, length: Int) {
                val text = String(ch, start, length)
                // The Comment hook gets the text without delimiters, while defaultcurrent forwards
                // it with <!-- and -->.
                reader._currenteventtext = xojo("<!--" + text + "-->")
                commentMethod?.invoke(reader, xojo(text))
            }
        }
    }

    /**
     * None of these callbacks change _currenteventtext.
     */
    private fun createdeclhandler(): DeclHandler {
        val reader = this
        return object : DeclHandler {
            /**
             * A missing model becomes an empty string before it is wrapped.
             */
            override fun elementDecl(name: String?, model: String?) {
                elementDeclMethod?.invoke(reader, xojo(name!!), xmlcontentmodel(model ?: ""))
            }

            override fun attributeDecl(ename: String?, aname: String?, type: String?, mode: String?, value: String?) {
                // Only a mode of #REQUIRED gives true; #IMPLIED, #FIXED and null give false. A
                // missing default value becomes an empty string.
                attListDeclMethod?.invoke(reader, xojo(ename!!), xojo(aname!!), xojo(type!!), xojo(value ?: ""),
                    mode == "#REQUIRED")
            }

            override fun internalEntityDecl(name: String?, value: String?) {
                // An internal entity passes its replacement text as the value and empty strings
                // for the ids and the notation.
                entityDeclMethod?.invoke(reader, xojo(name!!), false, xojo(value!!), reader.base,
                    xojo(""), xojo(""), xojo(""))
            }

            override fun externalEntityDecl(name: String?, publicId: String?, systemId: String?) {
                // An external entity passes an empty value, its ids (or empty strings if missing)
                // and no notation.
                entityDeclMethod?.invoke(reader, xojo(name!!), false, xojo(""), reader.base, xojo(systemId ?: ""),
                    xojo(publicId ?: ""), xojo(""))
            }
        }
    }

}
