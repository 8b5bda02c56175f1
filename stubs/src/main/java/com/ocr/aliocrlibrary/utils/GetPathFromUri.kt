/*
 * Stand-in for the OCR library's path helper (not served by any registry): the file path behind a
 * file or content Uri. A content Uri with no file column is copied into the cache folder.
 */
package com.ocr.aliocrlibrary.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object GetPathFromUri {

    @JvmStatic
    fun getPath(context: Context, uri: Uri?): String {
        uri ?: return ""
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return uri.path ?: ""
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            val column = it.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (column >= 0 && it.moveToFirst() && !it.isNull(column)) return it.getString(column)
        }
        val file = File(context.cacheDir, uri.lastPathSegment ?: "file")
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }
}
