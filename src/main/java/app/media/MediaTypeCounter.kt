package app.media

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The file counts of one media type during a scan: per root folder (hidden files apart), hidden
 * files, files from the media provider, and where the files go (main user, selected, clone user).
 */
class MediaTypeCounter {
    private val rootDirCounters = ConcurrentHashMap<String, AtomicInteger>()
    private val hide = AtomicInteger()
    private val mediaSrc = AtomicInteger()
    private val main = AtomicInteger()
    private val selected = AtomicInteger()
    private val clone = AtomicInteger()

    fun rootDirCounter(rootDir: String, isHide: Boolean): AtomicInteger =
        rootDirCounters.getOrPut(if (isHide) "$rootDir(hide)" else rootDir) { AtomicInteger() }

    fun hideCounter(): AtomicInteger = hide

    fun mediaSrcCounter(): AtomicInteger = mediaSrc

    fun mainCounter(): AtomicInteger = main

    fun selectedCounter(): AtomicInteger = selected

    fun cloneCounter(): AtomicInteger = clone

    fun reset() {
        rootDirCounters.clear()
        listOf(hide, mediaSrc, main, selected, clone).forEach { it.set(0) }
    }

    override fun toString(): String =
        "MediaTypeCounter(main=$main, selected=$selected, clone=$clone, mediaSrc=$mediaSrc, hide=$hide, rootDirs=$rootDirCounters)"
}
