/*
 * Sealed choice between an app entry and a folder with count.
 */
package one.basta.launcher.ui.model

sealed interface EditEntry {
    data class App(val app: SelectableApp) : EditEntry

    data class Folder(val id: String, val name: String, val count: Int) : EditEntry
}
