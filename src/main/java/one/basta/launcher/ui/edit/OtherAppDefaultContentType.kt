/*
 * Returns null for every app, so all items share one content type.
 */
package one.basta.launcher.ui.edit

import one.basta.launcher.ui.model.SelectableApp

object OtherAppDefaultContentType :
    Function1<SelectableApp, Nothing?> {

    override fun invoke(item: SelectableApp): Nothing? = null
}
