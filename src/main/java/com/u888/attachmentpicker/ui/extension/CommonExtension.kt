/*
 * Small helpers shared by the picker: unit conversion, reflective binding inflation,
 * extension-based file typing and accent stripping for text comparison. The dp conversion uses the
 * system density, so 8.dp at a density of 2.75 is 22 pixels.
 */
package com.u888.attachmentpicker.ui.extension

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.dev.core.utils.getClassFromGenericType
import com.u888.attachmentpicker.data.enumeration.FileType
import java.io.File
import java.text.Normalizer
import kotlin.math.roundToInt
import kotlin.reflect.KClass

/**
 * These sets are matched against the lowercased extension in getFileType, so their entries must be
 * lowercase.
 */
private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif")
private val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mkv", "webm", "mov", "avi")
/**
 * An extension in none of the three sets, or a file with no extension, makes getFileType return
 * null.
 */
private val AUDIO_EXTENSIONS = setOf("mp3", "wav", "ogg", "m4a", "aac", "flac", "amr")

/** dp to px. */
val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * Returns the display metrics' heightPixels as they are; nothing is subtracted here.
 */
fun Context.getAvailableDisplayHeight(): Int = resources.displayMetrics.heightPixels

/**
 * Calls the static inflate(LayoutInflater, ViewGroup, boolean) of the binding class given as the
 * first type argument of this fragment's superclass.
 */
@Suppress("UNCHECKED_CAST")
fun <VB : ViewBinding> Fragment.reflectViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB =
    getClassFromGenericType<VB>(0)
        .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
        .invoke(null, inflater, container, false) as VB

/**
 * The same lookup as getClassFromGenericType, returned as a Kotlin KClass.
 */
fun <T : Any> Any.getKClassFromGenericType(index: Int): KClass<T> = getClassFromGenericType<T>(index).kotlin

/**
 * The FileType.values of the file's kind, or null for anything that is not image, video or audio.
 */
fun File.getFileType(): String? = when (extension.lowercase()) {
    in IMAGE_EXTENSIONS -> FileType.IMAGE.values
    in VIDEO_EXTENSIONS -> FileType.VIDEO.values
    in AUDIO_EXTENSIONS -> FileType.AUDIO.values
    else -> null
}

/**
 * Strips diacritics so "Đà Nẵng" compares as "Da Nang".
 */
fun String.removeVietnameseAccents(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace("\\p{Mn}+".toRegex(), "")
        .replace('đ', 'd')
        .replace('Đ', 'D')

/**
 * Passes action unchanged to the helper of the same name in presentation.helper.
 */
fun tryCatch(action: () -> Unit) = com.ixreren.vb68.presentation.helper.tryCatch(action)
