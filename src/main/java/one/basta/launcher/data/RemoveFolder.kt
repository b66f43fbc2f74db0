/*
 * Returns a copy with entries passed through withoutFolder(id); other fields kept.
 */
package one.basta.launcher.data

internal fun removeFolder(favorites: Favorites, id: String): Favorites =
    favorites.copy(entries = favorites.entries.withoutFolder(id))
