package one.basta.launcher.data

import androidx.datastore.core.DataStore
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Eight characters is the first group of a UUID string, so ids hold only hex digits and never the
 * dash.
 */
private const val FOLDER_ID_LENGTH = 8

/**
 * Removes the first match if present, otherwise appends it, e.g. ["a","b"] with "a" gives ["b"]
 * and with "c" gives ["a","b","c"].
 */
internal fun List<String>.toggled(value: String): List<String> =
    if (contains(value)) minus(value) else plus(value)

/**
 * Exposes the user's picks as a flow and rewrites them on change.
 *
 * All list edits are single `updateData` calls so the read-modify-write is atomic and
 * drives the flow directly — no separate cache to keep in sync.
 */
class FavoritesRepository(private val dataStore: DataStore<Favorites>) {

    // The raw store flow; it emits again after every successful updateData.
    val selections: Flow<Favorites> = dataStore.data

    /** Just the mindful apps. */
    val mindfulPackages: Flow<List<String>> = dataStore.data.map { it.mindfulPackages }

    suspend fun toggleFavorite(packageName: String) {
        dataStore.updateData { favorites -> toggleFavorite(favorites, packageName) }
    }

    suspend fun toggleMindful(packageName: String) {
        dataStore.updateData { favorites -> toggleMindful(favorites, packageName) }
    }

    /** Move the entry at [fromIndex] into [slot] on the home list. */
    suspend fun move(fromIndex: Int, slot: Int) {
        dataStore.updateData { favorites ->
            val moved = favorites.entries.movedToSlot(fromIndex, slot)
            // A no-op move hands back the same value, leaving the stored data unchanged.
            if (moved == favorites.entries) favorites
            else favorites.copy(entries = moved)
        }
    }

    /** Rearrange the apps inside one folder. */
    suspend fun moveInFolder(folderId: String, fromIndex: Int, slot: Int) {
        dataStore.updateData { favorites ->
            favorites.copy(entries = favorites.entries.mapFolder(folderId) { folder ->
                folder.copy(packages = folder.packages.movedToSlot(fromIndex, slot))
            })
        }
    }

    /** Make a folder to collect apps into and return its id. */
    suspend fun createFolder(name: String): String {
        // The id is drawn outside the transform, so the returned id is always the one stored.
        val id = UUID.randomUUID().toString().take(FOLDER_ID_LENGTH)
        dataStore.updateData { favorites ->
            favorites.copy(entries = favorites.entries + FavoriteEntry.Folder(id, name))
        }
        return id
    }

    suspend fun renameFolder(id: String, name: String) {
        dataStore.updateData { favorites -> renameFolder(favorites, id, name) }
    }

    suspend fun removeFolder(id: String) {
        dataStore.updateData { favorites -> removeFolder(favorites, id) }
    }

    /** Put an app inside a folder. */
    suspend fun putInFolder(packageName: String, folderId: String) {
        dataStore.updateData { favorites ->
            favorites.copy(entries = favorites.entries.withPackageInFolder(packageName, folderId))
        }
    }

    /** Take an app out of its folder and back onto the home list. */
    suspend fun takeOutOfFolder(packageName: String) {
        dataStore.updateData { favorites -> takeOutOfFolder(favorites, packageName) }
    }

    /**
     * Lay out a brand-new set of favorites alphabetically. [Favorites.ordered] guards against
     * doing it twice. Folders always sort to the end.
     */
    suspend fun applyInitialOrder(alphabeticalPackages: List<String>) {
        dataStore.updateData { favorites ->
            if (favorites.ordered) return@updateData favorites
            // Rank is the alphabetical position, e.g. ["a","b"] maps a to 0 and b to 1. Unknown
            // apps and folders get Int.MAX_VALUE, and the stable sort keeps them in their current
            // order at the end.
            val rank = alphabeticalPackages.withIndex().associate { (i, pkg) -> pkg to i }
            favorites.copy(
                entries = favorites.entries.sortedBy { entry ->
                    when (entry) {
                        is FavoriteEntry.App -> rank[entry.packageName] ?: Int.MAX_VALUE
                        is FavoriteEntry.Folder -> Int.MAX_VALUE
                    }
                },
                ordered = true,
            )
        }
    }

    /** Drop any selections for apps that are no longer installed. */
    suspend fun keepOnly(installedPackages: Set<String>) {
        dataStore.updateData { favorites ->
            val entries = favorites.entries.keepingOnly(installedPackages)
            // Filtering only removes items, so an unchanged size means no mindful app was dropped.
            val mindful = favorites.mindfulPackages.filter { it in installedPackages }

            // Don't rewrite the store for nothing.
            if (entries == favorites.entries &&
                mindful.size == favorites.mindfulPackages.size
            ) {
                favorites
            } else {
                favorites.copy(
                    entries = entries,
                    mindfulPackages = mindful,
                )
            }
        }
    }
}
