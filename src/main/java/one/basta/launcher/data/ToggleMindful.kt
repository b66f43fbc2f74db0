/*
 * Flips packageName in mindfulPackages: removed if present, appended if absent.
 */
package one.basta.launcher.data

internal fun toggleMindful(favorites: Favorites, packageName: String): Favorites =
    favorites.copy(mindfulPackages = favorites.mindfulPackages.toggled(packageName))
