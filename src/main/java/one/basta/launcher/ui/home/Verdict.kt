package one.basta.launcher.ui.home

/**
 * A passed hold deadline has no entry here; it arrives as null.
 */
internal enum class Verdict {
	/** Decided nothing. */
	STILL,

	/** Let go before the hold claimed the press: a plain tap. */
	LIFTED,

	/** Crossed the touch slop vertically. */
	DRAGGING,
}
