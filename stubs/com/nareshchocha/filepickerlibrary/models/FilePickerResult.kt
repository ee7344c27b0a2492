// Stand-in for com.nareshchocha.filepickerlibrary.models.FilePickerResult (a file picker library
// that no package registry serves): the outcome of a pick as FilePickerResultContracts parses it
// from the picker's result, with the chosen URI, or URIs for a multiple selection.
package com.nareshchocha.filepickerlibrary.models

import android.net.Uri

data class FilePickerResult(
    val isSuccess: Boolean,
    val selectedFileUri: Uri? = null,
    val selectedFileUris: List<Uri>? = null,
)
