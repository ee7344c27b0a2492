// Stand-in for com.nareshchocha.filepickerlibrary.models.DocumentFilePickerConfig (a file picker
// library that no package registry serves): the settings of one document pick, as
// mobiledocumentpicker passes them to FilePickerResultContracts.PickDocumentFile. Only the
// multiple-selection flag and the MIME types shape the pick; the other slots (a chooser pop-up's
// icon and text, a maximum count, permission prompt texts, a flag), which the runtime leaves
// null or false, are accepted so that the call matches and are not used: the system document
// picker needs no pop-up and no permission.
package com.nareshchocha.filepickerlibrary.models

data class DocumentFilePickerConfig(
    val popUpIcon: Int?,
    val popUpText: String?,
    val allowMultiple: Boolean?,
    val maxFiles: Int?,
    val mMimeTypes: List<String>?,
    val askPermissionTitle: String?,
    val askPermissionMessage: String?,
    val settingPermissionTitle: String?,
    val settingPermissionMessage: String?,
    val flag: Boolean,
)
