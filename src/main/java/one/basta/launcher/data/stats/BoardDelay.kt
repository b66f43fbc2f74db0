/*
 * Decodes a delay entry; when its keys are missing, the delay is unavailable and minutes are null.
 */
package one.basta.launcher.data.stats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoardDelay(
    @SerialName("is_available") val available: Boolean = false,
    val minutes: Double? = null,
)
