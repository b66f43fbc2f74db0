package one.basta.launcher.ui.edit

import one.basta.launcher.ui.model.SelectableApp

object EditFavoritesScreenEditFavoritesScreenLambdaLambdaLambdaInlinedItemsDefaultClosure42x41x40x5 :
    Function1<SelectableApp, Nothing?> {

    override fun invoke(item: SelectableApp): Nothing? = null
}
