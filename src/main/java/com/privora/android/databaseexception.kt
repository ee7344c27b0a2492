/*
 * Database error that carries an optional error number; the String constructor pulls that number
 * out of a message containing "(code N)".
 */
package com.privora.android

import android.icu.text.DecimalFormat
import java.util.Locale
import kotlin.jvm.JvmStatic

open class databaseexception(message:xojostring): runtimeexception(message) {

    public constructor(_unused: Char):this()
    constructor():this("".invoke())
    constructor(m: xojostring, en: xojonumber): this(m) {
        errornumber = en
    }

    constructor(m: String?) : this(xojostring(m)) {
        // Try to parse the error number if one given to us
        val err = m
        if (err != null) {
            val codePos = err.indexOf("(code ")
            if (codePos >= 0) {
                // Takes the text after "(code " minus its last character, so "constraint failed
                // (code 19)" yields "19". Non-strict parsing reads the leading number, and 2067 is
                // stored as 19.
                val codeString = err.substring(codePos + 6, err.length - 1)
                val formatter = DecimalFormat.getNumberInstance(Locale.ROOT) as DecimalFormat
                formatter.isParseStrict = false
                var code = formatter.parse(codeString).toInt()
                if (code == 2067) code = 19 // special treatment for UniqueConstraint
                errornumber = code.invoke()
            }
        }
    }

    companion object {
        @JvmStatic
        fun _DebugInit() {
            val keep = 42
        }
    }
}
