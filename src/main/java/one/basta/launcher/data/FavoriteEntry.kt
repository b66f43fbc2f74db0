package one.basta.launcher.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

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
