/*
 * Starts the update download into the app's external files directory, and deletes the
 * app-release.apk file that UpdateApp writes there.
 */
package uz.yudin.oleg.netco_player.utils

import android.content.Context
import android.widget.Toast

fun tryUpdateApp(context: Context) {
    // A null directory when shared storage is unavailable, or any thrown exception, leads to the
    // toast instead of a download.
    val path = try {
        context.getExternalFilesDir(null)?.toString()
    } catch (e: Exception) {
        null
    }
    if (path != null) {
        UpdateApp(context, path).execute()
    } else {
        Toast.makeText(context, "Невозможно обновить приложение", Toast.LENGTH_LONG).show()
    }
}

fun removeFileAfterUpdate(context: Context) {
    val dir = context.getExternalFilesDir(null)
    // External storage may be unavailable, leaving nothing to clean up
    val listFiles = dir?.listFiles()
    listFiles?.forEach {
        if ("app-release.apk" == it.name) {
            it.delete()
        }
    }
}
