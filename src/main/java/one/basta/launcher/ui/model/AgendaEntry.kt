/*
 * One agenda row: a key plus ready-made time and title strings.
 */
package one.basta.launcher.ui.model

data class AgendaEntry(val key: String, val time: String, val title: String)
