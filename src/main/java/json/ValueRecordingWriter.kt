package json

import jsonio.JsonRaw
import jsonio.JsonWriter
import model.JsonValue

/**
 * Decorator que encamina las escrituras a un JsonWriter real y recuerda,
 * por nombre, cada [JsonValue] escrito; en lugar de ese valor el writer
 * envuelto solo recibe `endValue()`.
 */
class ValueRecordingWriter(
    private val wrappedWriter: JsonWriter,
) : JsonWriter {
    /**
     * Keyed by the wrapped writer's current name, so a second value under the same name replaces
     * the first.
     */
    private val valuesByName = mutableMapOf<String, JsonValue>()

    /** Valores anotados por nombre. */
    val values: Map<String, JsonValue>
        get() = valuesByName

    override fun writeName(name: String): ValueRecordingWriter = apply { wrappedWriter.writeName(name) }

    /**
     * The name is read before endValue(), while it still refers to this value; the wrapped writer
     * never receives the value itself, only endValue().
     */
    override fun writeValue(value: JsonValue): ValueRecordingWriter = apply {
        valuesByName[currentName()] = value
        wrappedWriter.endValue()
    }

    override fun writeBoolean(value: Boolean): ValueRecordingWriter = apply { wrappedWriter.writeBoolean(value) }

    override fun writeInt(value: Int): ValueRecordingWriter = apply { wrappedWriter.writeInt(value) }

    override fun writeLong(value: Long): ValueRecordingWriter = apply { wrappedWriter.writeLong(value) }

    override fun writeDouble(value: Double): ValueRecordingWriter = apply { wrappedWriter.writeDouble(value) }

    override fun writeString(value: String): ValueRecordingWriter = apply { wrappedWriter.writeString(value) }

    override fun writeRaw(value: JsonRaw): ValueRecordingWriter = apply { wrappedWriter.writeRaw(value) }

    override fun beginArray(): ValueRecordingWriter = apply { wrappedWriter.beginArray() }

    override fun beginObject(): ValueRecordingWriter = apply { wrappedWriter.beginObject() }

    override fun endArray(): ValueRecordingWriter = apply { wrappedWriter.endArray() }

    override fun endObject(): ValueRecordingWriter = apply { wrappedWriter.endObject() }

    override fun endValue(): ValueRecordingWriter = apply { wrappedWriter.endValue() }

    override fun currentName(): String = wrappedWriter.currentName()

    /**
     * Only the wrapped writer is closed; values recorded so far stay readable.
     */
    override fun close() = wrappedWriter.close()
}
