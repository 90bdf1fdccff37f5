/*
 * Starts an app update that targets the app's external files directory, and later removes the
 * downloaded "app-release.apk" from that directory. tryUpdateApp shows a long toast if the
 * directory can't be obtained or if starting the update throws. removeFileAfterUpdate deletes only
 * files with that exact name.
 */
package uz.netco.utils

import android.content.Context
import android.widget.Toast
import uz.yudin.oleg.netco_player.utils.UpdateApp

fun tryUpdateApp(context: Context) {
    val toast = {
        Toast.makeText(context, "Невозможно обновить приложение", Toast.LENGTH_LONG).show()
    }

    // getExternalFilesDir returns null when shared storage is unavailable, and exceptions are
    // turned into null as well, so both cases end at the toast.
    val path: String? =
            try {
                context.getExternalFilesDir(null)?.toString()
            } catch (e: Exception) {
                null
            }
    if (path != null) {
        val actualize = UpdateApp(context, path)
        try {
            // Only exceptions thrown while starting the update are caught here; nothing that fails
            // after execute returns reaches this catch.
            actualize.execute()
        } catch (e: Exception) {
            toast()
        }
    } else {
        toast()
    }
}

fun removeFileAfterUpdate(context: Context) {
    val pd = context.getExternalFilesDir(null)
    // External storage may be unavailable, leaving nothing to clean up
    val files = pd?.listFiles() ?: return
    for (i in 0 until files.size) {
        val f = files[i]
        // The name match is exact and case-sensitive, and the result of delete is ignored.
        if ("app-release.apk" == f.name) {
            f.delete()
        }
    }
}
