// Stand-in for com.nareshchocha.filepickerlibrary.FilePickerResultContracts (a file picker library
// that no package registry serves), with only the contract the runtime uses: PickDocumentFile builds
// the system's document-picking intent (ACTION_OPEN_DOCUMENT) from a DocumentFilePickerConfig and
// parses the picker's result Intent into a FilePickerResult.
package com.nareshchocha.filepickerlibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.nareshchocha.filepickerlibrary.models.DocumentFilePickerConfig
import com.nareshchocha.filepickerlibrary.models.FilePickerResult

object FilePickerResultContracts {

    class PickDocumentFile : ActivityResultContract<DocumentFilePickerConfig, FilePickerResult>() {

        override fun createIntent(context: Context, input: DocumentFilePickerConfig): Intent {
            val types = input.mMimeTypes.orEmpty().ifEmpty { listOf("*/*") }
            return Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                // One type is the intent's own type; several are offered together through
                // EXTRA_MIME_TYPES under the catch-all type.
                type = if (types.size == 1) types[0] else "*/*"
                if (types.size > 1) putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input.allowMultiple == true)
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): FilePickerResult {
            if (resultCode != Activity.RESULT_OK || intent == null) return FilePickerResult(false)
            // A multiple selection comes as clip data, a single one as the intent's data.
            val clip = intent.clipData
            val uris: List<Uri>? = clip?.let { c -> (0 until c.itemCount).mapNotNull { c.getItemAt(it).uri } }
            return FilePickerResult(true, intent.data ?: uris?.firstOrNull(), uris)
        }
    }
}
