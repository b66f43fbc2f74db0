package one.basta.launcher.ui.home

import one.basta.launcher.ui.model.FavoriteApp

/**
 * One entry of the home list: a favourite app, or a folder line.
 */
internal sealed interface Row {
	/** Stable across open state. */
	val key: String

	data class App(
		val app: FavoriteApp,
		/** Set for apps listed inside a folder. */
		val inFolder: Boolean,
	) : Row {
		override val key: String get() = app.packageName
	}

	/** A folder, shown as one line. */
	data class Folder(
		val id: String,
		val name: String,
		val count: Int,
		val open: Boolean,
	) : Row {
		/**
		 * The prefix keeps folder keys apart from app keys, which are package names.
		 */
		override val key: String get() = "folder-$id"
	}
}
