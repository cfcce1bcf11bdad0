/*
 * Splits a gallery interval across its images, keeping each slide at least two seconds.
 */
package id.motions.player.core

object GalleryTiming {
    const val MIN_SLIDE_SECS = 2

    fun gallerySlideMs(intervalSecs: Int, count: Int): Long {
        if (count <= 0) return 0L
        // Example: 10 s over 8 images gives 1250 ms, raised to 2000.
        val slideMs = (intervalSecs * 1000L) / count
        return slideMs.coerceAtLeast(MIN_SLIDE_SECS * 1000L)
    }

    fun gallerySectionSecs(intervalSecs: Int, count: Int): Int {
        if (count <= 0) return 0
        // Same example: the section grows to 16 seconds.
        return intervalSecs.coerceAtLeast(count * MIN_SLIDE_SECS)
    }
}
