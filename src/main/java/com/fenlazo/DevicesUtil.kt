/*
 * Reads the display metrics once into a cached ScreenInfo and hands the cached values out through
 * static getters. On Samsung devices running API 30 or later, and only when canFix is set, it
 * corrects those values using the window bounds and the ro.sf.lcd_density property, which
 * SystemProperties reads by reflection. fixDisplayMetrics writes the corrected values into a
 * DisplayMetrics. For an activity it also replaces the activity's Resources with a
 * ScreenAdaptationResourcesImpl, which re-applies the cached values whenever metrics are read.
 * Because screenInfo is lazy, canFix has to be set before anything first touches screenInfo. Small
 * helpers for vendor, country and language come after.
 */
package com.fenlazo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.WindowManager
import java.util.Locale
import kotlin.math.sqrt

class DevicesUtil {

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    companion object {

        /**
         * 是否允许修复分辨率
         */
        var canFix = false

        /**
         * 分辨率比例
         */
        private var adjustFactor = 1F

        /**
         * 是否是平板设备
         */
        val isTablet by lazy {
            // Screen-size constants are ordered, so this is true for both LARGE and XLARGE
            // layouts. The value is computed once, so later configuration changes are not seen.
            val context = BaseManager.getContext()
            (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK)
                .let { it >= Configuration.SCREENLAYOUT_SIZE_LARGE }
        }

        /**
         * 缓存屏幕信息
         */
        val screenInfo by lazy {
            // Runs on first access and is cached for the life of the process, so setting canFix
            // afterwards has no effect.
            val context = BaseManager.getContext()
            val info = ScreenInfo()

            // The non-real metrics come from getMetrics, which can leave out system decoration
            // such as the navigation bar. The real metrics cover the whole display.
            val screenMetric = getScreenMetric(context, false)
            val realScreenMetric = getScreenMetric(context, true)

            info.widthPixels = screenMetric.widthPixels
            info.heightPixels = screenMetric.heightPixels

            info.real_widthPixels = realScreenMetric.widthPixels
            info.real_heightPixels = realScreenMetric.heightPixels

            info.density = screenMetric.density
            info.densityDpi = screenMetric.densityDpi
            info.real_density = realScreenMetric.density
            info.real_densityDpi = realScreenMetric.densityDpi

            info.xdpi = screenMetric.xdpi
            info.yDpi = screenMetric.ydpi
            info.real_xDpi = realScreenMetric.xdpi
            info.real_yDpi = realScreenMetric.ydpi

            // The fix needs currentWindowMetrics, which is why it is limited to API 30 (R) and
            // later. It applies only to manufacturers whose name contains "samsung".
            if (canFix && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Build.MANUFACTURER.lowercase().contains("samsung")) {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // 获取窗口的Bounds
                val bounds = windowManager.currentWindowMetrics.bounds
                val screenWidth = bounds.width()
                val screenHeight = bounds.height()
                // Corrects only when the window bounds differ from the real size. The window
                // bounds then replace both the legacy sizes and the real sizes.
                if (screenWidth != info.real_widthPixels || screenHeight != info.real_heightPixels) {
                    info.widthPixels = bounds.width()
                    info.heightPixels = bounds.height()
                    info.real_widthPixels = info.widthPixels
                    info.real_heightPixels = info.heightPixels

                    // If this property is missing or empty, only the sizes are corrected. The
                    // density stays as it was, yet byFixed is still set.
                    val lcdDensity = SystemProperties["ro.sf.lcd_density"]

                    if (!lcdDensity.isNullOrEmpty()) {
                        val densityDpi = lcdDensity.toInt()
                        // Worked example: with a property value of 480 and a reported densityDpi
                        // of 420, the factor is about 1.143. A density of 2.625 (420/160) then
                        // becomes 3.0, which equals 480/160.
                        adjustFactor = densityDpi / info.real_densityDpi.toFloat()
                        info.densityDpi = densityDpi
                        info.density *= adjustFactor

                        info.real_densityDpi = info.densityDpi
                        info.real_density = info.density

                        info.xdpi *= adjustFactor
                        // screenMetric.ydpi equals the value copied into info.yDpi earlier, so
                        // this scales the same number as the xdpi line above.
                        info.yDpi = screenMetric.ydpi * adjustFactor

                        info.real_xDpi = realScreenMetric.xdpi * adjustFactor
                        info.real_yDpi = realScreenMetric.ydpi * adjustFactor
                    }

                    info.byFixed = true
                }
            }


            // Worked example: 1080 px at 400 xdpi is 2.7 in, and 2340 px at 400 ydpi is 5.85 in.
            // The diagonal is sqrt(7.29 + 34.22), about 6.44 in.
            val xInches: Float =
                info.real_widthPixels / info.real_xDpi // x 轴英寸
            val yInches: Float =
                info.real_heightPixels / info.real_yDpi // y 轴英寸

            info.screenInchSize =
                sqrt(((xInches * xInches + yInches * yInches).toDouble()))

            info
        }

        @Deprecated("use getScreenRealHeight instead")
        fun getScreenHeight(context: Context): Int {
            // Returns the non-real height, which can leave out decoration. The context argument is
            // not used.
            return screenInfo.heightPixels
        }

        /**
         * 获取屏幕宽度 并且已矫正
         */
        fun getScreenWidth(): Int {
            // This is the corrected width only when the Samsung fix has run; otherwise it is the
            // raw real width.
            return screenInfo.real_widthPixels
        }

        /**
         * 获取屏幕高度 并且已矫正
         */
        fun getScreenRealHeight(): Int {
            return screenInfo.real_heightPixels
        }

        /**
         * 获取屏幕显示参数
         * @param   isReal 是否获取真实数值
         */
        fun getScreenMetric(context: Context, isReal: Boolean): DisplayMetrics {
            // If defaultDisplay is null, the new DisplayMetrics is returned without being filled
            // in.
            return DisplayMetrics().apply {
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .defaultDisplay?.let {
                        if (isReal) {
                            it.getRealMetrics(this)
                        } else {
                            it.getMetrics(this)
                        }
                    }
            }
        }

        /**
         * 屏幕尺寸
         */
        fun getScreenSize(context: Context): Double {
            // Both this getter and getDensity ignore their context and read the cached screenInfo.
            return screenInfo.screenInchSize
        }

        /**
         * 获取屏幕密度
         */
        fun getDensity(context: Context): Float {
            return screenInfo.real_density
        }

        /**
         * 判断是否有虚拟键盘
         */
        fun checkDeviceHasNavigationBar(context: Context): Boolean {
            val resources = context.resources
            val id =
                resources.getIdentifier("config_showNavigationBar", "bool", "android")
            var hasNavigationBar = false
            // getIdentifier returns 0 when the resource does not exist, so the default stays
            // false.
            if (id > 0) {
                hasNavigationBar = resources.getBoolean(id)
            }
            val navBarOverride = SystemProperties["qemu.hw.mainkeys"]
            // A value of "1" means hardware keys, so there is no bar. A value of "0" forces a bar.
            // Any other value, or null, keeps the resource result.
            if ("1" == navBarOverride) {
                hasNavigationBar = false
            } else if ("0" == navBarOverride) {
                hasNavigationBar = true
            }
            return hasNavigationBar
        }

        /**
         * 获取虚拟键盘高度
         */
        fun getNavigationBarHeight(context: Context): Int {
            val resources = context.resources
            // If navigation_bar_height is not found, the identifier is 0, and
            // getDimensionPixelSize throws Resources.NotFoundException.
            return resources.getDimensionPixelSize(
                resources.getIdentifier(
                    "navigation_bar_height",
                    "dimen",
                    "android"
                )
            )
        }

        /**
         * 将矫正后的屏幕信息写入 displayMetrics，并替换 Activity 的 Resources
         */
        @SuppressLint("DiscouragedPrivateApi", "PrivateApi")
        fun fixDisplayMetrics(
            activity: Activity?,
            resources: Resources,
            displayMetrics: DisplayMetrics
        ) {
            // Overwrites the caller's object in place with the real values. scaledDensity is set
            // equal to density, so the user's font scale is not applied.
            displayMetrics.apply {
                density = screenInfo.real_density
                densityDpi = screenInfo.real_densityDpi
                scaledDensity = screenInfo.real_density
                widthPixels = screenInfo.real_widthPixels
                heightPixels = screenInfo.real_heightPixels
                xdpi = screenInfo.real_xDpi
                ydpi = screenInfo.real_yDpi
            }

            if (activity != null) {
                try {
                    // Reflection swaps the mResources field that ContextThemeWrapper declares for
                    // a new Resources built from the same assets and configuration. Any exception
                    // is swallowed, and the activity keeps its original Resources.
                    val mResourcesField = Class.forName("android.view.ContextThemeWrapper")
                        .getDeclaredField("mResources")
                    mResourcesField.isAccessible = true
                    val assets = resources.assets
                    // This mutates the object returned by resources.displayMetrics and then passes
                    // it to the wrapper.
                    val dm = resources.displayMetrics.apply {
                        density = screenInfo.real_density
                        densityDpi = screenInfo.real_densityDpi
                        scaledDensity = screenInfo.real_density
                    }
                    val config = resources.configuration
                    val resourcesWrapper =
                        ScreenAdaptationResourcesImpl(assets, dm, config)
                    val mResourcesImplField = Class.forName("android.content.res.Resources")
                        .getDeclaredField("mResourcesImpl")
                    mResourcesImplField.isAccessible = true
                    mResourcesImplField.get(resources)
                    mResourcesField[activity as ContextThemeWrapper] = resourcesWrapper
                } catch (ignore: Exception) {
                }
            }
        }

        fun isHuawei(): Boolean {
            // An exact, case-insensitive match on the manufacturer name, so variants with extra
            // words do not match.
            return Build.MANUFACTURER.equals("Huawei", ignoreCase = true)
        }

        /**
         * The SIM's country, else the network's, else the system locale's, upper-cased.
         */
        fun getDeviceCountryCode(context: Context): String {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            // Blank values fall through from the SIM to the network and then to the locale. The
            // locale country can itself be empty, and the result is then an empty string. Example:
            // "us" becomes "US".
            val code = tm?.simCountryIso?.takeIf { it.isNotBlank() }
                ?: tm?.networkCountryIso?.takeIf { it.isNotBlank() }
                ?: Locale.getDefault().country
            return code.uppercase()
        }

        fun getLanguageSystem(): String {
            // Returns the default locale's language code, such as "en", as is.
            return Locale.getDefault().language
        }
    }

