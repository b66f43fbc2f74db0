/*
 * Serializes Settings as JSON bytes for a DataStore. readFrom reads the whole stream and decodes
 * it; an empty stream gives defaultValue instead. writeTo encodes the settings and writes the
 * bytes in one call, on the IO dispatcher.
 */
package one.basta.launcher.data

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object SettingsSerializer : Serializer<Settings> {
    override val defaultValue = Settings()

    /**
     * Unknown keys are skipped, so stored JSON with extra fields still decodes.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun readFrom(input: InputStream): Settings = withContext(Dispatchers.IO) {
        val bytes = input.readBytes()
        if (bytes.isEmpty()) return@withContext defaultValue
        try {
            json.decodeFromString(Settings.serializer(), bytes.decodeToString())
        } catch (e: SerializationException) {
            // DataStore treats this as corrupt data, not as a plain read failure.
            throw CorruptionException("Could not read settings", e)
        }
    }

    override suspend fun writeTo(t: Settings, output: OutputStream) {
        withContext(Dispatchers.IO) {
            val encoded = json.encodeToString(Settings.serializer(), t).encodeToByteArray()
            output.write(encoded)
        }
    }
}
