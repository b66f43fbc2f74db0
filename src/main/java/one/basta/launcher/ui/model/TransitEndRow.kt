package one.basta.launcher.ui.model

import one.basta.launcher.data.TransitEnd

// Endpoint mapping row: the end, its display label, the mapped stop and an
// optional note.
data class TransitEndRow(
    val end: TransitEnd,
    val label: String,
    val stop: String?,
    val note: String? = null
)
