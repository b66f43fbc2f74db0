/*
 * A favorite app by label and package name; usage defaults null.
 */
package one.basta.launcher.ui.model

import one.basta.launcher.data.AppUsage

data class FavoriteApp(val label: String, val packageName: String, val usage: AppUsage? = null)
