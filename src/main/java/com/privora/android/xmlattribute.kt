/*
 * Represents a DOM attribute as an xmlnode. Every constructor passes its node straight to the
 * xmlnode superclass. The Attr constructor upcasts so that it reaches the Node constructor.
 */
package com.privora.android

import org.w3c.dom.Attr
import org.w3c.dom.Node

open class xmlattribute: xmlnode {

    constructor( node: Node): super(node) {
    }

    constructor(): super() {
    }

    constructor(c: Char): this() {
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(attr: Attr): super(attr as Node) {
    }

    companion object {

        @JvmStatic fun _DebugInit() { val keep = 42 }

        /**
         * Casts to xmlnode rather than xmlattribute, so any xmlnode passes, and the result is
         * typed as xmlnode.
         */
        operator fun invoke(tocast: Any?): com.privora.android.xmlnode = if (tocast == null) { throw nilobjectexception() } else try { if( tocast is xojovariant ) tocast.variantvalue as com.privora.android.xmlnode else tocast as com.privora.android.xmlnode } catch (e: NullPointerException) { throw nilobjectexception() } catch (e: ClassCastException) { throw illegalcastexception() }
    }
}
