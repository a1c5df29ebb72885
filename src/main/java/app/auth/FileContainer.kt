/*
 * Maps app storage onto directories: each instance resolves one directory from a base and an
 * optional sub-path and creates it on push(Unit). The companion is configured by push(Context),
 * which builds cache, data and anonymous containers under the app's cache and files directories.
 * It also tracks the current user's container, guarded by a read-write lock, and persists the last
 * user name through PreferenceStore. The companion's push must run before any other companion call
 * because its containers are lateinit, and PreferenceStore must be pushed before switchUser,
 * reloadUser or resetContainers.
 */
package app.auth

import android.content.Context
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

class FileContainer private constructor(private val baseDirectory: File, private val subPath: String?): StateSink<Unit> {
    /**
     * A null or empty subPath uses the base itself; with base filesDir and "data/anonymous" the
     * directory is filesDir/data/anonymous.
     */
    private val directory = if(subPath.isNullOrEmpty()) baseDirectory else baseDirectory.resolve(subPath)

    override fun equals(other: Any?): Boolean {
        // Equality uses the resolved File only, so different base/subPath splits giving the same
        // path are equal.
        return (other is FileContainer) && directory == other.directory
    }

    override fun hashCode(): Int {
        return directory.hashCode()
    }

    override fun push(configuration: Unit) {
        // mkdirs also creates missing parents; its result is ignored, so a failed creation goes
        // unreported.
        if(!directory.exists()) {
            directory.mkdirs()
        }
    }

    /**
     * The File is returned whether or not creation succeeded; with recursive false, mkdir fails
     * when the parent is missing.
     */
    fun createSubdirectory(path: String, recursive: Boolean): File {
        val file = directory.resolve(path)
        if(recursive) {
            file.mkdirs()
        } else {
            file.mkdir()
        }
        return file
    }

    fun getDirectory() = directory

    fun getSubPath() = subPath

    fun clearContents() {
        // listFiles is null when the directory is missing or not a directory, so nothing happens;
        // the directory itself is always kept.
        directory.listFiles()?.forEach { it.deleteRecursively() }
    }

    companion object: StateSink<Context> {
        /**
         * Null means no user is selected, and getCurrentContainer then falls back to the anonymous
         * container.
         */
        private val containerHolder = StateDelegate.create<FileContainer?>(null)
        private val storageLock = ReentrantReadWriteLock()
        private var userManager: FileContainer? by containerHolder
        private lateinit var defaultContainerDirectory: File
        private lateinit var cache: FileContainer
        private lateinit var data: FileContainer
        private lateinit var anonymous: FileContainer

        fun getCacheContainer(): FileContainer = cache
        fun getDataContainer(): FileContainer = data
        fun getAnonymousContainer(): FileContainer = anonymous

        fun getContainerHolderRef(): FlowAsState<FileContainer?> = containerHolder.asFlow()

        private fun getContainerHolder() = userManager
        private fun setContainerHolder(holder: FileContainer?) {
            userManager = holder
        }

        private fun getPersistedUserName() = PreferenceStore.getSharedInstance().getLastUserDirectory()
        private fun storeUserDirectory(name: String?) = PreferenceStore.getSharedInstance().setLastUserDirectory(name)

        /**
         * defaultContainerDirectory is assigned first because the data and anonymous containers
         * resolve against it.
         */
        override fun push(configuration: Context) {
            configuration.filesDir.also {
                defaultContainerDirectory = it
            }

            cache = FileContainer(configuration.cacheDir, "data")
            cache.push(Unit)

            data = FileContainer(defaultContainerDirectory, "data")
            data.push(Unit)

            anonymous = FileContainer(defaultContainerDirectory, "data/anonymous")
            anonymous.push(Unit)
        }

        /**
         * Global scopes pick cache when ephemeral, else data; User scopes get the current user's
         * container or anonymous.
         */
        fun resolveContainer(space: LogoutScope): FileContainer = when (space) {
            is LogoutScope.Global -> if (space.ephemeral) cache else data
            is LogoutScope.User -> getCurrentContainer()
        }

        /**
         * Clears the persisted name and the holder in one write-locked step, so readers never see
         * only one cleared.
         */
        fun resetContainers() = storageLock.write {
            storeUserDirectory(null)
            setContainerHolder(null)
        }

        fun reloadUser() {
            // With no stored name the current holder is left unchanged.
            val name = getPersistedUserName()  ?: return
            switchUser(name)
        }

        fun switchUser(name: String) {
            storageLock.write {
                // The name is stored even when already active; calling switchUser("u1") twice
                // makes the second call return at the path check without building a container, and
                // the inline write block still releases the lock.
                storeUserDirectory(name)
                val path = "data/$name"
                if(getContainerHolder()?.getSubPath() == path) return
                val manager = FileContainer(defaultContainerDirectory, path)
                manager.push(Unit)
                setContainerHolder(manager)
            }
        }

        /**
         * The read lock lets lookups run concurrently but waits while a switch or reset holds the
         * write lock.
         */
        fun getCurrentContainer(): FileContainer = storageLock.read {
            getContainerHolder() ?: anonymous
        }
    }
}
