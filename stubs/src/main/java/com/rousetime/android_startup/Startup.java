// Stand-in for android-startup's Startup interface (the library is not served here): one piece of
// app initialisation that StartupManager runs, with the threading it wants and the startups it
// depends on.
package com.rousetime.android_startup;

import android.content.Context;

import java.util.List;

public interface Startup<T> {
    /** Does the initialisation and returns its result. */
    T create(Context context);

    /** True: create runs on the thread that calls StartupManager.start(); false: on a background thread. */
    boolean callCreateOnMainThread();

    /** For a background startup: true makes StartupManager.start() wait until it has finished. */
    boolean waitOnMainThread();

    /** Startups (by class) that must finish before this one is created; null or empty for none. */
    List<Class<? extends Startup<?>>> dependencies();

    /** Startups (by class name) that must finish before this one is created; null or empty for none. */
    List<String> dependenciesByName();
}
