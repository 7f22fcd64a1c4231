/*
 * A Glide bitmap transformation that centre-crops to the requested size and paints the crop
 * through a shader into a rounded rectangle on a transparent bitmap taken from Glide's pool. It
 * then strokes a border whose outer edge meets the bitmap edge. The public transform resolves the
 * size, the screen density and the border colour, and hands them to the private transform, which
 * does the drawing. equals, hashCode and updateDiskCacheKey all cover the same three constructor
 * values, so Glide's memory and disk caches treat two instances with equal values as the same
 * transformation.
 */
package com.lorvivik.mwzs.utils.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Centre-crops the image, rounds its corners and draws a border inside the edge.
 * corner and borderWidth are in dp; borderColor is a colour resource.
 */
class RoundedBorderTransformation(
    private val corner: Float,
    private val borderWidth: Float,
    private val borderColor: Int
) : Transformation<Bitmap> {

    /**
     * Target.SIZE_ORIGINAL (or any size below 1) keeps the bitmap's own size.
     */
    override fun transform(context: Context, resource: Resource<Bitmap>, outWidth: Int, outHeight: Int): Resource<Bitmap> {
        val pool = Glide.get(context).bitmapPool
        val toTransform = resource.get()
        val width = if (outWidth > 0) outWidth else toTransform.width
        val height = if (outHeight > 0) outHeight else toTransform.height
        val density = context.resources.displayMetrics.density
        // borderColor is tried as a colour resource first; if that lookup throws, the value itself
        // is used as a colour int, so either kind of value works.
        val color = try {
            ContextCompat.getColor(context, borderColor)
        } catch (e: Exception) {
            borderColor
        }
        val transformed = transform(pool, toTransform, width, height, density, color)
        return if (transformed == toTransform) resource else BitmapResource.obtain(transformed, pool)!!
    }

    private fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int, density: Float, borderColorValue: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // The output bitmap comes from the pool as ARGB_8888 with alpha on, so the corners outside
        // the rounded rectangle stay transparent.
        val result = pool.get(cropped.width, cropped.height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        // Converts dp to pixels: a corner of 8 at density 2.75 gives a 22 px radius, and the
        // border width is scaled the same way.
        val radius = corner * density
        val border = borderWidth * density

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rect = RectF(0f, 0f, cropped.width.toFloat(), cropped.height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, paint)

        if (border > 0f) {
            val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            borderPaint.style = Paint.Style.STROKE
            borderPaint.strokeWidth = border
            borderPaint.color = borderColorValue
            // A stroke is centred on its path, so the rect is inset by half the stroke to keep it
            // inside the bitmap. A 4 px border on a 100 px bitmap draws between 2 and 98, and the
            // radius shrinks by the same 2 px to follow the outer curve.
            val half = border / 2
            val borderRect = RectF(half, half, cropped.width - half, cropped.height - half)
            canvas.drawRoundRect(borderRect, radius - half, radius - half, borderPaint)
        }
        // Detaches the bitmap from the canvas before it is handed back to Glide.
        canvas.setBitmap(null)
        return result
    }

    override fun equals(other: Any?): Boolean =
        other is RoundedBorderTransformation && other.corner == corner &&
                other.borderWidth == borderWidth && other.borderColor == borderColor

    override fun hashCode(): Int = ID.hashCode() * 31 * 31 * 31 +
            corner.hashCode() * 31 * 31 + borderWidth.hashCode() * 31 + borderColor

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Transformation.CHARSET))
        // Writes 12 bytes: two 4-byte floats and one 4-byte int, in the same order that equals
        // compares the fields.
        messageDigest.update(ByteBuffer.allocate(12).putFloat(corner).putFloat(borderWidth).putInt(borderColor).array())
    }

    companion object {
        private const val ID = "com.lorvivik.mwzs.utils.image.RoundedBorderTransformation"
    }
}
