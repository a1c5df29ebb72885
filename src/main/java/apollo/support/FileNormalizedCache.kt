/*
 * Stores each normalized cache record as one file in a directory, named by its key plus a suffix
 * and holding the record's fields as JSON, and forwards to a chained nextCache. Reads stop at the
 * first layer that has the record, while merges, removals and clearAll apply to this layer and
 * then to the chained one. The file suffix and raw text reading and writing are open hooks that
 * every file operation goes through. Read, write and delete failures are logged and become a miss,
 * no changed keys or false instead of being thrown.
 */
package apollo.support

import com.apollographql.apollo3.cache.normalized.api.CacheHeaders
import com.apollographql.apollo3.cache.normalized.api.CacheKey
import com.apollographql.apollo3.cache.normalized.api.MemoryCacheFactory
import com.apollographql.apollo3.cache.normalized.api.NormalizedCache
import com.apollographql.apollo3.cache.normalized.api.Record
import com.apollographql.apollo3.cache.normalized.api.RecordFieldJsonAdapter

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import app.logging.AppLogger
import kotlin.reflect.KClass

open class FileNormalizedCache(
    private val directory: File
) : NormalizedCache() {

    /**
     * Hooks for the file name suffix and raw text I/O; recordKeys, loadRecord, persistRecord and
     * both delete helpers depend on them.
     */
    open fun fileSuffix(): String = throw NullPointerException()

    open fun readRecordText(file: File): String? = throw NullPointerException()

    open fun writeRecordText(file: File, text: String) {
        throw NullPointerException()
    }

    private val keyPrefix: String = ""

    init {
        MemoryCacheFactory()
    }

    /**
     * A file hit ends the lookup; the chained cache is asked only on a miss. With
     * "evict-after-read" the file is deleted but the record is still returned.
     */
    override fun loadRecord(key: String, cacheHeaders: CacheHeaders): Record? {
        val record = loadRecord(key)
        if (record != null) {
            if (cacheHeaders.hasHeader("evict-after-read")) {
                deleteRecord(key)
            }
            return record
        }
        return nextCache?.loadRecord(key, cacheHeaders)
    }

    /**
     * Each key uses the header-aware loadRecord, so misses fall through to the chained cache and
     * evict-after-read deletes each hit; keys found nowhere are skipped, so the result can be
     * shorter than keys.
     */
    override fun loadRecords(keys: Collection<String>, cacheHeaders: CacheHeaders): Collection<Record> {
        val records = mutableListOf<Record>()
        for (key in keys) {
            val loaded = loadRecord(key, cacheHeaders) ?: continue
            records.add(loaded)
        }
        return records
    }

    /**
     * The chained cache is cleared first, then every suffixed file here; the Boolean from
     * deleteAllRecords is ignored.
     */
    override fun clearAll() {
        nextCache?.clearAll()
        deleteAllRecords()
    }

    override fun merge(
        records: Collection<Record>,
        cacheHeaders: CacheHeaders
    ): Set<String> {
        // "do-not-store" skips every layer, because merge is never called for the downstream cache.
        if (cacheHeaders.hasHeader("do-not-store")) {
            return emptySet()
        }

        // toSet drops duplicates, so a field key changed by two records is reported once.
        val changedKeys = records.flatMap { record ->
            merge(record, cacheHeaders)
        }.toSet()

        return changedKeys
    }

    override fun merge(record: Record, cacheHeaders: CacheHeaders): Set<String> {
        if (cacheHeaders.hasHeader("do-not-store")) {
            return emptySet()
        }

        // The header-aware lookup can take a record missing here from the chained cache, which is
        // then merged and written to a new file in this directory.
        val existing = loadRecord(record.key, cacheHeaders)
        val modifiedKeys = if (existing == null) {
            // A new record reports all its field keys as changed, an existing one only the keys
            // mergeWith returns, and a failed write reports none.
            persistRecord(record).map { record.fieldKeys() }
        } else {
            val (mergedRecord, mergedKeys) = existing.mergeWith(record)
            persistRecord(mergedRecord).map { mergedKeys }
        }.getOrElse { emptySet() }

        // The chained cache gets the incoming record, not the merged one, and its changed keys are
        // added to this layer's.
        val downstream = nextCache?.merge(record, cacheHeaders)

        return modifiedKeys + (downstream ?: emptySet())
    }

    /**
     * Deletes the record's file, and with cascade the records it references; the chained cache
     * removes its copy too.
     */
    override fun remove(cacheKey: CacheKey, cascade: Boolean): Boolean {
        // Only files here are read, so cascade follows references from records held in this
        // directory; each referenced key is removed from both layers by the recursive call.
        val record = loadRecord(cacheKey.key)
        if (record != null && cascade) {
            record.referencedFields().forEach { remove(it, true) }
        }
        val removed = record != null && deleteRecord(cacheKey.key)
        // The chained removal is the left operand, so it runs even when this layer removed the
        // file; the result is true if either layer removed something.
        return (nextCache?.remove(cacheKey, cascade) ?: false) || removed
    }

    /**
     * Removes the records whose key matches [pattern], where % stands for any run of characters and
     * _ for one, as in SQL LIKE.
     */
    override fun remove(pattern: String): Int {
        // Example: pattern "a_%" becomes a regex for "a", any one character, then anything, so it
        // matches the whole keys "ab" and "abcd" but not "a".
        val regex = pattern.split("%").joinToString(".*") { part ->
            part.split("_").joinToString(".") { Regex.escape(it) }
        }.toRegex()
        // Counts only files whose delete returned true, then adds the chained cache's count.
        val removed = recordKeys().filter { regex.matches(it) }.count { deleteRecord(it) }
        return removed + (nextCache?.remove(pattern) ?: 0)
    }

    override fun dump(): Map<KClass<*>, Map<String, Record>> {
        val records = recordKeys().mapNotNull { loadRecord(it) }.associateBy { it.key }
        return mapOf(this::class to records) + nextCache?.dump().orEmpty()
    }

    /**
     * listFiles returns null when the directory cannot be listed, which orEmpty turns into no
     * keys.
     */
    private fun recordKeys(): List<String> =
        directory.listFiles { file -> file.matchesRecordFile() }.orEmpty()
            .map { it.name.removeSuffix(fileSuffix()) }

    private fun loadRecord(key: String): Record? {
        val file = directory.resolve(toFileName(key))
        // A null text from the hook means a miss; exceptions from reading or parsing are logged
        // and also give null.
        return runCatching {
            readRecordText(file)?.let { parseRecord(key, it) }
        }.onFailure { throwable ->
            AppLogger.logError("FileNormalizedCache: failed to fetch record", throwable)
        }.getOrNull()
    }

    private fun persistRecord(
        record: Record,
        key: String = record.key
    ): Result<Unit> {
        val file = directory.resolve(toFileName(key))
        val recordText = serializeRecord(record)
        return runCatching {
            writeRecordText(file, recordText)
        }.onFailure { throwable ->
            AppLogger.logError("FileNormalizedCache: failed to persist record", throwable)
        }
    }

    /**
     * File.delete returns false when the file does not exist, so removing a missing key gives
     * false.
     */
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
            // map deletes every matching file before all combines the results, so one failed
            // delete does not stop the rest.
            directory.listFiles { file -> file.matchesRecordFile() }
                .orEmpty()
                .map { it.delete() }
                .all { it }
        }.onFailure { throwable ->
            AppLogger.logError("FileNormalizedCache: failed to delete all records", throwable)
        }.getOrElse { false }
    }

    private fun serializeRecord(record: Record): String {
        // Only the fields are written; the key is not stored and comes back from the file name on
        // load.
        return RecordFieldJsonAdapter.toJson(record.fields)
    }

    private fun parseRecord(key: String, content: String): Record? {
        val deserialized = RecordFieldJsonAdapter.fromJson(content) ?: return null
        return Record(key, deserialized)
    }

    private fun File.matchesRecordFile(): Boolean {
        return name.endsWith(fileSuffix())
    }

    /**
     * Example: key "User:1" with suffix ".json" gives the file name "User:1.json".
     */
    private fun toFileName(key: String): String {
        return "$key${fileSuffix()}"
    }
}
