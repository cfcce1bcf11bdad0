package id.motions.player.core

/**
 * The adzan and iqamah strings are zero-padded 24-hour times that parseMinutes can read back.
 */
data class PrayerRow(
    val key: String,     // "fajr" | "dhuhr" | …
    val label: String,   // "Subuh" | "Dzuhur" | …
    val adzan: String,   // "HH:MM"
    val iqamah: String?, // "HH:MM" (null kalau tidak ada iqomah)
)
