/*
 * Converts Favorites to and from UTF-8 JSON for DataStore, doing stream work on the IO dispatcher.
 * Decoded values pass through migrated(), and a SerializationException is rethrown as
 * CorruptionException, the type DataStore treats as corrupt data.
 */
package one.basta.launcher.data

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.io.InputStream
import java.io.OutputStream

object FavoritesSerializer : Serializer<Favorites> {
    override val defaultValue: Favorites = Favorites()

    /**
     * Keys the Favorites model lacks are skipped instead of failing the read.
     */
    internal val json = Json { ignoreUnknownKeys = true }

    override suspend fun readFrom(input: InputStream): Favorites = withContext(Dispatchers.IO) {
        val bytes = input.readBytes()
        // A zero-length stream yields defaultValue rather than a parse error.
        if (bytes.isEmpty()) return@withContext defaultValue
        try {
            json.decodeFromString(Favorites.serializer(), bytes.decodeToString()).migrated()
        } catch (e: SerializationException) {
            throw CorruptionException("Could not read favorites", e)
        }
    }

    override suspend fun writeTo(t: Favorites, output: OutputStream) = withContext(Dispatchers.IO) {
        output.write(json.encodeToString(Favorites.serializer(), t).encodeToByteArray())
    }
}
