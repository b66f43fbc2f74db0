/*
 * Shows app search as a filter field above a lazy list of results. The field takes focus once on
 * entry so typing can start at once, and every keystroke goes to onQueryChange. The caller owns
 * the query and the ranked results, and this screen only draws them. Each result row is a
 * full-width label with usage that calls onLaunch when tapped.
 */
package one.basta.launcher.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import one.basta.launcher.R
import one.basta.launcher.ui.common.labelWithUsage
import one.basta.launcher.ui.edit.FilterField
import one.basta.launcher.ui.model.SearchResult
import one.basta.launcher.ui.theme.LauncherTheme

/** App search: a focused field above the ranked results; tapping a result launches it. */
@Composable
fun SearchScreen(
    query: String,
    results: List<SearchResult>,
    onQueryChange: (String) -> Unit,
    onLaunch: (SearchResult) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The FocusRequester is remembered so the same instance stays attached to the field across
    // recompositions.
    val focus = remember { FocusRequester() }
    // Focus is requested a single time, after the field has been composed and attached to the
    // requester.
    LaunchedEffect(Unit) { focus.requestFocus() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding()
            .padding(horizontal = 28.dp),
    ) {
        // The filter field from favourite editing is reused here; focusRequester comes before
        // padding, so the requester is attached to the whole field.
        FilterField(
            filter = query,
            onFilterChange = onQueryChange,
            placeholder = stringResource(R.string.search_placeholder),
            modifier = Modifier.focusRequester(focus).padding(top = 24.dp, bottom = 8.dp),
        )
        // The results list fills the rest of the screen, and its bottom padding keeps the last row
        // clear of the edge.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 32.dp),
        ) {
            // Items are produced by index over results; the same results list, together with
            // onLaunch, feeds the key, content-type and content builders.
            items(
                results.size,
                key = ResultKeyAt({ it.packageName }, results),
                contentType = ResultContentTypeAt(
                    ResultDefaultContentType,
                    results,
                ),
            ) { ResultContent(results, onLaunch)(this, it) }
        }
    }
}

/** One result: the app label, with its usage when it has any. */
@Composable
fun SearchResultRow(result: SearchResult, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The whole width is clickable and the padding sits inside the clickable, so a tap anywhere on
    // the row, including its vertical padding, launches the app.
    Text(
        text = labelWithUsage(result.label, result.usage),
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onBackground,
    )
}

/**
 * Preview renders the search screen inside the app theme.
 */
@Preview
@Composable
private fun SearchScreenPreview() {
    LauncherTheme { ComposableSingletonsSearchScreenKt.searchScreenPreview() }
}
