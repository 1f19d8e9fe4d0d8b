/*
 * Adapts DiskLruCache to the DiskCache interface. Each caller key becomes its SHA-256 hex digest
 * before it reaches the LRU cache. Each entry holds two files, metadata at index 0 and data at
 * index 1. The Snapshot and Editor wrappers expose both files as paths, and they can turn into
 * each other through edit and snapshot.
 */
package disk

import kotlin.coroutines.CoroutineContext
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path
import util.CloseUtils

/** 默认的[DiskCache]实现。 */
internal class RealDiskCache(
	override val maxSize: Long,
	override val directory: Path,
	override val fileSystem: FileSystem,
	context: CoroutineContext,
) : DiskCache {

	/**
	 * valueCount 2 must match the two index constants below, or file lookups go out of range.
	 */
	private val lruCache = DiskLruCache(
		directory = directory,
		fileSystem = fileSystem,
		appVersion = 3,
		valueCount = 2,
		context = context,
		maxSize = maxSize,
	)

	override val size: Long
		get() = lruCache.size()

	/**
	 * Returns null when no entry exists for the hashed key.
	 */
	override fun get(key: String): DiskCache.Snapshot? {
		val snapshot = lruCache[hashKey(key)] ?: return null
		return Snapshot(snapshot)
	}

	/**
	 * Returns null whenever the LRU cache gives no editor; the caller must later either commit or
	 * abort.
	 */
	override fun edit(key: String): DiskCache.Editor? {
		val editor = lruCache.edit(hashKey(key)) ?: return null
		return Editor(editor)
	}

	override fun remove(key: String): Boolean {
		return lruCache.remove(hashKey(key))
	}

	override fun clear() {
		lruCache.evictAll()
	}

	override fun shutdown() {
		CloseUtils.close(lruCache)
	}

	/**
	 * Hashing gives any key a fixed 64-character hex name that is safe for file names, e.g. a URL
	 * with slashes.
	 */
	private fun hashKey(key: String): String {
		return key.encodeUtf8().sha256().hex()
	}

	class Snapshot(private val snapshot: DiskLruCache.Snapshot) : DiskCache.Snapshot {

		override val metadata: Path
			get() = snapshot.file(METADATA_INDEX)

		override val data: Path
			get() = snapshot.file(DATA_INDEX)

		/**
		 * Opens an editor on the same entry this snapshot reads, or returns null when none is
		 * available.
		 */
		override fun edit(): Editor? {
			val editor = snapshot.edit() ?: return null
			return Editor(editor)
		}

		override fun close() {
			snapshot.close()
		}
	}

	class Editor(private val editor: DiskLruCache.Editor) : DiskCache.Editor {

		override val metadata: Path
			get() = editor.file(METADATA_INDEX)

		override val data: Path
			get() = editor.file(DATA_INDEX)

		override fun commit() {
			editor.commit()
		}

		override fun abort() {
			editor.abort()
		}

		/**
		 * Returns a read snapshot of the entry once the edit is done, or null when the LRU cache
		 * gives none.
		 */
		override fun snapshot(): Snapshot? {
			val snapshot = editor.snapshot() ?: return null
			return Snapshot(snapshot)
		}
	}

	companion object {
		private const val METADATA_INDEX = 0
		private const val DATA_INDEX = 1
	}
}
