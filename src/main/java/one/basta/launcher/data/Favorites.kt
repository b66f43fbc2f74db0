package one.basta.launcher.data

import kotlinx.serialization.Serializable

/**
 * Stored favorites.
 *
 * [entries] holds both the apps and their folders. [packages] is the legacy
 * flat list; [migrated] folds such a stored value into [entries].
 */
@Serializable
data class Favorites(
    val packages: List<String> = emptyList(),
    val entries: List<FavoriteEntry> = emptyList(),
    val mindfulPackages: List<String> = emptyList(),
    val ordered: Boolean = false,
)

/** [entries] with the legacy [packages] folded in as top-level apps. */
fun Favorites.migrated(): Favorites {
    /**
     * Nothing legacy to fold, so the same instance is returned.
     */
    if (packages.isEmpty()) return this
    /**
     * Legacy apps go before existing entries, and clearing packages makes a second call a no-op;
     * duplicates stay.
     */
    return copy(
        packages = emptyList(),
        entries = packages.map { FavoriteEntry.App(it) } + entries,
    )
}
