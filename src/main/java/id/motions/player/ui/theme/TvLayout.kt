package id.motions.player.ui.theme

/** Layout default bila penyiar belum memilih — klasik dua-kolom. */
const val DEFAULT_TV_LAYOUT = "klasik"

/** Semua layout layar TV yang tersedia. */
val TV_LAYOUTS = listOf(
    TvLayoutMeta("klasik", "Klasik", "Jam raksasa kiri, kartu jadwal kanan (default)"),
    TvLayoutMeta("terpusat", "Terpusat", "Jam besar di tengah, jadwal berbaris di bawah"),
    TvLayoutMeta("fokus", "Fokus Berikutnya", "Hitung mundur salat berikutnya jadi sorotan utama"),
    TvLayoutMeta("grid", "Grid Jadwal", "Kartu jadwal besar sebagai fokus, jam di header"),
    TvLayoutMeta("minimalis", "Minimalis", "Ringkas & lega, dekorasi minimal"),
    TvLayoutMeta("panorama", "Panorama", "Konten hanya di atas & bawah — tengah kosong, cocok untuk foto latar"),
)

/** Resolve id tersimpan ke id layout yang dikenal (fallback Klasik). */
fun resolveTvLayout(id: String?): String =
    if (TV_LAYOUTS.any { it.id == id }) id!! else DEFAULT_TV_LAYOUT
