package one.basta.launcher.ui.settings

import one.basta.launcher.data.TimeZoneOption

// Click handler that selects the given time zone.
internal class SelectZoneClick(
    private val onSelect: (TimeZoneOption) -> Unit,
    private val zone: TimeZoneOption,
) : () -> Unit {
    override fun invoke() {
        onSelect(zone)
    }
}
