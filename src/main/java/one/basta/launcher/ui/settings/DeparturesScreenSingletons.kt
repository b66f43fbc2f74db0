package one.basta.launcher.ui.settings

import androidx.compose.runtime.Composable
import one.basta.launcher.data.TransitEnd
import one.basta.launcher.ui.model.TransitEndRow

/**
 * Preview lambdas for DeparturesScreen, kept as object properties. hasKey is passed apart from
 * apiKey, so each sample sets the two to agree: a non-empty token with true, an empty one with
 * false. Rows use the three-argument form when no subtitle is given.
 */
object DeparturesScreenSingletons {
    // Token present, Home end picked with a subtitle line, Work end left unset.
    internal val departuresWithSubtitle: @Composable () -> Unit = {
        DeparturesScreen(
            apiKey = "eyJhbGciOiJIUzI1NiIsInR5cCI6IkpXVCJ9.eyJpZCI6MTIz",
            hasKey = true,
            ends = listOf(
                TransitEndRow(TransitEnd.HOME, "home", "Flora · B", "1.4 km away"),
                TransitEndRow(TransitEnd.WORK, "work", null),
            ),
            status = "Showing the trams from here.",
            onKeyChange = { /* no-op preview */ },
            onPick = { /* no-op preview */ },
            onDone = { /* no-op preview */ },
        )
    }

    // Empty token and neither end picked.
    internal val departuresWithoutSubtitle: @Composable () -> Unit = {
        DeparturesScreen(
            apiKey = "",
            hasKey = false,
            ends = listOf(
                TransitEndRow(TransitEnd.HOME, "home", null),
                TransitEndRow(TransitEnd.WORK, "work", null),
            ),
            status = null,
            onKeyChange = { },
            onPick = { },
            onDone = { },
        )
    }
}
