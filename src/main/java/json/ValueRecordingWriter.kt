package json

import com.apollographql.apollo3.api.json.JsonNumber
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.Upload

/**
 * Decorator que encamina las escrituras a un JsonWriter real y recuerda,
 * por nombre, cada [Upload] escrito; en lugar de ese valor el writer
 * envuelto solo recibe `nullValue()`.
 */
class ValueRecordingWriter(
    private val wrappedWriter: JsonWriter,
) : JsonWriter {
    /**
     * Keyed by the wrapped writer's current name, so a second value under the same name replaces
     * the first.
     */
    private val valuesByName = mutableMapOf<String, Upload>()

    /** Valores anotados por nombre. */
    val values: Map<String, Upload>
        get() = valuesByName

    override fun name(name: String): ValueRecordingWriter = apply { wrappedWriter.name(name) }

    /**
     * The name is read before nullValue(), while it still refers to this value; the wrapped writer
     * never receives the value itself, only nullValue().
     */
    override fun value(value: Upload): ValueRecordingWriter = apply {
        valuesByName[path] = value
        wrappedWriter.nullValue()
    }

    override fun value(value: Boolean): ValueRecordingWriter = apply { wrappedWriter.value(value) }

    override fun value(value: Int): ValueRecordingWriter = apply { wrappedWriter.value(value) }

    override fun value(value: Long): ValueRecordingWriter = apply { wrappedWriter.value(value) }

    override fun value(value: Double): ValueRecordingWriter = apply { wrappedWriter.value(value) }

    override fun value(value: String): ValueRecordingWriter = apply { wrappedWriter.value(value) }

    override fun value(value: JsonNumber): ValueRecordingWriter = apply { wrappedWriter.value(value) }

    override fun beginArray(): ValueRecordingWriter = apply { wrappedWriter.beginArray() }

    override fun beginObject(): ValueRecordingWriter = apply { wrappedWriter.beginObject() }

    override fun endArray(): ValueRecordingWriter = apply { wrappedWriter.endArray() }

    override fun endObject(): ValueRecordingWriter = apply { wrappedWriter.endObject() }

    override fun nullValue(): ValueRecordingWriter = apply { wrappedWriter.nullValue() }

    override val path: String
        get() = wrappedWriter.path

    override fun flush() = wrappedWriter.flush()

    /**
     * Only the wrapped writer is closed; values recorded so far stay readable.
     */
    override fun close() = wrappedWriter.close()
}
