/*
 * Checks AssetRepository against MockWebServer and the Room asset cache table. prefetch downloads
 * each URL into a file and records it in the table. resolve returns that file only while both the
 * row and the file exist. evictIfNeeded removes rows and files, least recently used first, until
 * the total fits. Responses are queued in the exact order the downloads will request them.
 */
package id.motions.player.data.asset

import id.motions.player.TestSupport
import id.motions.player.data.local.entity.AssetCacheEntity
import id.motions.player.data.network.dto.AssetDto

import java.io.File

import kotlinx.coroutines.runBlocking

import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 7: assets come from the local cache when present, and the cache is evicted LRU. */
@RunWith(RobolectricTestRunner::class)
class AssetCacheTest {
    /**
     * A new instance is made for each test, so each test gets its own started server, which
     * tearDown shuts down.
     */
    private val server = MockWebServer().apply { start() }
    private val db = TestSupport.freshState()
    private val dao = db.assetCacheDao()
    private val repository = AssetRepository(TestSupport.app, dao, OkHttpClient())

    @After fun tearDown() = server.shutdown()

    @Test fun prefetchCachesOnceAndRefetchesAMissingFile() = runBlocking {
        val url = server.url("/assets/logo.png").toString()
        server.enqueue(MockResponse().setBody("PNGDATA"))
        server.enqueue(MockResponse().setBody("PNGDATA2"))
        // Nothing is cached yet. resolve does not hit the server, since requestCount is still 1
        // after the prefetches below.
        assertNull(repository.resolve(url))

        repository.prefetch(listOf(AssetDto(1, "image", url)))
        // A second prefetch of an already cached URL must not download again.
        repository.prefetch(listOf(AssetDto(1, "image", url)))
        val file = repository.resolve(url)!!
        assertEquals("PNGDATA", file.readText())
        assertEquals(1, server.requestCount)

        // Deleting the file behind a cache row makes resolve return null, and the next prefetch
        // downloads again, taking the second queued body.
        file.delete()
        assertNull(repository.resolve(url))
        repository.prefetch(listOf(AssetDto(1, "image", url)))
        assertEquals("PNGDATA2", repository.resolve(url)!!.readText())
    }

    /** A refused download closes its response, so the next download reuses the connection. */
    @Test fun failedDownloadIsNotCachedAndHandsItsConnectionBack() = runBlocking {
        val missing = server.url("/assets/missing.png").toString()
        val logo = server.url("/assets/logo.png").toString()
        // The 404 is served first, so the second asset's download follows a refused one.
        server.enqueue(MockResponse().setResponseCode(404).setBody("not found"))
        server.enqueue(MockResponse().setBody("PNGDATA"))
        repository.prefetch(listOf(AssetDto(1, "image", missing), AssetDto(2, "image", logo)))
        assertNull(repository.resolve(missing))
        assertEquals("PNGDATA", repository.resolve(logo)!!.readText())
        // This discards the refused request. A sequenceNumber of 1 on the next one means it was
        // the second request on the same connection.
        server.takeRequest()
        assertEquals(1, server.takeRequest().sequenceNumber)
    }

    @Test fun evictionRemovesLeastRecentlyUsedFirst() = runBlocking {
        // This makes three 100-byte files whose rows are stamped lastUsed 0, 1000 and 2000 ms,
        // from old to new.
        val files = listOf("old", "mid", "new").mapIndexed { i, name ->
            val file = File(TestSupport.app.cacheDir, name).apply { writeText("x".repeat(100)) }
            dao.upsert(AssetCacheEntity("https://cdn/$name", file.path, null, 100, lastUsedMs = i * 1_000L, updatedAt = ""))
            file
        }
        // Touching old moves it to 5000, so it becomes the most recently used.
        dao.updateLastUsed("https://cdn/old", 5_000L)
        // The files total 300 bytes. Evicting mid (1000) leaves 200, which is still above 150.
        // Evicting new (2000) leaves 100, so only old survives.
        repository.evictIfNeeded(maxBytes = 150)
        assertNull(dao.getByUrl("https://cdn/mid"))
        assertNull(dao.getByUrl("https://cdn/new"))
        assertNotNull(dao.getByUrl("https://cdn/old"))
        // Eviction deletes the files as well as the rows.
        assertEquals(listOf(true, false, false), files.map { it.exists() })
    }
}
