package one.basta.launcher.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class FavoritesRulesTest {

    private val list = listOf("a", "b", "c", "d")

    @Test
    fun movedToSlotNamesTheGapBetweenRows() {
        // A slot is a gap: slot 0 is before "a" and slot 4 after "d". Moving "a" to slot 3 puts it
        // between "c" and "d".
        assertEquals(listOf("b", "c", "a", "d"), list.movedToSlot(0, 3))
        assertEquals(listOf("d", "a", "b", "c"), list.movedToSlot(3, 0))
        assertEquals(listOf("a", "b", "d", "c"), list.movedToSlot(2, 4))
        // Slots on either side of the item, and out-of-range input, leave the list as it is.
        for ((from, slot) in listOf(1 to 1, 1 to 2, -1 to 0, 4 to 0, 0 to 5)) assertSame(list, list.movedToSlot(from, slot))
    }

    private val folder = FavoriteEntry.Folder("f", "F", listOf("x", "y"))
    private val entries = listOf(FavoriteEntry.App("a"), folder, FavoriteEntry.App("b"))
    private val favorites = Favorites(entries = entries)

    @Test
    fun toggleFavoriteReachesIntoFolders() {
        // An app inside a folder is removed from the folder, and the folder stays.
        assertEquals(listOf(FavoriteEntry.App("a"), folder.copy(packages = listOf("y")), FavoriteEntry.App("b")),
            toggleFavorite(favorites, "x").entries)
        // A package that isn't a favourite is appended at the end.
        assertEquals(entries + FavoriteEntry.App("c"), toggleFavorite(favorites, "c").entries)
    }

    @Test
    fun folderEditsKeepTheRestInPlace() {
        // Into a folder: out of the top level; a folder that is gone changes nothing.
        assertEquals(listOf(folder.copy(packages = listOf("x", "y", "a")), FavoriteEntry.App("b")), entries.withPackageInFolder("a", "f"))
        assertSame(entries, entries.withPackageInFolder("a", "gone"))
        // Out of a folder: right after it.
        assertEquals(listOf(FavoriteEntry.App("a"), folder.copy(packages = listOf("y")), FavoriteEntry.App("x"), FavoriteEntry.App("b")),
            takeOutOfFolder(favorites, "x").entries)
        // "a" is in no folder, so the same list comes back.
        assertSame(entries, entries.liftedOutOfFolder("a"))
        // Removing a folder puts its apps where it stood.
        assertEquals(listOf("a", "x", "y", "b").map { FavoriteEntry.App(it) }, removeFolder(favorites, "f").entries)
        assertEquals("G", renameFolder(favorites, "f", "G").entries.folder("f")!!.name)
        // Uninstalled apps drop out; an emptied folder stays.
        assertEquals(listOf(folder.copy(packages = emptyList()), FavoriteEntry.App("b")), entries.keepingOnly(setOf("b")))
    }
}
