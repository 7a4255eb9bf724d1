/*
 * Image and file helpers. A local image file can be shrunk and rewritten in place as JPEG, and
 * drawables can be turned into bitmaps or map marker descriptors. A URL can be opened in another
 * app or loaded through Glide, with the result sent back on the main thread. A bitmap can be saved
 * as PNG in private app storage, and a file can be wrapped as a multipart upload part. The methods
 * share no state and can be called in any order; most failures become null or false returns.
 */
package com.jalteZa.driverKU.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

object FileUtil {


    /**
     * Shrinks the image by a power-of-two sample factor and overwrites the same file with a JPEG
     * at quality 100. Returns the file, or null if any step throws, including a null decode
     * hitting the !! below.
     */
    fun saveBitmapToFile(file: File): File? {
        try {
            // BitmapFactory options to downsize the image
            val options = BitmapFactory.Options()
            // This first pass reads only the header into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true
            options.inSampleSize = 6
            // factor of downsizing the image
            var inputStream = FileInputStream(file)
            BitmapFactory.decodeStream(inputStream, null, options)
            inputStream.close()

            // The new size we want to scale to
            val REQUIRED_SIZE = 75

            // Find the correct scale value. It should be the power of 2.
            var scale = 1
            // Doubles scale while one more halving keeps both sides at 75 px or more. For 1000x800
            // the scale goes 2, 4, 8, then 1000/8/2 = 62 < 75 stops, so the image decodes at about
            // 125x100.
            while (options.outWidth / scale / 2 >= REQUIRED_SIZE && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2
            }

            // Decode with inSampleSize
            val scaledOptions = BitmapFactory.Options()
            scaledOptions.inSampleSize = scale
            inputStream = FileInputStream(file)
            val selectedBitmap = BitmapFactory.decodeStream(inputStream, null, scaledOptions)
            inputStream.close()

            // Here write the file
            file.createNewFile()
            // Opening this stream truncates the source file, which is why both reads finish before
            // it.
            val outputStream = FileOutputStream(file)
            selectedBitmap!!.compress(
                Bitmap.CompressFormat.JPEG,
                100,
                outputStream
            )
            outputStream.close()
        } catch (e: Exception) {
            return null
        }

        return file
    }

    /**
     * Exceptions from startActivity, such as when no app handles the URI, reach the caller.
     */
    fun openUrl(context: Context, openUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(openUrl))
        context.startActivity(intent)
    }

    /**
     * Draws the picture into an ARGB_8888 bitmap of intrinsic size, with no 1x1 fallback, so a
     * non-positive size makes createBitmap throw.
     */
    fun drawableToBitmap(drawable: PictureDrawable): Bitmap {
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawPicture(drawable.picture)
        return bitmap
    }

    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        var bitmap: Bitmap? = null
        if (drawable == null) {
            return null
        } else if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                return drawable.bitmap
            }
        }
        // Drawables without an intrinsic size, such as a plain color, report -1, and createBitmap
        // rejects non-positive sizes, so a 1x1 bitmap is used.
        bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(
                1,
                1,
                Bitmap.Config.ARGB_8888
            ) // Single color bitmap will be created of 1x1 pixel
        } else {
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        }
        val canvas = Canvas(bitmap!!)
        // Without these bounds the drawable keeps its own, possibly empty, bounds and the bitmap
        // stays blank.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Same conversion as drawableToBitmap, wrapped for use as a map marker icon; null input gives
     * null.
     */
    fun drawableToBitmapDescriptor(drawable: Drawable?): BitmapDescriptor? {
        var mapMarker: BitmapDescriptor? = null
        if (drawable != null) {
            var bitmap: Bitmap? = null

            if (drawable is BitmapDrawable) {
                if (drawable.bitmap != null) {
                    bitmap = drawable.bitmap
                    return BitmapDescriptorFactory.fromBitmap(bitmap)
                }
            }

            bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
                // Single color bitmap will be created of 1x1 pixel
                Bitmap.createBitmap(
                    1,
                    1,
                    Bitmap.Config.ARGB_8888
                )
            } else {
                Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            }
            if (bitmap != null) {
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                mapMarker = BitmapDescriptorFactory.fromBitmap(bitmap)
            }
        }

        return mapMarker
    }

    /**
     * Calls onFinished once on the main thread: with the loaded drawable, or on failure with the
     * placeholder drawable, or null if no placeholder id was given.
     */
    fun loadImage(
        context: Context,
        url: String,
        @DrawableRes placeHolderResId: Int? = null,
        onFinished: (Drawable?) -> Unit
    ) {
        try {
            Glide.with(context)
                .load(url)
                .apply(
                    RequestOptions()
                        .encodeQuality(100)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .override(Target.SIZE_ORIGINAL)
                ).addListener(object : RequestListener<Drawable?> {
                    // Returning false lets Glide carry on with its normal failure handling.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        e?.printStackTrace()
                        Handler(
                            Looper.getMainLooper()
                        ).post {
                            onFinished(
                                if (placeHolderResId != null)
                                    ContextCompat.getDrawable(
                                        context,
                                        placeHolderResId)
                                else null
                            )
                        }
                        return false
                    }

                    // Returning true consumes the resource, so Glide does not also hand it to the
                    // target.
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Handler(
                            Looper.getMainLooper()
                        ).post { onFinished(resource) }
                        return true
                    }
                }).submit()
        } catch (_: IOException) {
        }
    }

    /**
     * Writes a PNG into the app's private files directory, replacing any file of that name; the
     * quality 100 has no effect on lossless PNG. Returns false after an IOException and an attempt
     * to close the stream.
     */
    fun bitmapToStorage(context: Context, bm: Bitmap, fileName: String): Boolean {
        var fos: FileOutputStream? = null
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.close()
            return true
        } catch (e: IOException) {
            fos?.apply {
                try {
                    close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
            }
        }
        return false
    }

    /**
     * Builds a form-data part with field name, the file's own name as filename, and the file
     * contents as body.
     */
    fun fileToMultipart(file: File, name: String): MultipartBody.Part {
        val requestFile: RequestBody = RequestBody.create("*".toMediaTypeOrNull(), file)
        return MultipartBody.Part.createFormData(name, file.name, requestFile)
    }

}
