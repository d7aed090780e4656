/*
 * Background job that fetches one URL named in the intent extras. For type Hex, the response text
 * becomes a customer's color value: the saved map is loaded, updated under the customer key and
 * written back to the app's private data directory. For any other type, the raw stream is stored
 * through Storage under the image_file_name extra. Failures are printed and the job simply ends.
 */
package dk.zenlaren.android.reader

import android.content.Intent
import androidx.core.app.JobIntentService
import com.velrotor.reader.base.utils.storage.Storage
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URL
import java.util.HashMap

class JfmGraphicsAndColorsService : JobIntentService() {
    /**
     * Assigned only in the Hex branch of onHandleWork, so reading it before that throws.
     */
    lateinit var mCustomerColorMap: HashMap<String, String>

    /**
     * Returns an empty map if Hex.map is missing, unreadable or holds an unknown class, so the
     * first Hex download starts a fresh map.
     */
    private fun loadColorMap(): HashMap<String, String> {
        try {
            val objIn = ObjectInputStream(FileInputStream(File(getDir("data", MODE_PRIVATE), "Hex.map")))
            return objIn.use { it.readObject() } as HashMap<String, String>
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        return HashMap()
    }

    override fun onHandleWork(intent: Intent) {
        val url = intent.getStringExtra("url")
        val fileName = intent.getStringExtra("image_file_name")
        val customer = intent.getStringExtra("customer")
        val type = intent.getStringExtra("type")
        try {
            val urlConnection = URL(url).openConnection()
            urlConnection.connect()
            val input = urlConnection.inputStream
            // A null type does not equal Hex, so it also takes the file branch.
            if (type.equals("Hex")) {
                val hex = readStream(input)
                if (hex != null) {
                    mCustomerColorMap = loadColorMap()
                    // readStream ends every line with a newline, so a body of FF0000 plus a
                    // newline is stored as FF0000.
                    mCustomerColorMap[customer] = hex.replace("\n", "")
                    try {
                        // In this branch type is Hex, so this writes the same Hex.map file that
                        // loadColorMap reads.
                        val objOut = ObjectOutputStream(FileOutputStream(File(getDir("data", MODE_PRIVATE), "$type.map")))
                        objOut.use { it.writeObject(mCustomerColorMap) }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } else {
                input.use { Storage.getInstance().writeStream(it, fileName) }
            }
            input.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Returns null if reading fails. Always closes the stream.
     */
    private fun readStream(s: InputStream): String? {
        val reader = BufferedReader(InputStreamReader(s))
        val builder = StringBuilder()
        try {
            var line = reader.readLine()
            while (line != null) {
                builder.append(line).append('\n')
                line = reader.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            try {
                s.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return builder.toString()
    }
}
