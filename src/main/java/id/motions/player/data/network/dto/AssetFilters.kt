package id.motions.player.data.network.dto

object AssetFilters {

    /**
     * Kategori galeri / media pendukung non-video utama.
     * Heuristik: mengandung kata "image", "gallery", atau ekstensi umum gambar.
     */
    fun isGalleryImage(asset: AssetDto): Boolean {
        val cat = asset.category
        // Category wins over extension, so an asset can pass both filters, e.g. category "video"
        // with ".png".
        if (cat.contains("image", ignoreCase = true)) return true
        if (cat.contains("gallery", ignoreCase = true)) return true
        // Lowercasing lets ".JPG" match, but a URL ending in a query string never matches.
        val u = asset.url.lowercase()
        return u.endsWith(".jpg") ||
            u.endsWith(".jpeg") ||
            u.endsWith(".png") ||
            u.endsWith(".webp")
    }

    /**
     * Aset video.
     * Heuristik: kategori mengandung kata "video", atau ekstensi .mp4 / .webm.
     */
    fun isVideoAsset(asset: AssetDto): Boolean {
        val cat = asset.category
        if (cat.contains("video", ignoreCase = true)) return true
        val u = asset.url.lowercase()
        return u.endsWith(".mp4") || u.endsWith(".webm")
    }
}
