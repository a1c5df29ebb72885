package apollo.support

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import app.logging.AppLogger
import o4.a_2
import o4.i_2
import o4.j_2
import o4.n_2
import o4.o_2

open class FileNormalizedCache(
    private val directory: File
) : j_2() {

    open fun fileSuffix(): String = throw NullPointerException()

    open fun readRecordText(file: File): String? = throw NullPointerException()

    open fun writeRecordText(file: File, text: String) {
        throw NullPointerException()
    }

    private val keyPrefix: String = ""

    init {
        i_2()
    }

    /**
     * A file hit ends the lookup; the chained cache from e() is asked only on a miss. With
     * "evict-after-read" the file is deleted but the record is still returned.
     */
    override fun a(key: String, cacheHeaders: a_2): n_2? {
        val record = loadRecord(key)
        if (record != null) {
            if (cacheHeaders.a("evict-after-read")) {
                deleteRecord(key)
            }
            return record
        }
        return e()?.a(key, cacheHeaders)
    }

    /**
     * Keys missing from every layer are dropped, so the result can be shorter than keys.
     */
    override fun b(keys: Collection<String>, cacheHeaders: a_2): Collection<n_2> {
        val records = mutableListOf<n_2>()
        for (key in keys) {
            val loaded = a(key, cacheHeaders) ?: continue
            records.add(loaded)
        }
        return records
    }

    /**
     * Clears the chained cache first, then the files. Delete failures are logged or ignored, never
     * thrown.
     */
    override fun d() {
        e()?.d()
        deleteAllRecords()
    }

    override fun f(
        records: Collection<n_2>,
        cacheHeaders: a_2
    ): Set<String> {
        // "do-not-store" skips every layer, because g is never called for the downstream cache.
        if (cacheHeaders.a("do-not-store")) {
            return emptySet()
        }

        val changedKeys = records.flatMap { record ->
            g(record, cacheHeaders)
        }.toSet()

        return changedKeys
    }

    override fun g(record: n_2, cacheHeaders: a_2): Set<String> {
        if (cacheHeaders.a("do-not-store")) {
            return emptySet()
        }

        val existing = a(record.h(), cacheHeaders)
        // A new record reports all of its keys as changed. An existing one is merged, and only the
        // keys the merge returns count. A failed write reports nothing from this layer, but the
        // downstream cache is still written.
        val modifiedKeys = if (existing == null) {
            persistRecord(record).map { record.d() }
        } else {
            val (mergedRecord, mergedKeys) = existing.p(record)
            persistRecord(mergedRecord).map { mergedKeys }
        }.getOrElse { emptySet() }

        val downstream = e()?.g(record, cacheHeaders)

        return modifiedKeys + (downstream ?: emptySet())
    }

    private fun loadRecord(key: String): n_2? {
        val file = directory.resolve(toFileName(key))
        // Read or parse errors are logged and treated as a miss, so a lookup falls through to the
        // chained cache.
        return runCatching {
            readRecordText(file)?.let { parseRecord(key, it) }
        }.onFailure { throwable ->
            AppLogger.logError("FileNormalizedCache: failed to fetch record", throwable)
        }.getOrNull()
    }

    private fun persistRecord(
        record: n_2,
        key: String = record.h()
    ): Result<Unit> {
        val file = directory.resolve(toFileName(key))
        val recordText = serializeRecord(record)
        return runCatching {
            writeRecordText(file, recordText)
        }.onFailure { throwable ->
            AppLogger.logError("FileNormalizedCache: failed to persist record", throwable)
        }
    }

    private fun deleteRecord(key: String): Boolean {
        return try {
            directory.resolve(toFileName(key)).delete()
        } catch (e: FileNotFoundException) {
            false
        } catch (e: IOException) {
            false
        }
    }

    private fun deleteAllRecords(): Boolean {
        return runCatching {
            // Only files ending in the suffix are removed. The result is true only if each one was
            // deleted. A null listing counts as empty and gives true.
            directory.listFiles { file -> file.matchesRecordFile() }
                .orEmpty()
                .map { it.delete() }
                .all { it }
        }.onFailure { throwable ->
            AppLogger.logError("FileNormalizedCache: failed to delete all records", throwable)
        }.getOrElse { false }
    }

    private fun serializeRecord(record: n_2): String {
        return o_2.a.c(record.g())
    }

    private fun parseRecord(key: String, content: String): n_2? {
        val deserialized = o_2.a.b(content) ?: return null
        return n_2(key, deserialized)
    }

    private fun File.matchesRecordFile(): Boolean {
        return name.endsWith(fileSuffix())
    }

    /**
     * With key "User:1" and suffix ".json" this gives "User:1.json".
     */
    private fun toFileName(key: String): String {
        return "$key${fileSuffix()}"
    }
}
