package id.motions.player.data.asset

import id.motions.player.data.local.dao.AssetCacheDao
import id.motions.player.data.local.entity.AssetCacheEntity
import java.security.MessageDigest

/**
 * Logic murni untuk AssetRepository — tidak ada Android dependency.
 */
class AssetRepositoryLogic(
    private val dao: AssetCacheDao,
) {
    companion object {
        // 500 MB default
        const val DEFAULT_MAX_BYTES: Long = 500L * 1024 * 1024

        /**
         * Hitung MD5 dari url.
         * Digunakan untuk naming file lokal agar tidak ada collision dan aman dari
         * URL yang mengandung karakter reserved path.
         * Contoh: "https://cdn.example/a.mp4" → "abc123def456..."
         */
        fun md5Hex(input: String): String {
            val digest = MessageDigest.getInstance("MD5")
            // toByteArray() uses UTF-8, so the same URL always maps to the same name.
            return digest.digest(input.toByteArray())
                .joinToString("") { "%02x".format(it) }
        }

        /**
         * Tentukan nama file lokal yang aman dari URL.
         * Format: `<md5hex>.<ext>`; ext di luar 2..5 karakter menjadi "bin".
         * Contoh: localFileName("https://host.example/v/vid.mp4") -> "abc123.mp4"
         */
        fun localFileName(url: String): String {
            val hash = md5Hex(url)
            // The extension is taken from the last path segment, so "v/a.mp4?x=1" yields "mp4?x=1"
            // (7 chars) and falls back to "bin"; a segment without a dot also gives "bin".
            val ext = url.substringAfterLast('/').substringAfterLast('.', "").takeIf { it.length in 2..5 } ?: "bin"
            return "$hash.$ext"
        }
    }

    /**
     * Cek DAO untuk URL — return AssetCacheEntity jika ada, null jika miss.
     */
    suspend fun resolveFromDao(url: String): AssetCacheEntity? = dao.getByUrl(url)

    /**
     * Tentukan URL mana yang perlu dieviksi sampai total size <= maxBytes.
     * LRU eviction: urutan dari last_used_ms ASC (paling lama belum dipakai duluan).
     *
     * @param maxBytes batas total cache dalam bytes
     * @return list URL yang harus dihapus file + row-nya
     */
    suspend fun pickEvictionCandidates(maxBytes: Long = DEFAULT_MAX_BYTES): List<String> {
        val total = dao.totalSizeBytes()
        if (total <= maxBytes) return emptyList()

        val toDelete = mutableListOf<String>()
        var remaining = total
        // If the rows change between the two queries, remaining may not match the rows listed.
        val candidates = dao.allOrderByLastUsedAsc()

        // Oldest-used entries go first, and the loop may overshoot. With a total of 600 MB, a 500
        // MB limit and the oldest entries at 80 MB then 50 MB, both are picked and 470 MB remains.
        for (entry in candidates) {
            if (remaining <= maxBytes) break
            toDelete.add(entry.url)
            remaining -= entry.sizeBytes
        }

        return toDelete
    }

    /**
     * Hapus entri dari DAO untuk setiap URL yang diberikan.
     */
    suspend fun evictFromDao(urlsToEvict: List<String>) {
        for (url in urlsToEvict) {
            // Only rows are removed here; the caller must delete the local files.
            dao.delete(url)
        }
    }
}
