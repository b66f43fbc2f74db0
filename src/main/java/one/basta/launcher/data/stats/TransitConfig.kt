package one.basta.launcher.data.stats

/** Named values that shape the transit element. */
object TransitConfig {
    /** Distance in metres within which a stop counts as near. */
    const val NEAR_METRES: Double = 3_500.0
}
