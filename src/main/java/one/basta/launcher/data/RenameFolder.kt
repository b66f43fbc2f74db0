/*
 * Returns a copy where mapFolder gives folder id the new name.
 */
package one.basta.launcher.data

internal fun renameFolder(favorites: Favorites, id: String, name: String): Favorites =
    favorites.copy(entries = favorites.entries.mapFolder(id) { folder -> folder.copy(name = name) })
