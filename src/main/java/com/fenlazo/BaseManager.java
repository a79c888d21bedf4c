/*
 * Keeps one process-wide Application, set once by init, for library code with no Context of its
 * own. Both getters return that same instance and throw RuntimeException until init has run.
 */
package com.fenlazo;

import android.app.Application;
import android.content.Context;

public class BaseManager {
    private static Application sContext;

    /**
     * A null argument is rejected here, so the getters can only fail if init was never called.
     */
    public static void init(Application context) {
        if (context == null) {
            throw new RuntimeException("base library not init exception");
        }
        sContext = context;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new RuntimeException("base library not init exception");
        }
        return sContext;
    }

    public static Application getApplication() {
        if (sContext == null) {
            throw new RuntimeException("base library not init exception");
        }
        return sContext;
    }
}
