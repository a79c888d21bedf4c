// Stand-in for android-startup's AndroidStartup base class (the library is not served here): what a
// project startup extends. By default it is created on the calling thread, start() does not wait for
// it beyond that, and it has no dependencies.
package com.rousetime.android_startup;

import java.util.List;

public abstract class AndroidStartup<T> implements Startup<T> {
    @Override
    public boolean callCreateOnMainThread() {
        return true;
    }

    @Override
    public boolean waitOnMainThread() {
        return false;
    }

    @Override
    public List<Class<? extends Startup<?>>> dependencies() {
        return null;
    }

    @Override
    public List<String> dependenciesByName() {
        return null;
    }
}
