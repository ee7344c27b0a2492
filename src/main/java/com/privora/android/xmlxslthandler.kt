/*
 * Adapts SAX content and lexical callbacks to optional function hooks stored on this object.
 * Callers register lambdas through the hook_ methods and hand createhandler()'s result to a
 * parser. Each event converts its strings or attributes and passes them, with this instance first,
 * to the matching hook. An unset hook makes its event a no-op, and DTD, entity and CDATA events
 * have no hooks.
 */
package com.privora.android

import java.util.LinkedHashMap
import org.xml.sax.Attributes
import org.xml.sax.ext.LexicalHandler
import org.xml.sax.helpers.DefaultHandler

open class xmlxslthandler {

	constructor()

	constructor(c: Char) : this()

	/**
	 * Builds a new handler on each call. It reads the hook fields at event time, so hooks set
	 * later still fire and all handlers from one instance share them.
	 */
	internal fun createhandler(): DefaultHandler {
    		// Captured because inside the object expression 'this' refers to the anonymous
    		// handler, not to this instance.
    		val handler = this
    		return object : DefaultHandler(), LexicalHandler {
    			/**
    			 * Only the slice of length chars starting at start belongs to this event, and one
    			 * run of text may arrive over several calls.
    			 */
    			override fun characters(ch: CharArray, start: Int, length: Int) {
    				charactersMethod?.invoke(handler, xojostring(String(ch, start, length)))
    			}

    			override fun startDocument() {
    				startDocumentMethod?.invoke(handler)
    			}

    			override fun endDocument() {
    				endDocumentMethod?.invoke(handler)
    			}

    			override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
    				// Null attributes become an empty attribute list, so the hook never receives
    				// null here.
    				val attrList: xmlattributelist = attributes?.let{ xmlattributelist(it)} ?: xmlattributelist(LinkedHashMap<String, String>())
    				// The qualified name is preferred, then the local name, then an empty string.
    				startElementNameMethod?.invoke(handler, xojostring(qName ?: localName?:""), attrList)
    			}

    			override fun endElement(uri: String?, localName: String?, qName: String?) {
    				endElementMethod?.invoke(handler, xojostring(qName ?: localName?:""))
    			}

    			override fun startPrefixMapping(prefix: String?, uri: String?) {
    				// With a hook set, a null prefix or uri throws NullPointerException. With no
    				// hook set, the arguments are never evaluated.
    				startNamespaceMethod?.invoke(handler, com.privora.android.invoke(prefix!!), com.privora.android.invoke(uri!!))
    			}

    			override fun endPrefixMapping(prefix: String?) {
    				endNamespaceMethod?.invoke(handler, com.privora.android.invoke(prefix!!))
    			}

    			override fun processingInstruction(target: String?, data: String?) {
    				processingInstructionMethod?.invoke(handler, com.privora.android.invoke(target!!), com.privora.android.invoke(data!!))
    			}

    			/**
    			 * Fires only if the parser is given this object as its lexical handler, which is
    			 * why the object also implements LexicalHandler.
    			 */
    			override fun comment(ch: CharArray, start: Int, length: Int) {
    				commentMethod?.invoke(handler, xojostring(String(ch, start, length)))
    			}

    			/**
    			 * DTD, entity and CDATA boundaries are required by LexicalHandler but have no
    			 * hooks, and CDATA text still reaches characters.
    			 */
    			override fun startDTD(name: String?, publicId: String?, systemId: String?) {
    			}

    			override fun endDTD() {
    			}

    			override fun startEntity(name: String?) {
    			}

    			override fun endEntity(name: String?) {
    			}

    			override fun startCDATA() {
    			}

    			override fun endCDATA() {
    			}
    		}
    	}

	/**
	 * Each hook field is null until its hook_ method sets it, and setting it again replaces the
	 * earlier hook.
	 */
	private var charactersMethod:((xmlxslthandler, xojostring?)->(Unit))? = null

	private var commentMethod:((xmlxslthandler, xojostring?)->(Unit))? = null

	private var endDocumentMethod:((xmlxslthandler)->(Unit))? = null

	private var endElementMethod:((xmlxslthandler, xojostring?)->(Unit))? = null

	private var endNamespaceMethod:((xmlxslthandler, xojostring?)->(Unit))? = null

	private var processingInstructionMethod:((xmlxslthandler, xojostring?, xojostring?)->(Unit))? = null

	private var startDocumentMethod:((xmlxslthandler)->(Unit))? = null

	private var startElementNameMethod:((xmlxslthandler, xojostring?, xmlattributelist?)->(Unit))? = null

	private var startNamespaceMethod:((xmlxslthandler, xojostring?, xojostring?)->(Unit))? = null


	public open fun hook_characters(characters:(xmlxslthandler, xojostring?)->(Unit)) {
		charactersMethod = characters
	}

	public open fun hook_comment(comment:(xmlxslthandler, xojostring?)->(Unit)) {
		commentMethod = comment
	}

	public open fun hook_enddocument(enddocument:(xmlxslthandler)->(Unit)) {
		endDocumentMethod = enddocument
	}

	public open fun hook_endelement(endelement:(xmlxslthandler, xojostring?)->(Unit)) {
		endElementMethod = endelement
	}

	public open fun hook_endnamespace(endnamespace:(xmlxslthandler, xojostring?)->(Unit)) {
		endNamespaceMethod = endnamespace
	}

	public open fun hook_processinginstruction(processinginstruction:(xmlxslthandler, xojostring?, xojostring?)->(Unit)) {
		processingInstructionMethod = processinginstruction
	}

	public open fun hook_startdocument(startdocument:(xmlxslthandler)->(Unit)) {
		startDocumentMethod = startdocument
	}

	public open fun hook_startelementname(startelementname:(xmlxslthandler, xojostring?, xmlattributelist?)->(Unit)) {
		startElementNameMethod = startelementname
	}

	public open fun hook_startnamespace(startnamespace:(xmlxslthandler, xojostring?, xojostring?)->(Unit)) {
		startNamespaceMethod = startnamespace
	}


	companion object {
		@JvmStatic
		fun _DebugInit() {
			val keep = 42
		}

		// Casts a variant or object to xmlxslthandler, raising Xojo exceptions on failure
		operator fun invoke(tocast: Any?): xmlxslthandler {
			if (tocast == null) {
				throw nilobjectexception()
			}
			try {
				return if (tocast is xojovariant) {
					tocast.variantvalue as xmlxslthandler
				} else if (tocast is xmlxslthandler) {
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
