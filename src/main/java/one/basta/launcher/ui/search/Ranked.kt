package one.basta.launcher.ui.search

/** A labelled [item] with its match [rank]. */
internal class Ranked<T>(val rank: Int, val item: T, val label: String)
