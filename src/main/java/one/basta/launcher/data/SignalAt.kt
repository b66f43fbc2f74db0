/*
 * Pairs a ForegroundSignal with an optional package name and a timestamp.
 */
package one.basta.launcher.data

data class SignalAt(val signal: ForegroundSignal, val packageName: String?, val timestamp: Long)
