/*
 * Stores an IntentionLog for DataStore as UTF-8 JSON, reading an empty stream as the default log
 * and turning malformed JSON into a CorruptionException.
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

/** DataStore serializer for [IntentionLog] JSON storage. */
public object IntentionLogSerializer : Serializer<IntentionLog> {
  /**
   * ignoreUnknownKeys lets stored JSON with fields IntentionLog lacks still decode instead of
   * failing.
   */
  private val json = Json { ignoreUnknownKeys = true }

  override val defaultValue: IntentionLog = IntentionLog()

  override suspend fun readFrom(input: InputStream): IntentionLog =
    withContext(Dispatchers.IO) {
      val bytes = input.readBytes()
      // An empty stream, such as a file never written, yields defaultValue rather than a parse
      // error.
      if (bytes.isEmpty()) defaultValue
      else
        try {
          json.decodeFromString(IntentionLog.serializer(), bytes.decodeToString())
        } catch (error: SerializationException) {
          throw CorruptionException("Could not read the intention log", error)
        }
    }

  override suspend fun writeTo(t: IntentionLog, output: OutputStream) {
    withContext(Dispatchers.IO) {
      // Encodes with the same Json instance that readFrom decodes with.
      output.write(json.encodeToString(IntentionLog.serializer(), t).encodeToByteArray())
    }
  }
}
