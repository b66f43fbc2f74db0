package one.basta.launcher.ui.model

// Everything the stats screen shows, shaped for display.
data class StatsUi(
    val transit: TransitUi?,
    val transitLoading: Boolean,
    val figures: List<Figure>,
    val connectSteps: Boolean,
    val topApps: List<UsedApp>,
    val week: WeekUi?
)
