package one.basta.launcher.data

/**
 * Moves the item at [fromIndex] so that it lands at [slot].
 *
 * Slots name the gap between rows, not a row: 0 is above the first item, [size] below the
 * last. An out-of-range index or a slot that leaves the item where it is returns the list
 * unchanged.
 */
fun <T> List<T>.movedToSlot(fromIndex: Int, slot: Int): List<T> {
    // Slots fromIndex and fromIndex + 1 border the item itself, so moving to either changes
    // nothing.
    if (fromIndex !in indices || slot !in 0..size || slot == fromIndex || slot == fromIndex + 1) {
        return this
    }
    val mutable = toMutableList()
    // Removing the item shifts every later slot up by one. For example, moving index 0 to slot 3
    // in a three-item list inserts it at 2.
    mutable.add(if (slot > fromIndex) slot - 1 else slot, mutable.removeAt(fromIndex))
    return mutable
}
