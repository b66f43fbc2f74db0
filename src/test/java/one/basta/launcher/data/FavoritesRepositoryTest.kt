/*
 * Drives FavoritesRepository through its edit calls and checks the entries each sequence leaves
 * behind. Each test reads state through `favorites()`, which takes the first value the selections
 * flow emits. `stored` swaps in a fresh repository over a JSON file written beforehand. The same
 * path covers pruning, ordering, migration of an older layout and recovery from a corrupt file.
 */
package one.basta.launcher.data

import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.dataStoreFile
import kotlinx.coroutines.runBlocking
import one.basta.launcher.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 6, 7 and 8 on the favourites as AppContainer joins them, stored in the real DataStore file. */
@RunWith(RobolectricTestRunner::class)
class FavoritesRepositoryTest {

    /**
     * This is a var so `stored` can replace it. Until then it is the container's shared
     * repository.
     */
    private var repository = Device.container.favoritesRepository
    /**
     * A predicate that is always true takes the first emitted value, the current state.
     */
    private fun favorites() = Device.await(repository.selections) { true }

    /** The container's store is read at start, so a stored file is read through a store set up the same way. */
    private fun stored(json: String) {
        // The file is written before the store exists, so the store's first read sees this JSON.
        val file = Device.app.dataStoreFile("stored-favorites.json").apply { parentFile!!.mkdirs(); writeText(json) }
        // The corruption handler yields an empty Favorites when the file doesn't parse.
        repository = FavoritesRepository(DataStoreFactory.create(FavoritesSerializer, ReplaceFileCorruptionHandler { Favorites() }) { file })
    }

    @Test
    fun editsFavoritesAndTheirFolders() = runBlocking {
        repository.toggleFavorite("a")
        repository.toggleFavorite("b")
        repository.toggleMindful("b")
        // `move(1, 0)` turns [a, b] into [b, a]. Then a and c go into the new folder, and
        // `moveInFolder(1, 0)` makes it [c, a].
        repository.move(1, 0)
        val folder = repository.createFolder("Chat")
        repository.putInFolder("a", folder)
        repository.putInFolder("c", folder)
        repository.renameFolder(folder, "Talk")
        repository.moveInFolder(folder, 1, 0)
        assertEquals(
            listOf(FavoriteEntry.App("b"), FavoriteEntry.Folder(folder, "Talk", listOf("c", "a"))),
            favorites().entries,
        )
        assertEquals(listOf("b"), favorites().mindfulPackages)

        // c lands right after the folder. Toggling a off also takes it out of the folder, leaving
        // the folder empty.
        repository.takeOutOfFolder("c")
        repository.toggleFavorite("a")
        assertEquals(
            listOf(FavoriteEntry.App("b"), FavoriteEntry.Folder(folder, "Talk"), FavoriteEntry.App("c")),
            favorites().entries,
        )
        // Now [Folder[b], c]. Removing the folder puts b where the folder stood, giving [b, c].
        repository.putInFolder("b", folder)
        repository.removeFolder(folder)
        assertEquals(listOf(FavoriteEntry.App("b"), FavoriteEntry.App("c")), favorites().entries)
    }

    @Test
    fun dropsUninstalledAppsAndOrdersNewFavoritesOnce() = runBlocking {
        // "gone" sits at the top level, inside the folder and in the mindful list, so pruning is
        // checked in all three places.
        stored("""{"entries":[{"type":"app","packageName":"z"},{"type":"folder","id":"f","name":"F","packages":["gone","y"]},{"type":"app","packageName":"gone"}],"mindfulPackages":["gone","z"]}""")
        repository.keepOnly(setOf("y", "z"))
        assertEquals(listOf(FavoriteEntry.App("z"), FavoriteEntry.Folder("f", "F", listOf("y"))), favorites().entries)
        assertEquals(listOf("z"), favorites().mindfulPackages)

        repository.toggleFavorite("a")
        // The first call moves the new favourite a ahead of z and marks the list ordered. The
        // second call, with the order reversed, changes nothing.
        repository.applyInitialOrder(listOf("a", "z"))
        repository.applyInitialOrder(listOf("z", "a"))
        assertEquals(listOf(FavoriteEntry.App("a"), FavoriteEntry.App("z"), FavoriteEntry.Folder("f", "F", listOf("y"))), favorites().entries)
        assertTrue(favorites().ordered)
    }

    @Test
    fun migratesTheLegacyPackagesList() {
        // Legacy `packages` come first, then the existing entries. The old list is emptied
        // afterwards.
        stored("""{"packages":["a","b"],"entries":[{"type":"app","packageName":"c"}]}""")
        assertEquals(listOf(FavoriteEntry.App("a"), FavoriteEntry.App("b"), FavoriteEntry.App("c")), favorites().entries)
        assertEquals(emptyList<String>(), favorites().packages)
    }

    @Test
    fun startsOverFromACorruptFile() {
        stored("{not json")
        assertEquals(Favorites(), favorites())
    }
}
