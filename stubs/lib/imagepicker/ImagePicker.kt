// Stands in for the library com.github.dhaval2404:imagepicker 1.x (ImagePicker).
// A plain local replacement written from this app's callers, not the library's code. It has no
// picker screen of its own: start() asks the system for an image (ACTION_GET_CONTENT, image/*)
// with startActivityForResult and request code REQUEST_CODE, so the caller's onActivityResult
// gets the system's result intent. getFile/getFilePath turn the Uri in that intent into a File,
// copying a content Uri's stream to a file in the app's cache directory. crop(), compress() and
// maxResultSize() are only recorded: this replacement does not crop, compress or resize.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.Toast
import java.io.File
import java.io.IOException

class ImagePicker {

    class Builder(private val activity: Activity) {
        private var crop = false
        private var maxSizeKb = 0
        private var maxWidth = 0
        private var maxHeight = 0

        fun crop(): Builder {
            crop = true
            return this
        }

        fun compress(maxSize: Int): Builder {
            maxSizeKb = maxSize
            return this
        }

        fun maxResultSize(width: Int, height: Int): Builder {
            maxWidth = width
            maxHeight = height
            return this
        }

        fun start() {
            appContext = activity.applicationContext
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            try {
                activity.startActivityForResult(intent, REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, "No app found to pick an image", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 2404
        const val RESULT_ERROR = 64

        private var appContext: Context? = null
        private var lastUri: Uri? = null
        private var lastFile: File? = null

        fun with(activity: Activity): Builder = Builder(activity)

        /**
         * The library reads back a file path it put in the result intent. Here the system picker's
         * Uri is resolved instead, and the file for the last Uri is reused.
         */
        fun getFile(data: Intent?): File? {
            val uri = data?.data ?: return null
            if (uri == lastUri && lastFile != null) return lastFile
            val scheme = uri.scheme
            val file = if (scheme == null || scheme == ContentResolver.SCHEME_FILE) {
                uri.path?.let { File(it) }
            } else {
                copyToCache(uri)
            }
            lastUri = uri
            lastFile = file
            return file
        }

        fun getFilePath(data: Intent?): String? = getFile(data)?.absolutePath

        fun getError(data: Intent?): String = data?.getStringExtra("extra.error") ?: "Unknown Error"

        private fun copyToCache(uri: Uri): File? {
            val context = appContext ?: return null
            val resolver = context.contentResolver
            val type = runCatching { resolver.getType(uri) }.getOrNull()
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: "jpg"
            val file = File(context.cacheDir, "image_picker_" + System.currentTimeMillis() + "." + extension)
            return try {
                val input = resolver.openInputStream(uri) ?: return null
                input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
                file
            } catch (e: IOException) {
                null
            } catch (e: SecurityException) {
                null
            }
        }
    }
}
