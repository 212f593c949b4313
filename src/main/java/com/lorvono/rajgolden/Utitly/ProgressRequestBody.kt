package com.lorvono.rajgolden.Utitly

import android.os.Handler
import android.os.Looper

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Upload body for an image file that reports its progress. writeTo runs on OkHttp's thread, so
 * every callback is posted to the main looper: uploadStart, then the percentage after each
 * 2048-byte chunk, then onFinish, or onError when reading or sending fails.
 */
class ProgressRequestBody(val file: File, val listener: UploadCallbacks) : RequestBody() {

    interface UploadCallbacks {
        fun onProgressUpdate(percentage: Int)
        fun onError()
        fun onFinish()
        fun uploadStart()
    }

    private val handler = Handler(Looper.getMainLooper())

    override fun contentType(): MediaType? {
        return MediaType.parse("image/*")
    }

    /**
     * OkHttp sends this as Content-Length, so writeTo must write exactly this many bytes. The file
     * must not change during the upload.
     */
    override fun contentLength(): Long {
        return file.length()
    }

    override fun writeTo(sink: BufferedSink) {
        val fileLength = file.length()
        val buffer = ByteArray(CHUNK_SIZE)
        var uploaded: Long = 0
        handler.post { listener.uploadStart() }
        try {
            FileInputStream(file).use { input ->
                var read = input.read(buffer)
                while (read != -1) {
                    sink.write(buffer, 0, read)
                    uploaded += read
                    // Integer percent, multiplied before dividing so it is not truncated to 0. For
                    // example, 4096 of 10000 bytes gives 100 * 4096 / 10000 = 40. An empty file
                    // reports 100 instead of dividing by zero.
                    val percentage = if (fileLength > 0) (100 * uploaded / fileLength).toInt() else 100
                    handler.post { listener.onProgressUpdate(percentage) }
                    read = input.read(buffer)
                }
            }
        } catch (e: IOException) {
            // The error is posted, then rethrown so OkHttp still fails the call. onFinish is not
            // posted in that case.
            handler.post { listener.onError() }
            throw e
        }
        handler.post { listener.onFinish() }
    }

    companion object {
        private const val CHUNK_SIZE = 2048
    }
}
