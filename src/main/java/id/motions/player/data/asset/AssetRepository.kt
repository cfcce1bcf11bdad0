package id.motions.player.data.asset

import android.content.Context
import id.motions.player.data.local.dao.AssetCacheDao
import id.motions.player.data.local.entity.AssetCacheEntity
import id.motions.player.data.network.dto.AssetDto
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Kelola cache aset lokal player.
 *
 * Alur `resolve`:
 *  1. Cek tabel cache di Room berdasarkan URL.
 *  2. Jika entri ditemukan dan file fisik ada -> kembalikan `File`-nya. Waktu pakai terakhir diupdate.
 *  3. Jika file fisik hilang -> hapus entri DB, kembalikan null (pemrosesan berikutnya akan
 *     memicu unduh ulang via `prefetch`).
 *  4. Jika entri belum ada -> kembalikan null.
 *
 * `prefetch` diunduh dalam urutan list, dan file yang sudah ada dilewati.
 * `evictIfNeeded` menggunakan `AssetRepositoryLogic.pickEvictionCandidates` untuk memilih entri.
 */
class AssetRepository(
    private val context: Context,
    private val dao: AssetCacheDao,
    private val okHttpClient: OkHttpClient,
) {
    internal val logic = AssetRepositoryLogic(dao)

    /**
     * Created on first use under the app cache directory.
     */
    private val assetsDir: File by lazy {
        File(context.cacheDir, ASSETS_DIR).apply { mkdirs() }
    }

    /** Kembalikan `File` lokal untuk URL, atau null jika belum di-download. */
    suspend fun resolve(url: String): File? = withContext(Dispatchers.IO) {
        val entry = dao.getByUrl(url) ?: return@withContext null
        val file = File(entry.localPath)
        if (file.exists()) {
            dao.updateLastUsed(url, System.currentTimeMillis())
            file
        } else {
            dao.delete(url)
            null
        }
    }

    /**
     * Unduh semua aset yang belum ada di cache. Dipanggil pada urutan daftar.
     * Gagal pada satu aset tidak menggagalkan unduhan lainnya.
     */
    suspend fun prefetch(assets: List<AssetDto>) {
        for (asset in assets) {
            if (asset.url.isBlank()) continue
            val cached = dao.getByUrl(asset.url)
            // A row whose file is gone does not count as cached, so that asset is downloaded
            // again.
            if (cached != null && File(cached.localPath).exists()) continue
            try {
                download(asset)
            } catch (e: Exception) {
                // Non-fatal: log saja.
                System.err.println("[AssetRepository] Gagal unduh ${asset.url}: ${e.message}")
            }
        }
    }

    /** Hapus entri hasil `pickEvictionCandidates(maxBytes)` beserta file fisiknya. */
    suspend fun evictIfNeeded(maxBytes: Long = DEFAULT_MAX_BYTES) = withContext(Dispatchers.IO) {
        val urlsToDelete = logic.pickEvictionCandidates(maxBytes)
        if (urlsToDelete.isEmpty()) return@withContext

        // Hapus file fisik dulu, selagi entri DB masih menyimpan path-nya.
        for (url in urlsToDelete) {
            // URLs with no row, or with a file already gone, are skipped here, but evictFromDao
            // still gets the full list.
            dao.getByUrl(url)?.let { entry ->
                File(entry.localPath).takeIf { it.exists() }?.delete()
            }
        }
        logic.evictFromDao(urlsToDelete)
    }

    private suspend fun download(asset: AssetDto) {
        withContext(Dispatchers.IO) {
            val localFile = localFileFor(asset.url)
            // Keeping the temp file in the same directory keeps the rename within one directory.
            val tempFile = File(localFile.parent, "${localFile.name}.tmp")

            val request = Request.Builder().url(asset.url).build()
            // execute() blocks the thread, which is why this runs on Dispatchers.IO.
            // use closes the response on every path, so its connection goes back to the pool.
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("HTTP ${response.code} saat unduh ${asset.url}")
                }
                val body = response.body ?: throw IOException("Body null untuk ${asset.url}")
                FileOutputStream(tempFile).use { output ->
                    body.byteStream().copyTo(output)
                }
            }
            // Data goes to a .tmp file first and is renamed only when complete, so the final path
            // never holds a partial download. On failure the temp file is removed and the
            // exception reaches the catch in prefetch, so no row is written.
            if (!tempFile.renameTo(localFile)) {
                tempFile.delete()
                throw IOException("Gagal rename temp file untuk ${asset.url}")
            }
            // The row is written only after the rename succeeds, and sizeBytes is the length of
            // the final file on disk.
            dao.upsert(
                AssetCacheEntity(
                    url = asset.url,
                    localPath = localFile.absolutePath,
                    checksum = asset.checksum,
                    sizeBytes = localFile.length(),
                    lastUsedMs = System.currentTimeMillis(),
                    updatedAt = asset.updatedAt ?: ""
                )
            )
        }
    }

    internal fun localFileFor(url: String): File {
        // The name depends only on the URL, so one URL always maps to one path.
        return File(assetsDir, AssetRepositoryLogic.localFileName(url))
    }

    /** Setara dengan `AssetRepositoryLogic.md5Hex`. */
    internal fun md5Hex(input: String): String = AssetRepositoryLogic.md5Hex(input)

    companion object {
        private const val ASSETS_DIR = "player_assets"
        /** Target maksimum cache asli: 500 MB. */
        const val DEFAULT_MAX_BYTES = 500L * 1024 * 1024
    }
}

/**
 * AssetDto tidak punya field updatedAt; placeholder ini selalu null sehingga
 * nilai cache diisi string kosong.
 */
private val AssetDto.updatedAt: String?
    get() = null
