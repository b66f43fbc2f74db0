/*
 * Drives the favourites editor in MainActivity through Compose test actions on a 411 by 2400 dp
 * screen. Before each test, edit installs three apps and opens edit mode. The tests then tap,
 * long-press and type, checking the stored Favorites after each change with stored, which waits on
 * the repository until the given check holds. Holding an app starts a move, and rule.slot picks
 * the gap it lands in.
 */
package one.basta.launcher.ui

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import one.basta.launcher.Device
import one.basta.launcher.MainActivity
import one.basta.launcher.data.FavoriteEntry.App
import one.basta.launcher.data.FavoriteEntry.Folder
import one.basta.launcher.data.Favorites
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 6 and 7: editing the favourites and a folder. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class EditTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Waits until the stored favourites match [check]. */
    private fun stored(check: (Favorites) -> Boolean) = Device.await(Device.container.favoritesRepository.selections, check)
    /**
     * The single Folder entry, or null when there is none or more than one.
     */
    private fun Favorites.folder() = entries.singleOrNull { it is Folder } as Folder?
    private fun hold(label: String) = rule.onNodeWithText(label).performTouchInput { longClick() }

    @Before fun edit() {
        // Package names are "org." plus the label in lower case.
        listOf("Atlas", "Bingo", "Chess").forEach { Device.installApp("org.${it.lowercase()}", it) }
        rule.edit()
    }

    @Test fun editsTheFavourites() {
        rule.tap("Atlas")
        rule.tap("Bingo")
        stored { it.entries == listOf(App("org.atlas"), App("org.bingo")) }
        // The first mindful toggle belongs to Atlas, the first app listed.
        rule.onAllNodesWithText("mindful")[0].performClick()
        stored { it.mindfulPackages == listOf("org.atlas") }
        // Typing "ch" leaves only Chess; clearing the field brings every app back.
        rule.type("ch")
        rule.gone("Atlas")
        rule.see("Chess")
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        hold("Bingo")
        rule.see("Tap a gap to move Bingo there.")
        // Gap 0 puts Bingo ahead of Atlas.
        rule.slot(0)
        stored { it.entries == listOf(App("org.bingo"), App("org.atlas")) }
        rule.tap("new folder")
        rule.see("Nothing in here yet.")
        rule.tap("done")
        hold("Atlas")
        rule.tap("Folder", part = true)
        // Holding Atlas and tapping the folder moves Atlas into it, leaving Bingo and the folder
        // as the two entries.
        val folder = stored { it.entries.size == 2 }.entries[1] as Folder
        assertEquals(listOf("org.atlas"), folder.packages)
        rule.tap("Folder", part = true)
        rule.see("in this folder")
        rule.tap("done")
        // Tapping Bingo in the main list takes it out of the favourites, leaving only the folder.
        rule.tap("Bingo")
        stored { it.entries == listOf(folder) }
        // Settings opens from the editor and back returns to it; done then leaves the folder
        // showing on home.
        rule.tap("settings")
        rule.see("Second clock")
        rule.back()
        rule.tap("done")
        rule.see("Folder")
    }

    @Test fun editsAFolder() {
        rule.tap("new folder")
        rule.see("Nothing in here yet.")
        // Renames the folder by replacing the text of the field that holds "Folder".
        rule.onNode(hasSetTextAction() and hasText("Folder")).performTextReplacement("Games")
        rule.tap("Atlas")
        rule.tap("Bingo")
        stored { it.folder()?.packages == listOf("org.atlas", "org.bingo") }
        rule.onAllNodesWithText("mindful")[0].performClick()
        hold("Bingo")
        rule.slot(0)
        val folder = stored { it.folder()?.packages == listOf("org.bingo", "org.atlas") && it.mindfulPackages == listOf("org.atlas") }.folder()!!
        assertEquals("Games", folder.name)
        // Tapping Atlas inside the folder takes it out and puts it at the end of the favourites as
        // a plain app.
        rule.tap("Atlas")
        stored { it.entries == listOf(folder.copy(packages = listOf("org.bingo")), App("org.atlas")) }
        rule.tap("done")
        rule.tap("Games", part = true)
        rule.tap("remove folder")
        rule.see("Favourites")
        // Removing the folder spills its apps into the favourites in folder order.
        stored { it.entries == listOf(App("org.bingo"), App("org.atlas")) }
    }
}
