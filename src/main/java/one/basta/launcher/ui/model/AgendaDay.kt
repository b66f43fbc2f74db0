/*
 * Groups a day's label with the agenda entries listed under it.
 */
package one.basta.launcher.ui.model

data class AgendaDay(val label: String, val entries: List<AgendaEntry>)
