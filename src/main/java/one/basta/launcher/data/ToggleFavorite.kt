/*
 * Adds packageName through withPackage when holds reports it absent, otherwise withoutPackage
 * removes it; mindfulPackages untouched.
 */
package one.basta.launcher.data

internal fun toggleFavorite(favorites: Favorites, packageName: String): Favorites =
    favorites.copy(
        entries = if (favorites.entries.holds(packageName)) favorites.entries.withoutPackage(packageName)
        else favorites.entries.withPackage(packageName),
    )
