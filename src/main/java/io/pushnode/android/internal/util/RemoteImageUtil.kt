/*
 * Downloads remote images into a pushNode folder under the app cache, keeps a compressed PNG copy
 * beside each download, and serves later requests for the same URL from that copy.
 * clearCacheFolder removes the whole folder, so the next request downloads again.
 */
package io.pushnode.android.internal.util

import android.content.Context
import android.graphics.Bitmap
import android.webkit.URLUtil
import io.pushnode.android.internal.service.PushNodeApiService
import io.pushnode.android.internal.util.logger.PushNodeLogger
import java.io.File

internal object RemoteImageUtil {

    /**
     * Only maps the URL to a path in the cache folder, using the guessed file name; nothing is
     * downloaded here, and a null or empty URL gives null.
     */
    private fun fetchOrGetImageFromUrl(applicationContext: Context, url: String?): File? {
        if (url.isNullOrEmpty()) {
            return null
        }
        return File(
            File(applicationContext.cacheDir, "pushNode"),
            URLUtil.guessFileName(url, null, "image/*")
        )
    }

    internal fun clearCacheFolder(applicationContext: Context) {
        try {
            File(applicationContext.cacheDir, "pushNode").deleteRecursively()
        } catch (ignored: Exception) {
        }
    }

    internal fun fetchOrGetBitmapFromUrl(applicationContext: Context, url: String): Bitmap? {
        fetchOrGetImageFromUrl(
            applicationContext = applicationContext,
            url = url
        )?.let { file ->
            val path = file.absolutePath?.replace(file.name, "").orEmpty()
            // The compressed copy sits beside the raw file with a c_ prefix, so a guessed name of
            // logo.png gives c_logo.png; a missing or zero-length copy triggers a fresh download.
            val compressedFile = File(path, "c_${file.name.orEmpty()}")
            return if (compressedFile.exists() && compressedFile.length() > 0L) {
                BitmapUtil.bitmapFromFile(file = compressedFile)
            } else {
                val download = PushNodeApiService.downloadFile(
                    context = applicationContext,
                    url = url,
                    destinationFile = file
                )
                // A failed download skips compression entirely, and a failure at either step makes
                // the method return null.
                val result = download && BitmapUtil.compressAndDownsize(
                    inputPath = file.absolutePath,
                    outputPath = compressedFile.absolutePath,
                    compressFormat = Bitmap.CompressFormat.PNG,
                    quality = 100
                )
                PushNodeLogger.log("downloadImage success -> $result")
                if (result) {
                    BitmapUtil.bitmapFromFile(compressedFile)
                } else {
                    null
                }
            }
        } ?: run {
            return null
        }
    }
}
