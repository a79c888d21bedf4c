/*
 * Converts images between View, Bitmap, Drawable and byte array forms, with Bitmap as the hub:
 * drawable2Bytes renders through drawable2Bitmap then compresses with bitmap2Bytes, and
 * byte2Drawable decodes through bytes2Bitmap then wraps the result in a BitmapDrawable. Null or
 * empty input passes through each chain as null. view2Bitmap snapshots a view through its drawing
 * cache and puts the view's caching flags back afterwards.
 */
package com.fenlazo.util.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View

import java.io.ByteArrayOutputStream

object ImageUtil {

    fun view2Bitmap(view: View?): Bitmap? {
        val ret: Bitmap?
        if (view == null) return null
        // Saved so the view's own caching settings are restored once the snapshot is taken.
        val drawingCacheEnabled = view.isDrawingCacheEnabled
        val willNotCacheDrawing = view.willNotCacheDrawing()
        view.isDrawingCacheEnabled = true
        view.setWillNotCacheDrawing(false)
        val drawingCache = view.drawingCache
        if (drawingCache != null && !drawingCache.isRecycled) {
            ret = Bitmap.createBitmap(drawingCache)
        } else {
            // A view with no cache is usually not laid out; measuring with UNSPECIFIED lets it
            // take its wanted size, then layout places it at the origin, which changes the view's
            // own layout.
            view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            view.buildDrawingCache()
            val drawingCache1 = view.drawingCache
            ret = if (drawingCache1 != null && !drawingCache1.isRecycled) {
                Bitmap.createBitmap(drawingCache1)
            } else {
                // RGB_565 has no alpha, so transparent parts come out black.
                val bitmap =
                    Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.RGB_565)
                val canvas = Canvas(bitmap)
                view.draw(canvas)
                bitmap
            }
        }
        view.setWillNotCacheDrawing(willNotCacheDrawing)
        view.isDrawingCacheEnabled = drawingCacheEnabled
        return ret
    }

    fun bytes2Bitmap(bytes: ByteArray): Bitmap? {
        return if (bytes.isEmpty()) {
            null
        } else {
            // Returns null when the bytes are not a decodable image.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
    }

    fun bitmap2Drawable(context: Context, bitmap: Bitmap?): Drawable? {
        return if (bitmap == null) {
            null
        } else {
            BitmapDrawable(context.resources, bitmap)
        }
    }


    fun byte2Drawable(context: Context, bytes: ByteArray): Drawable? {
        return bitmap2Drawable(context, bytes2Bitmap(bytes))
    }

    fun drawable2Bytes(drawable: Drawable?): ByteArray? {
        return if (drawable == null) null else bitmap2Bytes(drawable2Bitmap(drawable))
    }

    fun bitmap2Bytes(bitmap: Bitmap?): ByteArray? {
        // PNG is lossless, so the quality of 100 does not change the output.
        return bitmap2Bytes(bitmap, Bitmap.CompressFormat.PNG, 100)
    }

    fun bitmap2Bytes(bitmap: Bitmap?, format: Bitmap.CompressFormat, quality: Int): ByteArray? {
        if (bitmap == null) {
            return null
        } else {
            val os = ByteArrayOutputStream()
            bitmap.compress(format, quality, os)
            return os.toByteArray()
        }
    }

    fun drawable2Bitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        } else if (drawable is BitmapDrawable) {
            // A BitmapDrawable hands back its own bitmap with nothing redrawn.
            if (drawable.bitmap != null) {
                return drawable.bitmap
            }
        }

        // Drawables with no intrinsic size, such as a plain color, report -1 and get a 1 by 1
        // bitmap.
        val bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            // An OPAQUE drawable needs no alpha and gets RGB_565; any other opacity gets ARGB_8888.
            Bitmap.createBitmap(1, 1, if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        } else {
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            )
        }

        val canvas = Canvas(bitmap)
        // Bounds are set to the bitmap's size and left so afterwards.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

}
