package one.basta.launcher.ui.search

import java.text.Collator
import java.text.Normalizer
import java.util.Locale

import one.basta.launcher.data.AppInfo

/** The contains-only tier ([RANK_CONTAINS]) is dropped once at least this many matches
 *  start the label or one of its words. */
private const val STRONG_MATCHES_NEEDED = 5

/**
 * Ranks apps by how their label matches a query. A match that starts the label beats one
 * that starts any word of the label, which beats one that merely contains the query.
 * Accents are folded away and case is ignored.
 *
 * [searchApps] drops the contains-only tier when enough stronger matches exist;
 * [filterApps] keeps every match.
 */

/** Match-quality ranks; lower is stronger. */
private const val RANK_PREFIX = 0
private const val RANK_WORD_PREFIX = 1
private const val RANK_CONTAINS = 2

/** Combining marks left after NFD decomposition. */
private val COMBINING_MARKS = Regex("\\p{Mn}+")

/** Characters that split a label into words. */
private val WORD_SEPARATORS = charArrayOf(' ', '-', '_', '.', '&', '/', ':', '+', ',', '\'')

@JvmName("searchApps")
fun searchApps(apps: List<AppInfo>, query: String): List<AppInfo> =
    if (query.isBlank()) emptyList() else rankByLabel(apps, query, dropWeakMatches = true) { it.label }

@JvmName("filterApps")
fun filterApps(apps: List<AppInfo>, query: String): List<AppInfo> =
    if (query.isBlank()) apps else rankByLabel(apps, query, dropWeakMatches = false) { it.label }

/** Ranks any items by their label; a blank query keeps all items. */
@JvmName("filterByLabel")
fun <T> filterByLabel(items: List<T>, query: String, label: (T) -> String): List<T> =
    if (query.isBlank()) items else rankByLabel(items, query, dropWeakMatches = false, label = label)

/**
 * Ranks [items] by match quality on [label]: starts-the-label beats starts-a-word beats
 * contains; ties fall to the shorter label, then alphabetically. With [dropWeakMatches],
 * when ≥[STRONG_MATCHES_NEEDED] labels start the label or a word, the contains tier is dropped.
 */
private fun <T> rankByLabel(
    items: List<T>,
    query: String,
    dropWeakMatches: Boolean,
    label: (T) -> String,
): List<T> {
    val needle = normalize(query.trim())
    // A query of only combining marks normalizes to empty; then nothing matches, even in
    // filterApps.
    if (needle.isEmpty()) return emptyList()
    var ranked = items.mapNotNull { item ->
        val name = label(item)
        // Prefix and contains tests compare normalized forms, so "é" matches "e".
        val clipped = normalize(name)
        val rank = when {
            clipped.startsWith(needle) -> RANK_PREFIX
            // Uses the raw label because word splitting needs case, which normalize() would erase.
            hasWordStartingWith(name, needle) -> RANK_WORD_PREFIX
            clipped.contains(needle) -> RANK_CONTAINS
            else -> return@mapNotNull null
        }
        Ranked(rank, item, name)
    }
    // Strong means prefix or word-prefix; e.g. 5 such matches hide every contains-only hit.
    if (dropWeakMatches && ranked.count { it.rank < RANK_CONTAINS } >= STRONG_MATCHES_NEEDED) {
        ranked = ranked.filter { it.rank < RANK_CONTAINS }
    }
    // The final tie-break follows the default locale's collation, not code-point order.
    val collator = Collator.getInstance()
    return ranked
        .sortedWith(
            compareBy<Ranked<T>> { it.rank }
                .thenBy { it.label.length }
                .then { a, b -> collator.compare(a.label, b.label) }
        )
        .map { it.item }
}

private fun hasWordStartingWith(label: String, needle: String): Boolean =
    words(label).any { normalize(it).startsWith(needle) }

/**
 * Splits [text] at [WORD_SEPARATORS] and at case transitions, keeping each piece;
 * an acronym's last capital starts the next word ("ABCDef" → ABC, Def).
 */
private fun words(text: String): List<String> {
    val pieces = mutableListOf<String>()
    var wordStart = -1
    for (i in text.indices) {
        val c = text[i]
        when {
            c in WORD_SEPARATORS -> {
                if (wordStart >= 0) pieces += text.substring(wordStart, i)
                wordStart = -1
            }
            wordStart >= 0 && !isHumpAt(text, i) -> Unit // inside the current word
            else -> {
                if (wordStart >= 0) pieces += text.substring(wordStart, i)
                // Separator or hump: close any open word and start a new one here; "MyApp" gives
                // My, App.
                wordStart = i
            }
        }
    }
    // Flushes a word that runs to the end of the text.
    if (wordStart >= 0) pieces += text.substring(wordStart)
    return pieces
}

/** A capital after a non-capital starts a word; so does the last capital of an acronym followed by lowercase ("ABCDef"). */
private fun isHumpAt(text: String, index: Int): Boolean {
    if (!text[index].isUpperCase()) return false
    // Reached only while a word is open, so index ≥ 1 and index - 1 is in range.
    if (!text[index - 1].isUpperCase()) return true
    return index + 1 < text.length && text[index + 1].isLowerCase()
}

private fun normalize(text: String): String {
    // Locale.ROOT keeps lowercasing independent of the device locale (e.g. the Turkish dotted I).
    val lower = text.lowercase(Locale.ROOT)
    return Normalizer.normalize(lower, Normalizer.Form.NFD).replace(COMBINING_MARKS, "")
}
