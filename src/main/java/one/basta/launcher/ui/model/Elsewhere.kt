/*
 * A second time and code pair, held optionally by ClockText.
 */
package one.basta.launcher.ui.model

data class Elsewhere(val time: String, val code: String)
