/*
 * Decodes an Image's first plane, read from its start over the buffer's full capacity, into a
 * Bitmap through BitmapFactory.
 */
@file:JvmName("CustomCameraActivityKt")

package vn.torderix.xworkerbee.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.Image

fun Image.toBitmap(): Bitmap {
    val buffer = planes[0].buffer
    buffer.rewind()
    val bytes = ByteArray(buffer.capacity())
    buffer[bytes]
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
