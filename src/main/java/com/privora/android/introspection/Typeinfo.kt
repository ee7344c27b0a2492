package com.privora.android.introspection

import com.privora.android.xojovariant

/**
 * Null, or a variant holding null, gives null; a variant reports the type of its held value.
 */
fun gettype(obj: Any?): typeinfo? {
    if (obj == null) {
        return null
    }
    if (obj is xojovariant && obj.variantValue == null) {
        return null
    }
    return if (obj is xojovariant) {
        typeinfo(obj.variantValue!!::class, obj.variantValue!!)
    } else {
        typeinfo(obj::class, obj)
    }
}
