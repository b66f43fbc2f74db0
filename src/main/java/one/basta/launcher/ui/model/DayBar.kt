/*
 * One bar per day: its height and whether it is today.
 */
package one.basta.launcher.ui.model

data class DayBar(val height: Float, val isToday: Boolean)
