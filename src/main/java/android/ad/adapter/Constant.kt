package android.ad.adapter

object Constant {
    // Loaded by name, so a platform left out of the build is skipped
    val PLATFORMS = arrayOf("android.ad.gdt.GDTPlatform", "android.ad.tt.TTPlatform")
}
