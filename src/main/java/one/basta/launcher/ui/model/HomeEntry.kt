package one.basta.launcher.ui.model

// One item on the home screen: either a single app tile or a folder group.
sealed interface HomeEntry {
    data class App(
        val app: FavoriteApp
    ) : HomeEntry

    /**
     * Data-class equality compares id, name and apps, so any edit yields an unequal entry.
     */
    data class Folder(
        val id: String,
        val name: String,
        val apps: List<FavoriteApp>
    ) : HomeEntry
}
