/*
 * Renders the folder editor: a name field with a Done/Cancel button, a hint or move prompt, an
 * optional filter field, and one lazy list holding the folder's members followed by the other
 * apps. All data comes in as parameters and every change goes out through callbacks. The only
 * local state is the index of a member picked up for reordering, plus the list's scroll position.
 * While an index is held, members become disabled rows interleaved with drop slots, and the filter
 * field and remove-folder action are hidden. Tapping a slot calls onMove with the held index and
 * the slot index, then clears the hold.
 */
package one.basta.launcher.ui.edit

import android.content.res.Configuration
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.ui.model.SelectableApp
import one.basta.launcher.ui.theme.LauncherTheme

/**
 * Folder editing: choose which apps live inside it (tick-to-nest),
 * rename it, delete it.
 */
@Composable
fun FolderScreen(
    name: String,
    members: List<SelectableApp>,
    others: List<SelectableApp>,
    filter: String,
    onNameChange: (String) -> Unit,
    onFilterChange: (String) -> Unit,
    onToggleMember: (SelectableApp) -> Unit,
    onToggleMindful: (SelectableApp) -> Unit,
    onMove: (Int, Int) -> Unit,
    onRemoveFolder: () -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reordering is stepwise: pick an app up, then tap the slot where it
    // should go.
    val heldState = remember { mutableStateOf<Int?>(null) }
    // held reads and writes through heldState, and the same MutableState object is also handed to
    // the member item content.
    var held by heldState
    // If the member list changes underneath, a held index may be stale —
    // drop the hold.
    LaunchedEffect(members.size) { held = null }
    // getOrNull turns an out-of-range index into null, so a stale hold acts as no hold; for
    // example, held 3 with two members gives heldApp null.
    val heldApp = held?.let(members::getOrNull)
    // Back cancels a pending move instead of leaving the folder.
    BackHandler(enabled = heldApp != null) { held = null }
    // isNotBlank means a filter of only spaces still counts as no search, so the sections stay
    // visible.
    val filtering = filter.isNotBlank()
    val listState = rememberLazyListState()
    // A new filter starts from the top of the results.
    LaunchedEffect(filter) { listState.scrollToItem(0) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding()
            .padding(horizontal = 28.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title doubles as the name field.
            NameField(name, onNameChange, modifier = Modifier.weight(1f))
            // One button serves both modes: with a held app it clears the hold and reads Cancel,
            // otherwise it calls onDone and reads Done.
            Box(
                modifier =
                    Modifier
                        .heightIn(min = 48.dp)
                        .clickable { if (heldApp != null) held = null else onDone() },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(if (heldApp != null) R.string.cancel else R.string.done),
                    modifier = Modifier.padding(horizontal = 12.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
        // The hint line switches to the move prompt whenever an app is held.
        Text(
            text =
                if (heldApp == null) {
                    stringResource(R.string.folder_hint)
                } else {
                    // The prompt string is formatted with the held app's label as its argument.
                    stringResource(R.string.edit_move_prompt, heldApp.label)
                },
            color = MaterialTheme.colorScheme.outline,
            style = MaterialTheme.typography.bodySmall,
        )
        // Mid-move the filter field is hidden.
        if (heldApp == null) {
            FilterField(filter, onFilterChange, Modifier.padding(top = 16.dp, bottom = 8.dp))
        }

        // Top padding is 16dp only while holding, when the filter field above is not drawn.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(top = if (heldApp == null) 0.dp else 16.dp, bottom = 32.dp),
        ) {
            // Sections only show while there's no search; while filtering,
            // only the others list is shown.
            if (!filtering) {
                item(key = "section-members") {
                    Text(
                        text = stringResource(R.string.folder_inside),
                        modifier = Modifier.padding(bottom = 8.dp),
                        color = MaterialTheme.colorScheme.outline,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The empty message wins over the move branch; with no members heldApp is always
                // null anyway.
                if (members.isEmpty()) {
                    item(key = "empty") {
                        Text(
                            text = stringResource(R.string.folder_empty),
                            modifier = Modifier.padding(vertical = 18.dp),
                            color = MaterialTheme.colorScheme.outline,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                } else if (heldApp == null) {
                    // Items are keyed by packageName, so a package must appear only once across
                    // members and others, and must not equal a fixed key such as "empty".
                    // LazyColumn rejects duplicate keys.
                    items(
                        members.size,
                        key = ItemKeyAt({ it.packageName }, members),
                        contentType = ItemContentTypeAt(DefaultItemContentType, members),
                    ) { FolderScreenItemContent(members, onToggleMember, onToggleMindful, members, heldState)(this, it) }
                } else {
                    // heldApp is non-null here, so held is too; the 0 fallback only satisfies the
                    // type.
                    val moving = held ?: 0
                    // Slot j is emitted just before member j, so N members give slots 0 through N,
                    // with the last one after the final row.
                    members.forEachIndexed { j, app ->
                        item(key = "slot-$j") {
                            DropSlot({
                                // The move is reported before the hold is cleared, while moving
                                // still holds the picked index.
                                onMove(moving, j)
                                held = null
                            })
                        }
                        item(key = app.packageName) {
                            // The held app's own row sits in a clickable box, so tapping it drops
                            // the hold without moving anything.
                            if (j == moving) {
                                Box(
                                    modifier = Modifier.fillMaxWidth().clickable { held = null },
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    SelectableAppRow(app, {}, {}, enabled = false, isHeld = true)
                                }
                            } else {
                                // Other members are disabled with no-op callbacks, so during a
                                // move only the slots and the held row respond to taps.
                                SelectableAppRow(app, {}, {}, enabled = false)
                            }
                        }
                    }
                    // The trailing slot passes members.size as the target; with three members,
                    // tapping it calls onMove(moving, 3).
                    item(key = "slot-${members.size}") {
                        DropSlot({
                            onMove(moving, members.size)
                            held = null
                        })
                    }
                }
                // Removing the folder is offered only when no move is pending.
                if (heldApp == null) {
                    item(key = "remove-folder") {
                        QuietAction(
                            stringResource(R.string.folder_remove),
                            onRemoveFolder,
                            Modifier.padding(top = 8.dp),
                        )
                    }
                }
                // The others header is skipped when there are no other apps, so no empty section
                // shows.
                if (others.isNotEmpty()) {
                    item(key = "section-others") {
                        Text(
                            text = stringResource(R.string.folder_others),
                            modifier = Modifier.padding(top = 22.dp, bottom = 8.dp),
                            color = MaterialTheme.colorScheme.outline,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            // Others are listed in both modes; while filtering they are the only items. They also
            // receive heldApp.
            items(
                others.size,
                key = ItemKeyAt({ it.packageName }, others),
                contentType = ItemContentTypeAt(DefaultItemContentType, others),
            ) { FolderScreenOtherItemContent(others, onToggleMember, onToggleMindful, heldApp)(this, it) }
        }
    }
}

/** Unstyled; placeholder text shows in the outline colour while empty. */
@Composable
private fun NameField(
    name: String,
    onNameChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A single-line field whose text uses titleLarge in onBackground, so the name reads as the
    // screen title.
    BasicTextField(
        value = name,
        onValueChange = onNameChange,
        modifier = modifier,
        textStyle = MaterialTheme.typography.titleLarge.copy(color = MaterialTheme.colorScheme.onBackground),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        singleLine = true,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.onBackground),
        decorationBox = { inner ->
            Box(contentAlignment = Alignment.TopStart) {
                // The placeholder is drawn in the same Box as the inner field, overlapping it at
                // the top start, and only while the name is empty.
                if (name.isEmpty()) {
                    Text(
                        text = stringResource(R.string.folder_name_placeholder),
                        color = MaterialTheme.colorScheme.outline,
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
                inner()
            }
        },
    )
}

/**
 * Previews render twice, once with default settings and once in night mode on a near-black
 * background.
 */
@Preview(showBackground = true)
@Preview(
    name = "Folder · dark",
    showBackground = true,
    backgroundColor = 0xFF050505,
    uiMode = Configuration.UI_MODE_NIGHT_YES,
)
@Composable
private fun FolderScreenPreview() = LauncherTheme {
    // One member and one other app, so both the inside and others sections appear in the preview.
    val inside =
        SelectableApp(
            "Wikipedia",
            "org.wikipedia",
            isFavorite = true,
            isMindful = false,
        )
    // An empty filter and no held index show the default mode, with sections, the filter field and
    // the remove action.
    FolderScreen(
        name = "Soak",
        members = listOf(inside),
        others =
            listOf(
                SelectableApp(
                    "Reddit",
                    "com.reddit",
                    isFavorite = false,
                    isMindful = false,
                ),
            ),
        filter = "",
        onNameChange = {},
        onFilterChange = {},
        onToggleMember = {},
        onToggleMindful = {},
        onMove = { _, _ -> },
        onRemoveFolder = {},
        onDone = {},
        modifier = Modifier.fillMaxSize(),
    )
}
