/*
 * Records monotonic timestamps for app startup phases and home-page data loading in shared, lazily
 * created TimeStatistics holders, then turns their differences into Bundles of durations. Callers
 * mark each phase with beginTime and endTime from the matching lifecycle or loading step.
 * Afterwards appLaunchTimeData or appHomeDataShow reads the stored pairs, validates them and
 * clears its own group, so the next measurement starts fresh. printTime only logs launch durations
 * and clears nothing. All holders live in the companion object, so every caller shares them, and a
 * report makes sense only once all of its phases have been marked.
 */
package com.fenlazo.util

import android.os.Bundle
import android.os.SystemClock
import com.fenlazo.util.bean.TimeStatistics
import com.fenlazo.util.log.LogUtil

class AppLauncherStatisticsUtils {
    companion object {
        // 创建但是不立即初始化
        val  appAttachBaseContext : TimeStatistics by lazy { TimeStatistics() }
        val  appOnContext : TimeStatistics by lazy { TimeStatistics() }
        val  splashAttachBaseContext : TimeStatistics by lazy { TimeStatistics() }
        val  splashOnContext : TimeStatistics by lazy { TimeStatistics() }
        val  mainAttachBaseContext : TimeStatistics by lazy { TimeStatistics() }
        val  mainOnContext : TimeStatistics by lazy { TimeStatistics() }
        val  mainOnWindowFocusChanged : TimeStatistics by lazy { TimeStatistics() }
        // 首页数据显示的时候 统计用的数据
        val  mainImgCategoryLoad : TimeStatistics by lazy { TimeStatistics() }
        val  mainImgCategoryRender : TimeStatistics by lazy { TimeStatistics() }
        val  mainImgListLoad : TimeStatistics by lazy { TimeStatistics() }
        val  mainImgListRender : TimeStatistics by lazy { TimeStatistics() }

        // 记录开始时间
        @JvmStatic
        fun beginTime(timeStatistics: TimeStatistics){
            // SystemClock.elapsedRealtime counts from boot, including deep sleep, so differences
            // are unaffected by wall-clock changes. Calling this twice for the same holder
            // overwrites the earlier stamp.
            timeStatistics.beginTime = SystemClock.elapsedRealtime()
        }

        // 记录结束时间
        @JvmStatic
        fun endTime(timeStatistics: TimeStatistics){
            // The end stamp is taken on the same clock as beginTime, so endTime minus beginTime is
            // a duration in milliseconds.
            timeStatistics.endTime = SystemClock.elapsedRealtime()
        }


        /**
         * 各种间隔时间的记录数据
         * K      V
         * coldLauncher-启动类型
         * providerCost-ContentProvider 时间
         * appAttachBaseContext-Application的attachBaseContext方法的时间
         * appOnContextCost-自定义Application的onCreate时间
         * splashOnContextCost-splash的onCreate方法的时间
         * mainOnContextCost-mainActivity的oncreate方法的时间
         * main2windowFocusCost-mainactivity oncreate方法到windowFocus方法的时间
         * app2SplashOnContext-Application的attachBaseContext开始到 splash的onCreate开始的时间
         * cost-正真的总的启动的时间
         */
        @JvmStatic
        fun appLaunchTimeData(coldLauncher: Boolean = false): Bundle?{
            // The start point of cost depends on the launch type. With Application attach begin at
            // 1000, splash attach begin at 1400 and window focus end at 2600, a cold launch yields
            // 1600 and a warm launch yields 1200.
            val bundle = Bundle()
            // provider方法耗时 = 执行这个方法之前 - 初始化之前的时间
            val providerCost = appOnContext.beginTime - appAttachBaseContext.endTime
            // 管理员attachBaseContext方法结束的时间-管理员Application进入attachBaseContext方法的时间
            val appAttachBaseContextTime = appAttachBaseContext.endTime - appAttachBaseContext.beginTime
            // 管理员onCreate{结束时间-开始时间}
            val appOnContextCost = appOnContext.endTime - appOnContext.beginTime
            // splash onCreate{结束时间-开始时间}
            val splashOnContextCost = splashOnContext.endTime - splashOnContext.beginTime
            // main onCreate{结束时间-开始时间}
            val mainOnContextCost = mainOnContext.endTime - mainOnContext.beginTime
            // main onCreate开始到windowFocus结束
            val main2windowFocusCost = mainOnWindowFocusChanged.endTime - mainOnContext.beginTime
            // 管理员attachBaseContext方法进入到splashOnCreate开始执行的间隔时间
            val app2SplashOnContext = splashOnContext.beginTime - appAttachBaseContext.beginTime
            // 总耗时-总的结束时间 - 开始时间
            val cost = if (coldLauncher)mainOnWindowFocusChanged.endTime - appAttachBaseContext.beginTime else mainOnWindowFocusChanged.endTime - splashAttachBaseContext.beginTime
            // Only cost and app2SplashOnContext are validated; the other durations can still be
            // negative. For example, a cost of 35000 is rejected, and so is a splash onCreate
            // begin of 1200 against an Application attach begin of 1500, which gives -300.
            if (cost > 30000 || cost <=0 || app2SplashOnContext <=0 ){
                //  数据不合法 -- 直接返回null
                clearAppLaunchTime()
                // The launch stamps are cleared before returning, so a rejected run cannot feed
                // into the next report. The home-page stamps are left untouched.
                return null
            }

            bundle.putBoolean("coldLauncher",coldLauncher)
            bundle.putLong("providerCost",providerCost)
            // The key "appAttachBaseContext" holds the duration of attachBaseContext itself, while
            // "providerCost" is the gap between the end of attachBaseContext and the start of
            // Application onCreate.
            bundle.putLong("appAttachBaseContext",appAttachBaseContextTime)
            bundle.putLong("appOnContextCost",appOnContextCost)
            bundle.putLong("splashOnContextCost",splashOnContextCost)
            bundle.putLong("mainOnContextCost",mainOnContextCost)
            bundle.putLong("main2windowFocusCost",main2windowFocusCost)
            bundle.putLong("app2SplashOnContext",app2SplashOnContext)
            bundle.putLong("cost",cost)

            // Clearing happens only after every value has been copied into the bundle, so the
            // returned data stays intact.
            clearAppLaunchTime()

            return bundle
        }


        @JvmStatic
        fun appHomeDataShow(coldLauncher: Boolean = false): Bundle {
            // Each phase is measured as end minus begin of its own holder.
            val mainImgListRenderTime = gapTime(mainImgListRender.beginTime,mainImgListRender.endTime)
            val mainImgCategoryLoadTime = gapTime(mainImgCategoryLoad.beginTime,mainImgCategoryLoad.endTime)
            val mainImgCategoryRenderTime = gapTime(mainImgCategoryRender.beginTime,mainImgCategoryRender.endTime)
            val mainImgListLoadTime = gapTime(mainImgListLoad.beginTime,mainImgListLoad.endTime)
            // This total spans from the start of the category load to the end of the list render.
            // It therefore includes any idle gap between phases, and the check below does not
            // validate it.
            val cost = gapTime(mainImgCategoryLoad.beginTime, mainImgListRender.endTime)
            LogUtil.d("--------","mainImgListRenderTime = ${mainImgListRenderTime}" )
            LogUtil.d("--------","mainImgCategoryLoadTime = ${mainImgCategoryLoadTime}" )
            LogUtil.d("--------","mainImgCategoryRenderTime = ${mainImgCategoryRenderTime}" )
            LogUtil.d("--------","mainImgListLoadTime = ${mainImgListLoadTime}" )
            val bundle = Bundle()
            // On invalid data this method returns an empty Bundle, not null as appLaunchTimeData
            // does, so callers must check for missing keys instead.
            if (
                mainImgListRenderTime < 0 || mainImgCategoryLoadTime < 0 || mainImgCategoryRenderTime < 0
                || mainImgListLoadTime < 0
            ) {
                //  数据不合法 -- 直接返回空的bundle
                clearHomeDataShowTime()
                LogUtil.d("--------","返回null" )
                return bundle
            }
            bundle.putBoolean("coldLauncher",coldLauncher)
            bundle.putLong("mainCategoryLoadCost",mainImgCategoryLoadTime)
            bundle.putLong("mainCategoryRenderCost",mainImgCategoryRenderTime)
            bundle.putLong("mainImgListLoadCost",mainImgListLoadTime)
            bundle.putLong("mainImgListRenderCost",mainImgListRenderTime)
            bundle.putLong("cost",cost)
            // Only the home-page group is cleared, so launch stamps stay available for
            // appLaunchTimeData.
            clearHomeDataShowTime()
            return bundle
        }

        // 清除应用启动阶段的相关时间
        @JvmStatic
        fun clearAppLaunchTime(){
            // Only the seven launch-phase holders are reset here; the four home-page holders are
            // handled by clearHomeDataShowTime.
            appAttachBaseContext.clearTime()
            appOnContext.clearTime()
            splashAttachBaseContext.clearTime()
            splashOnContext.clearTime()
            mainAttachBaseContext.clearTime()
            mainOnContext.clearTime()
            mainOnWindowFocusChanged.clearTime()
        }

        @JvmStatic
        fun clearAllTime(){
            // Resets both groups, for example before starting a completely new measurement.
            clearAppLaunchTime()
            clearHomeDataShowTime()
        }

        // 清除首页数据启动阶段的信息
        @JvmStatic
        fun clearHomeDataShowTime(){
            mainImgListLoad.clearTime()
            mainImgListRender.clearTime()
            mainImgCategoryLoad.clearTime()
            mainImgCategoryRender.clearTime()
        }

        // 打印 耗时的时间
        @JvmStatic
        fun printTime() {
            // panda 启动耗时   cost
            val launcherTime = mainOnWindowFocusChanged.endTime - appAttachBaseContext.beginTime
            // provider方法耗时 = 执行这个方法之前 - 初始化之前的时间
            val providerTime = appOnContext.beginTime - appAttachBaseContext.endTime
            // 管理员attachBaseContext方法结束的时间-管理员Application进入attachBaseContext方法的时间
            val appAttachBaseContextTime =
                appAttachBaseContext.endTime - appAttachBaseContext.beginTime
            // 管理员onCreate{结束时间-开始时间}
            val appOnContextTime = appOnContext.endTime - appOnContext.beginTime
            // splash onCreate{结束时间-开始时间}
            val splashOnContextTime = splashOnContext.endTime - splashOnContext.beginTime
            // main attachBaseContext{结束时间-开始时间}
            val mainAttachBaseContextTime =
                mainAttachBaseContext.endTime - mainAttachBaseContext.beginTime
            // main onCreate{结束时间-开始时间}
            val mainOnContextTime = mainOnContext.endTime - mainOnContext.beginTime
            // main onCreate开始到windowFocus结束
            val mainOnCreate2OnWindowFocusChangedTime = mainOnWindowFocusChanged.endTime -
                mainOnContext.beginTime


            // Unlike appLaunchTimeData, launcherTime is always measured from Application attach,
            // and mainAttachBaseContextTime is logged even though no bundle carries it.
            LogUtil.d("appLauncherTime", "appAttachBaseContextTime = $appAttachBaseContextTime")
            LogUtil.d("appLauncherTime", "providerTime = $providerTime")
            LogUtil.d("appLauncherTime", "appOnContextTime = $appOnContextTime")
            LogUtil.d("appLauncherTime", "splashOnContextTime = $splashOnContextTime")
            LogUtil.d("appLauncherTime", "mainAttachBaseContextTime = $mainAttachBaseContextTime")
            LogUtil.d("appLauncherTime", "mainOnContextTime = $mainOnContextTime")
            LogUtil.d(
                "appLauncherTime",
                "mainOnCreate2OnWindowFocusChangedTime = $mainOnCreate2OnWindowFocusChangedTime"
            )
            LogUtil.d("appLauncherTime", "launcherTime = $launcherTime")
        }

        // 两个时间点之间的间隔
        @JvmStatic
        fun gapTime(beginTime:Long,endTime:Long):Long{
            // No validation is done here, so an end stamp before its begin yields a negative
            // value: begin 500 and end 300 give -200, which appHomeDataShow then rejects.
            return endTime - beginTime
        }
    }
}
