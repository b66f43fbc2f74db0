package one.basta.launcher.data

/** Flips [packageName] in the mindful package list of the stored favorites. */
internal class MindfulToggle(
    private val packageName: String,
) : suspend (Favorites) -> Favorites {
    override suspend fun invoke(favorites: Favorites): Favorites =
        favorites.copy(mindfulPackages = favorites.mindfulPackages.toggled(packageName))
}
