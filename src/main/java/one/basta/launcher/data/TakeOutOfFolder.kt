/*
 * Returns a copy with entries rewritten by liftedOutOfFolder; other fields unchanged.
 */
package one.basta.launcher.data

internal fun takeOutOfFolder(favorites: Favorites, packageName: String): Favorites =
    favorites.copy(entries = favorites.entries.liftedOutOfFolder(packageName))
