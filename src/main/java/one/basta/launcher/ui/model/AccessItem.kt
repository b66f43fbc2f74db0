/*
 * Pairs an Access value with a flag saying whether it's granted.
 */
package one.basta.launcher.ui.model

import one.basta.launcher.data.Access

data class AccessItem(val access: Access, val granted: Boolean)
