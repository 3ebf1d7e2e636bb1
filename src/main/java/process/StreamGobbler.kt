/*
 * Reads an input stream line by line on its own thread, appending each line plus a newline to a
 * buffer. When reading stops, at end of stream or on an IOException, run sets the volatile done
 * flag and notifies under the object's monitor. awaitOutput waits on that monitor for up to three
 * minutes, then returns the buffer as it stands, so the thread should be started before awaiting.
 */
package process

import app.log.CloseableUtils
import app.log.Logger
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

internal class StreamGobbler(
    private val stream: InputStream?,
    private val streamType: String
) :  Thread() {

    @Volatile
    private var done: Boolean = false
    private val buffer = StringBuilder()

    override fun run() {
        try {
            val inputStreamReader = InputStreamReader(stream!!)
            val bufferedReader = BufferedReader(inputStreamReader)
            var line: String?
            while (true) {
                line = bufferedReader.readLine()
                if(line == null) break
                // readLine strips line endings, so one newline is restored per line.
                buffer.append(line + "\n")
            }
        } catch (e: IOException) {
            // Error consuming stream.
            Logger.f(TAG, "Failed to successfully consume and display the input stream of type " + streamType + ".", e)
        } finally {
            done = true
            synchronized(this) {
                (this as Object).notify()
            }
        }
    }

    fun awaitOutput(): String {
        if(!done){
            synchronized(this) {
                try {
                    // Re-check under the lock so a notify sent before waiting is not missed.
                    if (!done) {
                        (this as Object).wait(3 * 60 * 1000L)
                    }
                } catch (e: InterruptedException) {
                    // On interruption the stream is closed and whatever text was read so far is
                    // still returned.
                    CloseableUtils.closeSafely(false, stream)
                    Logger.e(TAG, e.message)
                }
            }
        }
        Logger.d(TAG, "execute command end, the input stream of type " + streamType + ", result  = " + buffer + "  thread:" + currentThread())
        return buffer.toString()
    }

    companion object {
        private const val TAG = "StreamGobbler"
    }
}
