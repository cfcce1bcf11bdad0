package id.motions.player.core

/**
 * Formats a rupiah amount with mandatory dot thousand separators and "Rp" prefix.
 *
 * Examples:
 *   formatRupiah(0)          → "Rp0"
 *   formatRupiah(1000)       → "Rp1.000"
 *   formatRupiah(1000000)    → "Rp1.000.000"
 *   formatRupiah(-5000)      → "Rp-5.000"
 */
fun formatRupiah(amount: Long): String {
    val sign = if (amount < 0) "-" else ""
    val abs = kotlin.math.abs(amount)
    val raw = abs.toString()
    val sb = StringBuilder()
    var count = 0
    // Walks the digits from right to left, putting a dot before every third one, then reverses the
    // result. For example, 1234567 becomes "Rp1.234.567".
    for (i in raw.indices.reversed()) {
        if (count > 0 && count % 3 == 0) sb.append('.')
        sb.append(raw[i])
        count++
    }
    return "Rp$sign${sb.reverse()}"
}
