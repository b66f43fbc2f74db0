/*
 * Gives a content type for any edit-list item; always returns null.
 */
package one.basta.launcher.ui.edit

internal fun defaultContentType(item: Any?): Any? = null
