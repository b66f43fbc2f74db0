package one.basta.launcher.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serial names are written as the type discriminator, so renaming "app" or "folder" makes
 * previously saved entries fail to decode.
 */
@Serializable
sealed interface FavoriteEntry {
    @Serializable
    @SerialName("app")
    data class App(val packageName: String) : FavoriteEntry

    @Serializable
    @SerialName("folder")
    data class Folder(
        val id: String,
        val name: String,
        val packages: List<String> = emptyList(),
    ) : FavoriteEntry
}

fun List<FavoriteEntry>.allPackages(): List<String> =
    flatMap { entry ->
        when (entry) {
            is FavoriteEntry.App -> listOf(entry.packageName)
            is FavoriteEntry.Folder -> entry.packages
        }
    }

/** True if [packageName] appears anywhere — top level or inside a folder. */
fun List<FavoriteEntry>.holds(packageName: String): Boolean =
    any { entry ->
        when (entry) {
            is FavoriteEntry.App -> entry.packageName == packageName
            is FavoriteEntry.Folder -> packageName in entry.packages
        }
    }

fun List<FavoriteEntry>.folder(id: String): FavoriteEntry.Folder? =
    filterIsInstance<FavoriteEntry.Folder>().firstOrNull { it.id == id }

/** Drops [packageName] from the top level and from any folder. Folders are kept even when emptied. */
fun List<FavoriteEntry>.withoutPackage(packageName: String): List<FavoriteEntry> =
    mapNotNull { entry ->
        when (entry) {
            is FavoriteEntry.App ->
                if (entry.packageName == packageName) null else entry
            is FavoriteEntry.Folder ->
                entry.copy(packages = entry.packages - packageName)
        }
    }

/** Moves [packageName] to the end of the top level, wherever it currently is. */
fun List<FavoriteEntry>.withPackage(packageName: String): List<FavoriteEntry> =
    withoutPackage(packageName) + FavoriteEntry.App(packageName)

/** Adds [packageName] into the folder [folderId]. No-op when the folder is gone. */
fun List<FavoriteEntry>.withPackageInFolder(
    packageName: String,
    folderId: String,
): List<FavoriteEntry> {
    // Checked first: otherwise the package would be removed everywhere and added nowhere, and
    // lost.
    if (folder(folderId) == null) return this
    // Removing first leaves the package in this folder only, appended last, even if it was already
    // here.
    return withoutPackage(packageName).map { entry ->
        if (entry is FavoriteEntry.Folder && entry.id == folderId) {
            entry.copy(packages = entry.packages + packageName)
        } else {
            entry
        }
    }
}

/**
 * Lifts [packageName] out of the first folder that holds it and places it at the top
 * level, directly after that folder. No-op when no folder holds it.
 */
fun List<FavoriteEntry>.liftedOutOfFolder(packageName: String): List<FavoriteEntry> {
    val index = indexOfFirst { it is FavoriteEntry.Folder && packageName in it.packages }
    if (index < 0) return this

    // The cast holds because the predicate above only matches folders.
    val folder = this[index] as FavoriteEntry.Folder
    val result = toMutableList()
    result[index] = folder.copy(packages = folder.packages - packageName)
    // The folder stays in place, even when emptied, so index + 1 is directly after it.
    result.add(index + 1, FavoriteEntry.App(packageName))
    return result
}

/** Expands folder [id] into individual top-level apps, in place. */
fun List<FavoriteEntry>.withoutFolder(id: String): List<FavoriteEntry> =
    flatMap { entry ->
        if (entry is FavoriteEntry.Folder && entry.id == id) {
            // An empty folder vanishes; its apps take its position in folder order.
            entry.packages.map { FavoriteEntry.App(it) }
        } else {
            listOf(entry)
        }
    }

/**
 * Applies to every folder with this id, whereas folder() returns only the first.
 */
fun List<FavoriteEntry>.mapFolder(
    id: String,
    transform: (FavoriteEntry.Folder) -> FavoriteEntry.Folder,
): List<FavoriteEntry> =
    map { entry ->
        if (entry is FavoriteEntry.Folder && entry.id == id) transform(entry) else entry
    }

/** Drops packages that are no longer installed; folders themselves are kept. */
fun List<FavoriteEntry>.keepingOnly(installed: Set<String>): List<FavoriteEntry> =
    mapNotNull { entry ->
        when (entry) {
            is FavoriteEntry.App ->
                if (entry.packageName in installed) entry else null
            is FavoriteEntry.Folder ->
                entry.copy(packages = entry.packages.filter { it in installed })
        }
    }
