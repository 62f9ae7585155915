/*
 * Writes messages to the error log only when debugging is on. Each message is tagged with the
 * file, line and method of the first stack frame outside this object.
 */
package viewutil

import android.util.Log

internal object DebugLog {
    private var debugEnabled = false

    private val ignoredClasses = listOf(javaClass.name)

    private fun callerLocation(): String {
        val callerFrame = Throwable().stackTrace.first {
            !ignoredClasses.contains(it.className)
        }
        return with(callerFrame) { "($fileName:$lineNumber)$methodName()" }
    }

    fun isEnabled() = debugEnabled

    fun log(message: String, throwable: Throwable? = null) {
        if (debugEnabled) Log.e(callerLocation(), message, throwable)
    }
}
