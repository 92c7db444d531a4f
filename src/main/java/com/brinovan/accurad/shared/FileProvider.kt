package com.brinovan.accurad.shared

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.brinovan.accurad.R
import com.brinovan.accurad.database.entities.DoseRate
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Date
import java.util.UUID

// Shared file provider
fun fileProviderAuthorities() = "com.brinovan.accurad.provider"

// External Storage Properties
fun externalAppDirectory(context: Context): File? {
    // getExternalFilesDir returns null when shared storage is unavailable. In that case null is
    // returned and no directory is made.
    val externalFilesDir = context.getExternalFilesDir(null)
    return if (externalFilesDir == null) null else {
        val mediaStorageDir = File(
            externalFilesDir.absolutePath,
            "com.brinovan.accurad"
        )

        if (!mediaStorageDir.exists())
            // mkdir creates only the last level and its result is ignored, so the returned File
            // may not exist.
            mediaStorageDir.mkdir()

        mediaStorageDir
    }
}

/**
 * This is the app-specific Pictures directory on external storage, not internal storage.
 */
fun internalAppDirectory(context: Context) = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

fun externalImagesDirectory(context: Context): File? {
    // null propagates when external storage is unavailable.
    val mediaStorage = internalAppDirectory(context)

    if (mediaStorage != null)
        if (!mediaStorage.exists())
            mediaStorage.mkdir()

    return mediaStorage
}

/**
 * A random UUID, a dash, the current epoch milliseconds, then the extension. The UUID keeps names
 * distinct within the same millisecond.
 */
fun imageFilename(extension: String) = UUID.randomUUID().toString() + "-${Date().time}.$extension"

fun jpgFilename() = imageFilename("jpg")

fun externalImageFileOutput(context: Context, fileName: String): File? {
    val outputFile = externalImagesDirectory(context)

    return if (outputFile == null) null else {
        val outputImagePath = File(outputFile, fileName)

        if (!outputImagePath.exists())
            // A missing file is created empty. An existing one is returned as is, without
            // truncation.
            outputImagePath.createNewFile()

        outputImagePath
    }
}

fun externalJpgImageFileOutput(context: Context) = externalImageFileOutput(context, jpgFilename())

/**
 * Copies the file from the local to public media directory.
 */
fun insertIntoExternalContentUri(path: String, context: Context?): Uri? {
    var uri: Uri? = null

    // A null context returns null without reading or deleting the file.
    if (context == null)
        return uri

    val file = File(path)

    // Init the content values.
    val contentValues = ContentValues()

    // External directory for the content file.
    val directory = context.getString(R.string.bucket_display_name)

    contentValues.put(MediaStore.Images.Media.TITLE, file.name)
    contentValues.put(MediaStore.Images.Media.DESCRIPTION, file.name)
    contentValues.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified())
    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
    // BUCKET_ID is derived from the display name, so all images inserted here share one bucket.
    contentValues.put(MediaStore.Images.Media.BUCKET_ID, directory.hashCode())
    contentValues.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, directory)

    val resolver = context.contentResolver

    // Only Q+ has is_pending column.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Set the pending parameter to 1 to claim the file.
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 1)

        contentValues.put(
            MediaStore.Images.Media.RELATIVE_PATH,
            Environment.DIRECTORY_PICTURES + "/" + directory
        )
    }
    else
        contentValues.put(MediaStore.Images.Media.DATA, file.absolutePath)

    // The public media collection.
    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

    // On Q and later the bytes are copied into the media entry and the source file is deleted.
    // Before Q, DATA points at the source file, which is kept.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
        // Dump the content to the media store file.
        val inputStream = FileInputStream(file)
        var copied = false

        try {
            val outputStream = resolver.openOutputStream(uri)

            if (outputStream != null) {
                outputStream.use {
                    // readBytes loads the whole file into memory at once.
                    it.write(inputStream.readBytes())

                    it.flush()
                }
                copied = true
            }
        } catch (e: IOException) {
            copied = false
        } finally {
            inputStream.close()
        }

        // Without a complete copy the pending entry is removed and the source file is kept.
        if (!copied) {
            resolver.delete(uri, null, null)
            return null
        }
        // The values are cleared so the update changes only IS_PENDING.
        contentValues.clear()

        // Reveal the file.
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)

        resolver.update(uri, contentValues, null, null)

        if (file.exists())
            file.delete()
    }

    return uri
}

/**
 * Writes *content* to *fileName* in *dir*, replacing an older file of that name, and returns the
 * file's absolute path, or "" when it cannot be written.
 */
fun createLogFile(dir: File, fileName: String, content: String): String = try {
    dir.mkdirs()
    File(dir, fileName).apply { writeText(content) }.absolutePath
} catch (e: Exception) {
    ""
}

/**
 * Deletes the files an earlier export left in this folder; the folder itself stays.
 */
fun File.cleanupAppDirectory() {
    listFiles()?.forEach { it.deleteRecursively() }
}

/**
 * Writes the positions of the dose rates to a CSV file in the export folder and offers it to the
 * apps that can take it. Does nothing when the file cannot be written.
 */
fun exportLocationData(context: Context, items: List<DoseRate>) {
    val content = buildString {
        append("timestamp,latitude,longitude,altitude,accuracy,speed,bearing,doseRate_uSv_h\n")
        items.forEach {
            append("${it.timestampStart},${it.latitude},${it.longitude},${it.altitude},${it.accuracy},${it.speed},${it.bearing},${it.doseValue_uSv_h}\n")
        }
    }
    val dir = File(context.getExternalFilesDir(null) ?: return, "export")
    val path = createLogFile(dir, "locations_${Date().time}.csv", content)
    if (path.isEmpty()) return
    val uri = FileProvider.getUriForFile(context, fileProviderAuthorities(), File(path))
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/csv"
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(
        Intent.createChooser(intent, context.getString(R.string.share_with)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
