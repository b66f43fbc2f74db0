/*
 * Forwards both indices unchanged to move; no bounds checking happens here.
 */
package one.basta.launcher.ui

import one.basta.launcher.data.FavoritesRepository

internal suspend fun moveFavorite(repository: FavoritesRepository, fromIndex: Int, slot: Int) {
    repository.move(fromIndex, slot)
}
