/*
 * Holds a Uri with a height and width, built either from a folderitem's file or by parsing a URL
 * string.
 */
package com.privora.android

import android.net.Uri

class movie(uri: Uri) {
    var movieUri: Uri = uri
    @XojoIntrospection(OrigName = "Height", OrigType = "Integer")
    var height:xojonumber = -invoke(1)
    @XojoIntrospection(OrigName = "Width", OrigType = "Integer")
    var width:xojonumber = -invoke(1)

    companion object {
        fun open(file:folderitem?):movie{
            if (file == null)
                throw nilobjectexception()
            return movie(Uri.fromFile(file.File()))
        }
        fun openurl(url:xojostring): movie {
            return movie(Uri.parse(url.toString())!!)
        }
    }
}
