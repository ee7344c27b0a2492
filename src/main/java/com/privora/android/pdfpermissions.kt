/*
 * Holds three permission flags and an owner and a user password, and writeTo turns them into a
 * PDFBox standard protection policy on a given document. Callers set the passwords through the
 * two-argument constructor or the member function of the same name, set the flags, and then call
 * writeTo; PDFBox applies the encryption when the document is later saved. The companion invoke
 * converts an untyped value, given directly or inside a variant, into this type.
 */
package com.privora.android

import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy

open class pdfpermissions() {
    @XojoIntrospection(OrigName = "AllowCopyingContents", OrigType = "Boolean")
    open var allowcopyingcontents: Boolean = false

    @XojoIntrospection(OrigName = "AllowModifyingContents", OrigType = "Boolean")
    open var allowmodifyingcontents: Boolean = false

    @XojoIntrospection(OrigName = "AllowPrinting", OrigType = "Boolean")
    open var allowprinting: Boolean = false

    @XojoIntrospection(OrigName = "OwnerPassword", OrigType = "String")
    open var ownerpassword: xojostring = com.privora.android.invoke("")

    @XojoIntrospection(OrigName = "UserPassword", OrigType = "String")
    open var userpassword: xojostring = com.privora.android.invoke("")

    constructor(c: Char) : this()

    @XojoIntrospection(OrigName = "Constructor")
    constructor(ownerPassword: xojostring, userPassword: xojostring = com.privora.android.invoke("")) : this() {
        // Delegates to the member function, so both construction paths assign the passwords the
        // same way.
        this.constructor(ownerPassword, userPassword)
    }

    fun constructor(ownerPassword: xojostring, userPassword: xojostring = com.privora.android.invoke("")) {
        this.ownerpassword = ownerPassword
        this.userpassword = userPassword
    }

    companion object {
        @JvmStatic
        @Suppress("UNUSED_VARIABLE")
        fun _DebugInit() {
            val keep = 42
        }
        @Suppress("NOTHING_TO_INLINE")
        inline operator fun invoke(tocast: Any?): pdfpermissions = if (tocast == null) {
            throw nilobjectexception()
        } else try {
            when(tocast) {
                is xojovariant -> tocast.variantvalue as pdfpermissions
                is pdfpermissions -> tocast
                else -> throw ClassCastException()
            }
        } catch (throwable: Throwable) {
            when (throwable) {
                is NullPointerException -> throw nilobjectexception()
                is ClassCastException -> throw illegalcastexception()
                else -> throw throwable
            }
        }
    }

    internal fun writeTo(doc : PDDocument) {
        var perm = AccessPermission().also {
            // Copying maps to content extraction, and each right is granted only when its flag is
            // true; with all three defaults false, extraction, modification and printing are
            // denied.
            it.setCanExtractContent(allowcopyingcontents)
            it.setCanModify(allowmodifyingcontents)
            it.setCanPrint(allowprinting)
        }
        val owner = ownerpassword.toString()
        val user = userpassword.toString()
        var pp = StandardProtectionPolicy(owner, user, perm).also {
            it.encryptionKeyLength = 128
        }
        doc.protect(pp)
    }

}
