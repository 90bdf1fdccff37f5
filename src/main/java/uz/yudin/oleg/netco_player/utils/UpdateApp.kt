/*
 * Downloads an APK over HTTP on a background thread, saves it as app-release.apk in path, and
 * opens the package installer only if its package name and certificates match the running app.
 * onPreExecute shows a progress dialog, doInBackground does the network and file work, and
 * onPostExecute dismisses the dialog. The failed flag is the only state passed between the steps;
 * it is set only on IOException, so a rejected archive is deleted without a toast.
 */
package uz.yudin.oleg.netco_player.utils

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class UpdateApp(val context: Context, val path: String) : AsyncTask<Void, Void, Void>() {
    val progress: ProgressDialog = ProgressDialog(context)
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    var failed = false

    override fun onPreExecute() {
        progress.setMessage("Загрузка...")
        progress.show()
    }

    // Downloads the update APK into path and launches the package installer
    override fun doInBackground(vararg params: Void?): Void? {
        val url = URL("http://updates.example/update/app-release.apk")
        val c: HttpURLConnection = url.openConnection() as HttpURLConnection
        try {
            c.connect()
            val buffer = ByteArray(1024)
            var count = 0

            c.apply {
                val input: InputStream = this.inputStream
                val fos = FileOutputStream("$path/app-release.apk")
                // read returns -1 at end of stream, which breaks before writing; a count of 300
                // writes only the first 300 bytes of the 1024-byte buffer.
                do {
                    count = input.read(buffer)
                    if (count == -1) {
                        break
                    }
                    fos.write(buffer, 0, count)
                } while (count != -1)
                fos.close()
                input.close()
                val apk = File("$path/app-release.apk")
                if (!isSignedLikeThisApp(apk)) {
                    apk.delete()
                    return null
                }
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
        } catch (e: IOException) {
            // No network, a server error or a failed write: the toast tells of it in onPostExecute
            failed = true
        } finally {
            c.disconnect()
        }
        return null
    }

    // The downloaded archive must be this app, signed with the same certificates as the installed copy
    @Suppress("DEPRECATION")
    private fun isSignedLikeThisApp(apk: File): Boolean {
        val pm = context.packageManager
        // A file that cannot be parsed as a package gives null and is rejected.
        val archive = pm.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != context.packageName) return false
        val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        val archiveSigs = archive.signatures?.toSet() ?: return false
        val installedSigs = installed.signatures?.toSet() ?: return false
        // Set equality ignores certificate order; two empty sets would compare equal, so emptiness
        // is rejected first.
        return archiveSigs.isNotEmpty() && archiveSigs == installedSigs
    }

    override fun onPostExecute(result: Void?) {
        // Dismissing only a showing dialog avoids acting on one already closed.
        if (progress.isShowing) {
            progress.dismiss()
        }
        if (failed) {
            Toast.makeText(context, "Невозможно обновить приложение", Toast.LENGTH_LONG).show()
        }
    }
}
