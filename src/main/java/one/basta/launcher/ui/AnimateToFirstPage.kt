/*
 * Suspends until the pager finishes animating its scroll to page index 0.
 */
package one.basta.launcher.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun animateToFirstPage(pages: PagerState) {
    pages.animateScrollToPage(0)
}
