/*
 * Checks three device helpers against Robolectric's simulated hardware. These are DevicesUtil's
 * screen, country and language reads, StorageUtils' size figures and its choice of folder by
 * external-storage state, and Md5Util's digests of text and files. Each test first shapes the
 * shadows: display qualifiers and dpi, telephony ISO codes, StatFs block counts and storage state.
 * It then compares the helper's answer with a value worked out from those settings.
 */
package com.fenlazo

import android.os.Environment
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
class DeviceStorageMd5Test {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    // The only test that reads DevicesUtil.screenInfo, which is measured once per class loader.
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    fun devicesUtilMeasuresTheScreenAndTellsCountryAndLanguage() {
        // The dpi values are set before screenInfo is first read, so the single measurement picks
        // them up.
        shadowOf(ShadowDisplay.getDefaultDisplay()).apply { setXdpi(400f); setYdpi(360f) }
        // w360dp-h780dp at xxhdpi (density 3) gives 360 × 3 = 1080 by 780 × 3 = 2340 pixels.
        assertEquals(1080 to 2340, DevicesUtil.getScreenWidth() to DevicesUtil.getScreenRealHeight())
        assertEquals(3f, DevicesUtil.getDensity(app))
        assertEquals(400f to 360f, DevicesUtil.screenInfo.xdpi to DevicesUtil.screenInfo.yDpi)
        // Inches per axis are pixels over dpi, 1080 / 400 = 2.7 and 2340 / 360 = 6.5, and the size
        // is the diagonal of that rectangle, about 7.04.
        assertEquals(sqrt(2.7 * 2.7 + 6.5 * 6.5), DevicesUtil.getScreenSize(app), 1e-3)
        assertEquals(144, DevicesUtil.getNavigationBarHeight(app))
        assertFalse(DevicesUtil.isTablet)
        // With no telephony ISO codes set, the country comes out as US and the language as en.
        assertEquals("US" to "en", DevicesUtil.getDeviceCountryCode(app) to DevicesUtil.getLanguageSystem())
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // A network country overrides that default, and the lowercase code comes back uppercased.
        phone.setNetworkCountryIso("de")
        assertEquals("DE", DevicesUtil.getDeviceCountryCode(app))
        // Once a SIM country is set, it wins over the network country.
        phone.setSimCountryIso("fr")
        assertEquals("FR", DevicesUtil.getDeviceCountryCode(app))
    }

    // The only test that asks for getDiskFileDir, whose first answer is kept for the process.
    @Test
    fun storageUtilsMeasuresStorageAndPicksExternalFoldersWhileMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // 15,625,000 blocks of 4096 bytes are 64,000,000,000 bytes, which getTotalStorage reports
        // as 64.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 15_625_000, 0, 0)
        val files = app.getExternalFilesDir("")!!
        ShadowStatFs.registerStats(files, 2_560, 2_560, 2_560) // 10 MiB of 4096-byte blocks
        assertEquals(64L, StorageUtils.getTotalStorage())
        // 2,560 × 4096 = 10,485,760 bytes, returned as a raw byte count.
        assertEquals(10_485_760L, StorageUtils.getAvailableStorage())
        assertTrue(StorageUtils.checkAvailableStorage())
        // While storage is mounted, the folder is placed under getExternalFilesDir and created on
        // disk.
        val media = StorageUtils.getDiskFileDir(app, "media")
        assertEquals(File(files, "media"), media)
        assertTrue(media.isDirectory)
        assertEquals(File(app.externalCacheDir, "c"), StorageUtils.getDiskCacheDir(app, "c"))
        // After storage is removed, the cache folder moves to the internal cacheDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        assertEquals(File(app.cacheDir, "c"), StorageUtils.getDiskCacheDir(app, "c"))
    }

    @Test
    fun md5GivesThe32HexDigitsOfATextAndOfAFileReadInChunks() {
        // The digest of "abc" is the standard MD5 test value, in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"))
        val text = "abc".repeat(5_000) // longer than the 8 KB read buffer
        val file = File(app.filesDir, "big.txt").apply { writeText(text) }
        // The 15,000-character text spans several buffer reads, so matching the string digest
        // shows the chunks are hashed in order.
        assertEquals(Md5Util.md5(text), Md5Util.md5(file))
    }

    @Test
    fun md5OfNoTextOrNoFileIsBlankWhileAnEmptyFileIsHashed() {
        // Empty text, null text, a missing path and a directory all give an empty string, while an
        // existing empty file still gets the MD5 of zero bytes.
        assertEquals("", Md5Util.md5(""))
        assertEquals("", Md5Util.md5(null as String?))
        assertEquals("", Md5Util.md5(File(app.filesDir, "missing")))
        assertEquals("", Md5Util.md5(app.filesDir))
        val empty = File(app.filesDir, "empty").apply { createNewFile() }
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5(empty))
    }
}
