package one.basta.launcher.ui.search

object SearchScreenSearchScreenLambdaLambdaLambdaInlinedItemsDefaultClosure7x4x3x1 : (Any?) -> Nothing? {
	override fun invoke(item: Any?): Nothing? = null
}
