/*
 * Wraps an org.w3c.dom.NodeList so callers can read its length, fetch items as xmlnode wrappers
 * and join all items into one string. Only the NodeList constructor sets the lateinit nodelist
 * field. On an instance built with the empty or Char constructor, length, item and tostring throw
 * because that field is uninitialised.
 */
package com.privora.android

import kotlin.jvm.JvmStatic
import org.w3c.dom.NodeList

open class xmlnodelist {
    
    private lateinit var nodelist: NodeList
    
    @XojoIntrospection(OrigName="LastError", OrigType="Integer")
    open var lasterror : xojonumber = com.privora.android.invoke(0)
    
    constructor(nodelist: NodeList) {
        this.nodelist = nodelist
        
    }

    constructor()

    constructor(c: Char) : this()

    @XojoIntrospection(OrigName="Length", OrigType="Integer")
    open val length : xojonumber
        get() {
            // Asks the wrapped list for getLength() on each access.
            return com.privora.android.invoke(nodelist.getLength())
        }
    
    @XojoIntrospection(OrigName="Item", OrigType="XMLNode")
    open fun item(index : xojonumber) : xmlnode {
        // The index is narrowed to Int. For an index outside 0 until length, the DOM item call
        // returns null, and that null is passed on to xmlnode.wrap.
        val node = nodelist.item(index.toInt())
        return xmlnode.wrap(node)
    }
        
    @XojoIntrospection(OrigName="ToString", OrigType="String")
    open fun tostring(tagname : xojostring = com.privora.android.invoke("")) : xojostring {
        val sb = StringBuilder()
        if (!tagname.isempty()) {
            sb.append("<" + tagname + ">")
        }
        val length = nodelist.length // no need to get it in the loop
        for (i in 0 until length) {
            var n = xmlnode.wrap(nodelist.item(i))
            sb.append(n.tostring)
        }
        if (!tagname.isempty()) {
            sb.append("</" + tagname + ">")
        }
        val s = sb.toString()
        return com.privora.android.invoke(s)
    }
    
    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }

        /**
         * Follows the same unwrap and cast rules as the other companion invoke functions, with
         * xmlnodelist as the target type.
         */
        operator fun invoke(tocast: Any?): xmlnodelist {
            if (tocast == null) {
                throw nilobjectexception()
            }
            try {
                if (tocast is xojovariant) {
                    return tocast.variantvalue as xmlnodelist
                } else {
                    if (tocast is xmlnodelist) {
                        return tocast
                    } else {
                        throw illegalcastexception()
                    }
                }
            } catch (e: NullPointerException) {
                throw nilobjectexception()
            } catch (e: ClassCastException) {
                throw illegalcastexception()
            }
        }
    }
}
