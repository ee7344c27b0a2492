/*
 * Extends tcpsocket with SSL settings held as plain fields: status flags, a connection type that
 * defaults to tlsv1, certificate files and a password. The nested enum maps each connection type
 * to an integer code.
 */
package com.privora.android

import java.util.NoSuchElementException

open class sslsocket : tcpsocket {

    constructor() : super()

    /**
     * The Char argument is ignored; this builds the same socket as the no-argument constructor.
     */
    constructor(c: Char) : this()

    @XojoIntrospection(OrigType = "Boolean", OrigName = "SSLEnabled")
    open var sslenabled = false

    @XojoIntrospection(OrigType = "Boolean", OrigName = "SSLConnected")
    open var sslconnected = false

    @XojoIntrospection(OrigType = "Boolean", OrigName = "SSLConnecting")
    open var sslconnecting = false

    @XojoIntrospection(OrigType = "SSLConnectionTypes", OrigName = "SSLConnectionType")
    open var sslconnectiontype: sslconnectiontypes? = sslconnectiontypes.tlsv1

    @XojoIntrospection(OrigType = "FolderItem", OrigName = "CertificateFile")
    open var certificatefile: folderitem? = null

    @XojoIntrospection(OrigType = "String", OrigName = "CertificatePassword")
    open var certificatepassword: xojostring = com.privora.android.invoke("")

    @XojoIntrospection(OrigType = "FolderItem", OrigName = "CertificateRejectionFile")
    open var certificaterejectionfile: folderitem? = null

    /**
     * The codes are 1, 3, 4, 5 and 6; no entry carries 2.
     */
    enum class sslconnectiontypes(val value: xojonumber) : _EnumInteger {

        sslv23(com.privora.android.invoke(1)),
        tlsv1(com.privora.android.invoke(3)),
        tlsv11(com.privora.android.invoke(4)),
        tlsv12(com.privora.android.invoke(5)),
        tlsv13(com.privora.android.invoke(6));

        override fun IntegerValue(): xojonumber {
            return value
        }

        companion object {

            /**
             * Scans all entries for a matching code and throws NoSuchElementException when none
             * matches, so invoke with 2 or 7 fails instead of returning null.
             */
            operator fun invoke(value: xojonumber): sslsocket.sslconnectiontypes {
                for (item in enumValues<sslconnectiontypes>()) {
                    if (item.value == value) {
                        return item
                    }
                }

                throw NoSuchElementException("Collection contains no element matching the predicate.")
            }
        }
    }
}