    /**
     * The real_ fields come from getRealMetrics and the others from getMetrics. After a correction
     * the sizes and densities of both sets match.
     */
    class ScreenInfo {
        var real_widthPixels = 0

        @Deprecated("use real_widthPixels instead")
        var widthPixels = 0

        var real_heightPixels = 0

        @Deprecated("use real_heightPixels instead")
        var heightPixels = 0

        var real_density = 0F

        @Deprecated("use real_density instead")
        var density = 0F

        var real_densityDpi = 0

        @Deprecated("use real_densityDpi instead")
        var densityDpi = 0

        var real_xDpi = 0F

        var xdpi = 0F

        var real_yDpi = 0F

        var yDpi = 0F
        var screenInchSize = 0.0

        var byFixed = false
    }

    /**
     * A Resources subclass installed by fixDisplayMetrics. Its metrics are forced back to the
     * screenInfo values on every getDisplayMetrics and getDimensionPixelSize call, which
     * overwrites any change the framework makes.
     */
    class ScreenAdaptationResourcesImpl(
        assets: AssetManager,
        private val metrics: DisplayMetrics,
        config: Configuration
    ) :
        Resources(assets, metrics, config) {

        override fun getDisplayMetrics(): DisplayMetrics {
            // 修改显示相关配置
            return metrics.apply {
                density = screenInfo.real_density
                densityDpi = screenInfo.real_densityDpi
                scaledDensity = screenInfo.real_density
                // Width and height use the non-real fields. After a correction these equal the
                // real ones; without one they can be smaller.
                widthPixels = screenInfo.widthPixels
                heightPixels = screenInfo.heightPixels
                xdpi = screenInfo.real_xDpi
                ydpi = screenInfo.real_yDpi
            }
        }

        override fun getValueForDensity(
            id: Int,
            density: Int,
            outValue: TypedValue?,
            resolveRefs: Boolean
        ) {
            // This and the next two overrides only delegate to super, so their results are the
            // same as the base class.
            super.getValueForDensity(id, density, outValue, resolveRefs)
        }

        override fun getDimension(id: Int): Float {
            return super.getDimension(id)
        }

        override fun getDimensionPixelOffset(id: Int): Int {
            return super.getDimensionPixelOffset(id)
        }

        override fun getDimensionPixelSize(id: Int): Int {
            // Resets the metrics first, so dp values are converted with the corrected density. For
            // example, 48dp at a density of 3.0 gives 144 px.
            resetDisplayMetric()
            return super.getDimensionPixelSize(id)
        }

        private fun resetDisplayMetric() {
            // 修改显示相关配置
            super.getDisplayMetrics().apply {
                density = screenInfo.real_density
                densityDpi = screenInfo.real_densityDpi
                scaledDensity = screenInfo.real_density
                widthPixels = screenInfo.widthPixels
                heightPixels = screenInfo.heightPixels
                xdpi = screenInfo.real_xDpi
                ydpi = screenInfo.real_yDpi
            }
        }

        /**
         * The empty body drops every configuration and metrics update passed here. Rotation or
         * locale changes delivered through this call therefore do not reach this Resources.
         */
        override fun updateConfiguration(config: Configuration?, metrics: DisplayMetrics?) {
            // 忽略系统的配置更新，保留矫正后的显示参数
        }
    }

    object SystemProperties {

        /**
         * The class is looked up once, when the object is initialised, and is null if it cannot be
         * found.
         */
        private val SP = getSystemPropertiesClass()

        /**
         * 通过反射读取系统属性
         */
        operator fun get(key: String): String? {
            return try {
                // The static get(String) is invoked with a null receiver. A null class or method
                // makes the String cast fail, and the catch turns every failure into null.
                SP?.getMethod("get", String::class.java)?.invoke(null, key) as String
            } catch (e: java.lang.Exception) {
                null
            }
        }

        private fun getSystemPropertiesClass(): Class<*>? {
            return try {
                Class.forName("android.os.SystemProperties")
            } catch (e: ClassNotFoundException) {
                null
            }
        }
    }
}
