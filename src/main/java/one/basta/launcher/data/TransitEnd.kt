/*
 * Has two serializable ends, HOME and WORK; other gives the opposite one.
 */
package one.basta.launcher.data

import kotlinx.serialization.Serializable

@Serializable
enum class TransitEnd {
    HOME,
    WORK;

    val other: TransitEnd
        get() = if (this == HOME) WORK else HOME
}
