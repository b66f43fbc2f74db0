/*
 * Shows the favorites editor as one scrolling list and tracks, in local state, which favorites
 * entry is "held" for placement. When nothing is held, rows show their normal controls. Once an
 * entry is held, the favorites part of the list is rebuilt with a drop slot before each entry and
 * one after the last. Tapping a slot reports `onMove(heldAt, slot)`, and tapping a folder row
 * while an app is held reports `onDropInFolder`; both then clear the hold. Positions are always
 * reported to the caller as indexes into `entries`, so the caller must apply each change and
 * recompose with the new list.
 */
package one.basta.launcher.ui.edit

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.ui.model.EditEntry
import one.basta.launcher.ui.model.SelectableApp
import one.basta.launcher.ui.theme.LauncherTheme

/**
 * Edits the home favorites (apps and folders) and browses installed apps behind a filter —
 * one list, favorites above, matches below.
 *
 * Tap an entry to "hold" it, then tap a slot divider to drop it there; a held app can also
 * be dropped inside a folder by tapping the folder row. Cancel (or back) releases the hold;
 * done leaves edit mode.
 */
@Composable
fun EditFavoritesScreen(
    entries: List<EditEntry>,
    others: List<SelectableApp>,
    filter: String,
    onFilterChange: (String) -> Unit,
    onToggleFavorite: (SelectableApp) -> Unit,
    onToggleMindful: (SelectableApp) -> Unit,
    onMove: (fromIndex: Int, toIndex: Int) -> Unit,
    onDropInFolder: (entryIndex: Int, folderId: String) -> Unit,
    onOpenFolder: (folderId: String) -> Unit,
    onNewFolder: () -> Unit,
    onSettings: () -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The currently "held" favorites list index, if any
    val heldState = remember { mutableStateOf<Int?>(null) }
    // `heldIndex` reads and writes `heldState`, and `heldState` itself is passed to
    // `EntryContent`, so this screen and that content share one hold value.
    var heldIndex by heldState

    // Release the hold whenever the number of entries changes (the index may be stale)
    LaunchedEffect(entries.size) {
        // The effect restarts only when the size changes. A move that keeps the size, such as
        // moving index 2 to 0 in a five-entry list, does not rerun it; the slot handlers clear the
        // hold themselves for that case.
        heldIndex = null
    }

    // `getOrNull` makes an out-of-range index behave as "nothing held". This covers the frame
    // after the list shrinks but before the effect above has cleared `heldIndex`.
    val held = heldIndex?.let { entries.getOrNull(it) }

    // While holding, back means "cancel the placement" — not "leave edit mode"
    BackHandler(enabled = held != null) { heldIndex = null }

    // A filter of only spaces counts as no filter, so the favorites section stays visible.
    val filtering = filter.isNotBlank()
    // Only decides which move prompt wording to use when an app is held.
    val hasFolders = entries.any { it is EditEntry.Folder }

    val listState = rememberLazyListState()
    // Keyed on `filter`, so it also runs once on first composition. Each new filter text starts
    // the matches at the top.
    LaunchedEffect(filter) { listState.scrollToItem(0) }
    Column(
        modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding()
            .padding(horizontal = 28.dp),
    ) {
        // The title sits on the left and the action buttons on the right, pushed apart by
        // `SpaceBetween`.
        Row(
            Modifier.fillMaxWidth().padding(top = 24.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.edit_favorites_title),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onBackground,
            )
            // Settings is hidden while an entry is held, so the only header action left is cancel.
            if (held == null) {
                Box(
                    Modifier.heightIn(min = 48.dp).clickable(onClick = onSettings),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.settings_title),
                        modifier = Modifier.padding(horizontal = 12.dp),
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.outline,
                    )
                }
            }
            // The same button cancels the hold when something is held and otherwise calls
            // `onDone`. Its label below switches to match.
            Box(
                Modifier.heightIn(min = 48.dp).clickable(
                    onClick = {
                        if (held != null) heldIndex = null else onDone()
                    },
                ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(
                        if (held != null) R.string.cancel else R.string.done,
                    ),
                    modifier = Modifier.padding(horizontal = 12.dp),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // While an entry is held, this shows the move prompt; `movePrompt` returns null otherwise,
        // so the general hint shows instead.
        Text(
            text = movePrompt(held, hasFolders) ?: stringResource(R.string.edit_favorites_hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.outline,
        )

        // The filter field is removed while holding, so the filter text cannot be edited during a
        // placement.
        if (held == null) {
            FilterField(
                filter = filter,
                onFilterChange = onFilterChange,
                modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
            )
        }
        // The empty message appears only when both lists are empty. If just one is empty, the list
        // is still shown.
        if (entries.isEmpty() && others.isEmpty()) {
            Text(
                text = stringResource(R.string.edit_favorites_empty),
                modifier = Modifier.padding(top = 16.dp),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            // While holding, the list gets 16 dp of extra top padding.
            LazyColumn(
                Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(
                    top = if (held == null) 0.dp else 16.dp,
                    bottom = 32.dp,
                ),
            ) {
                // With a non-blank filter, the favorites section, its label and the new-folder
                // action are all skipped, and only the matching apps below are listed.
                if (!filtering) {
                    item(key = "section-favorites") {
                        SectionLabel(stringResource(R.string.edit_section_favorites))
                    }
                    if (held == null) {
                        // Keys come from `EditEntry.key`: the package name for apps, and "folder-"
                        // plus the id for folders.
                        items(
                            entries.size,
                            key = IndexedItemKeyAt({ _, entry -> entry.key }, entries),
                            contentType = IndexedDefaultContentType(entries),
                        ) { EntryContent(entries, onToggleFavorite, onToggleMindful, onOpenFolder, heldState)(this, it) }

                        // New folder action at the end of the favorites list
                        item(key = "new-folder") {
                            QuietAction(stringResource(R.string.folder_new), onNewFolder)
                        }
                    } else {
                        // `held` is non-null only when `heldIndex` is, so the fallback to 0 is
                        // never used here.
                        val heldAt = heldIndex ?: 0
                        // Only an app hold turns folder rows into drop targets. A held folder sees
                        // other folders as plain disabled rows.
                        val heldIsApp = held is EditEntry.App

                        // Slot i sits just above entry i, and its number is the position in the
                        // list as displayed, with the held entry still in it. For example, with
                        // three entries and index 0 held, tapping the slot above entry 2 calls
                        // `onMove(0, 2)`.
                        entries.forEachIndexed { slotIdx, entry ->
                            // A drop slot before every entry
                            item(key = "slot-$slotIdx") {
                                DropSlot(
                                    onClick = {
                                        onMove(heldAt, slotIdx)
                                        heldIndex = null
                                    },
                                )
                            }
                            item(key = entry.key) {
                                // The held entry is drawn disabled and marked as held. Tapping it
                                // releases the hold instead of moving it.
                                if (slotIdx == heldAt) {
                                    // Tapping the held entry itself releases it
                                    Box(Modifier.fillMaxWidth().clickable { heldIndex = null }) {
                                        EntryRow(entry = entry, enabled = false, isHeld = true)
                                    }
                                } else if (heldIsApp && entry is EditEntry.Folder) {
                                    // A held app can be dropped inside a folder
                                    FolderEditRow(
                                        name = entry.name,
                                        count = entry.count,
                                        onClick = {
                                            onDropInFolder(heldAt, entry.id)
                                            heldIndex = null
                                        },
                                    )
                                } else {
                                    // Every other row is disabled during a hold, so only slots,
                                    // the held row and folder drop targets respond to taps.
                                    EntryRow(entry = entry, enabled = false)
                                }
                            }
                        }

                        // Drop slot at the very end
                        item(key = "slot-${entries.size}") {
                            // The final slot passes `entries.size`, one past the last index. With
                            // three entries, this calls `onMove(heldAt, 3)`.
                            DropSlot(
                                onClick = {
                                    onMove(heldAt, entries.size)
                                    heldIndex = null
                                },
                            )
                        }
                    }

                    // The label is shown only when not filtering and there are other apps to list.
                    if (others.isNotEmpty()) {
                        item(key = "section-others") {
                            SectionLabel(stringResource(R.string.edit_section_others))
                        }
                    }
                }

                // The other apps are listed in both modes, with `held` passed along to their
                // content. Keys are package names.
                items(
                    others.size,
                    key = OtherAppKeyAt({ it.packageName }, others),
                    contentType = OtherAppContentTypeAt(OtherAppDefaultContentType, others),
                ) { SelectableAppContent(others, onToggleFavorite, onToggleMindful, held)(this, it) }
            }
        }
    }
}

/** Prompt shown while an entry is held, or null when nothing is held. */
@Composable
private fun movePrompt(held: EditEntry?, hasFolders: Boolean): String? =
    when (held) {
        // A null result lets the caller fall back to the general hint.
        null -> null
        is EditEntry.Folder -> stringResource(R.string.edit_move_prompt, held.name)
        is EditEntry.App -> stringResource(
            if (hasFolders) {
                // This wording is chosen only when an app is held and at least one folder exists,
                // the one case where folder rows accept drops.
                R.string.edit_move_prompt_folders
            } else {
                R.string.edit_move_prompt
            },
            held.app.label,
        )
    }

/** Stable key for the favorites list: packages collide with folder ids otherwise. */
private val EditEntry.key: String
    get() =
        when (this) {
            is EditEntry.App -> app.packageName
            is EditEntry.Folder -> "folder-$id"
        }

/**
 * Draws one favorites entry, choosing the row type from the entry's kind. With the default no-op
 * callbacks and `enabled = false`, it works as an inert display row, as the hold mode above uses
 * it.
 */
@Composable
internal fun EntryRow(
    entry: EditEntry,
    onToggleFavorite: (SelectableApp) -> Unit = {},
    onToggleMindful: (SelectableApp) -> Unit = {},
    onOpenFolder: (folderId: String) -> Unit = {},
    onPickUp: (() -> Unit)? = null,
    enabled: Boolean = true,
    isHeld: Boolean = false,
) {
    // App rows get both toggle callbacks bound to `entry.app`. Folder rows open their folder by id
    // on click.
    when (entry) {
        is EditEntry.App -> SelectableAppRow(
            app = entry.app,
            onToggleFavorite = FavoriteToggleClick(onToggleFavorite, entry.app),
            onToggleMindful = MindfulToggleClick(onToggleMindful, entry.app),
            onPickUp = onPickUp,
            enabled = enabled,
            isHeld = isHeld,
        )

        is EditEntry.Folder -> FolderEditRow(
            name = entry.name,
            count = entry.count,
            onClick = { onOpenFolder(entry.id) },
            onPickUp = onPickUp,
            enabled = enabled,
            isHeld = isHeld,
        )
    }
}

/**
 * Both lists are empty here, so the preview shows the title, hint, filter field and the empty
 * message instead of a list.
 */
@Preview
@Composable
private fun EditFavoritesScreenPreview() {
    LauncherTheme {
        EditFavoritesScreen(
            entries = listOf<EditEntry>(),
            others = listOf<SelectableApp>(),
            filter = "",
            onFilterChange = {},
            onToggleFavorite = {},
            onToggleMindful = {},
            onMove = { _, _ -> },
            onDropInFolder = { _, _ -> },
            onOpenFolder = {},
            onNewFolder = {},
            onSettings = {},
            onDone = {},
        )
    }
}
