/*
 * Returns the permissions needed for camera use, chosen by API level. Below 23 it needs only
 * CAMERA, and below 33 it adds external storage read. From 33 on it needs image, video and audio
 * media reads plus CAMERA.
 */
package app.permissions

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_AUDIO
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.os.Build

object CameraPermissions:()->Array<String>{
    override fun invoke(): Array<String> {
        return when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> arrayOf(CAMERA)
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> arrayOf(READ_EXTERNAL_STORAGE, CAMERA)
            else -> arrayOf(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO,CAMERA)
        }
    }
}
