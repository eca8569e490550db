/*
 * Reads image files, shrinks them or rounds their corners, and writes the result back to disk,
 * with helpers that decode a file or encode a bitmap as Base64 JPEG. decodeFile is the shared
 * loader: it subsamples by powers of two until the longer side is below 2400 pixels.
 * compressAndDownsize and makeImageRounded take that bitmap, transform it, compress it to the
 * output path in the caller's format and quality, and return false instead of throwing. Each one
 * recycles the source once it is copied, and in finally it recycles the result and closes the
 * stream if an error cut the normal path short.
 */
package io.pushnode.android.internal.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object BitmapUtil {
    /**
     * Target length in pixels for the longer side of decoded and downsized images.
     */
    private const val REQ_IMG_BIG_SIDE = 1200
    private const val REQ_PNG_IMG_QUALITY = 100
    private const val REQ_JPG_IMG_QUALITY = 100

    private fun base64StringFromBitmap(bmp: Bitmap): String {
        val out = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, REQ_JPG_IMG_QUALITY, out)
        // Base64.DEFAULT inserts line breaks, so this text differs from the output of
        // Base64Util.encode.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
    }
    internal fun bitmapFromFile(file: File): Bitmap? {
        val options = BitmapFactory.Options()
        // RGB_565 halves the memory per pixel and drops the alpha channel. A missing or undecodable
        // file gives null.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeFile(file.absolutePath, options)
    }
    internal fun makeImageRounded(
        inputPath: String?,
        outputPath: String?,
        compressFormat: Bitmap.CompressFormat?,
        quality: Int
    ): Boolean {
        var outputBitmap: Bitmap? = null
        var out: OutputStream? = null
        return try {
            // A null decode, as from a missing file, returns false here before any output file is
            // touched.
            val inputBitmap = decodeFile(inputPath, REQ_IMG_BIG_SIDE) ?: return false
            outputBitmap = getRoundedCornerImage(inputBitmap, REQ_JPG_IMG_QUALITY)
            // The source is freed as soon as the rounded copy exists, since getRoundedCornerImage
            // draws into a new bitmap.
            inputBitmap.recycle()

            if (outputBitmap == null) {
                return false
            }

            val outFile: File = File(outputPath)
            if (!outFile.exists()) {
                outFile.createNewFile()
            }
            // An existing file is overwritten, because FileOutputStream truncates it on open.
            out = FileOutputStream(outFile)
            // A null compressFormat throws here and the catch turns it into false; finally then
            // recycles outputBitmap and closes the stream.
            outputBitmap.compress(compressFormat!!, quality, out)
            outputBitmap.recycle()
            out.close()
            true
        } catch (e: Exception) {
            false
        } finally {
            if (outputBitmap != null && !outputBitmap.isRecycled) {
                outputBitmap.recycle()
            }
            if (out != null) {
                try {
                    out.close()
                } catch (e2: IOException) {
                }
            }
        }
    }
    /**
     * Returns a new ARGB_8888 bitmap the size of the input whose corners, with radius pixels, are
     * transparent. The input is left unchanged and must not be null.
     */
    internal fun getRoundedCornerImage(bitmap: Bitmap?, pixels: Int): Bitmap {
        val output = Bitmap.createBitmap(bitmap!!.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = -0xbdbdbe
        // The rounded rectangle is drawn as a mask onto the canvas, which was cleared to full
        // transparency above.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
        // SRC_IN keeps the bitmap's pixels only where the mask is opaque, so everything outside
        // the rounded rectangle stays transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }
    internal fun compressAndDownsize(
        inputPath: String?,
        outputPath: String?,
        compressFormat: Bitmap.CompressFormat?,
        quality: Int
    ): Boolean {
        var downsizedBitmap: Bitmap? = null
        var out: OutputStream? = null
        return try {
            val inputBitmap = decodeFile(inputPath, REQ_IMG_BIG_SIDE)
            // A failed decode gives null, and the !! then throws an exception that the catch turns
            // into false.
            val width = inputBitmap!!.width
            val height = inputBitmap.height
            val destWidth: Int
            val destHeight: Int
            // Keeps the aspect ratio with the longer side set to REQ_IMG_BIG_SIDE. A 1250x750
            // decode gives 1200 by 1200 / (1250 / 750) = 720; a square goes to the else branch and
            // becomes 1200x1200.
            if (width > height) {
                destWidth = REQ_IMG_BIG_SIDE
                destHeight = (REQ_IMG_BIG_SIDE / (width.toFloat() / height)).toInt()
            } else {
                destWidth = (REQ_IMG_BIG_SIDE / (height.toFloat() / width)).toInt()
                destHeight = REQ_IMG_BIG_SIDE
            }
            downsizedBitmap = Bitmap.createScaledBitmap(inputBitmap, destWidth, destHeight, true)
            inputBitmap.recycle()

            val outFile: File = File(outputPath)
            if (!outFile.exists()) {
                outFile.createNewFile()
            }
            out = FileOutputStream(outFile)
            downsizedBitmap.compress(compressFormat!!, quality, out)
            downsizedBitmap.recycle()
            out.close()
            true
        } catch (e: Exception) {
            false
        } catch (e: OutOfMemoryError) {
            false
        } finally {
            // Runs when a failure came before the normal recycle, so the bitmap memory is still
            // released.
            if (downsizedBitmap != null && !downsizedBitmap.isRecycled) {
                downsizedBitmap.recycle()
            }
            if (out != null) {
                try {
                    out.close()
                } catch (e2: IOException) {
                }
            }
        }
    }

    /**
     * Returns null when the file cannot be opened or read.
     */
    internal fun decodeFile(pPath: String?, pReqBigSideSize: Int): Bitmap? {
        var bitmap: Bitmap? = null
        var inputStream: FileInputStream? = null
        try {
            val f = File(pPath)

            //Decode image size
            val o = BitmapFactory.Options()
            // The first pass reads only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            o.inJustDecodeBounds = true
            inputStream = FileInputStream(f)
            BitmapFactory.decodeStream(inputStream, null, o)
            inputStream.close()

            var scale = 1
            var width = o.outWidth
            var height = o.outHeight

            // The values are swapped so that width holds the longer side, and the loop works for
            // portrait and landscape alike.
            if (width <= height) {
                val tmp = width
                width = height
                height = tmp
            }

            // Halves until one more halving would drop below the target. For 5000x3000 and 1200,
            // 5000 becomes 2500 and then 1250, and the loop stops since 625 < 1200. Scale is 4, so
            // the image decodes at about 1250x750.
            while (width / 2 >= pReqBigSideSize) {
                width /= 2
                height /= 2
                scale *= 2
            }

            //Decode with inSampleSize
            val o2 = BitmapFactory.Options()
            o2.inSampleSize = scale
            // A new stream is opened because the first pass consumed and closed the earlier one.
            inputStream = FileInputStream(f)
            bitmap = BitmapFactory.decodeStream(inputStream, null, o2)
            inputStream.close()
        } catch (e: FileNotFoundException) {
        } catch (e: IOException) {
        } finally {
            try {
                // Closes whichever stream is still open if an exception skipped the close calls
                // above.
                inputStream?.close()
            } catch (e: IOException) {
            }
        }
        return bitmap
    }
}
