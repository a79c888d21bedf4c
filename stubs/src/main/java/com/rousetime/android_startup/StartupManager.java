// Stand-in for android-startup's StartupManager (the library is not served here): runs the startups
// added to it, each after the ones it depends on (in the order added otherwise). A startup whose
// callCreateOnMainThread() is true is created on the thread calling start(); the others on
// background threads. start() returns once the calling-thread startups, and the background ones
// with waitOnMainThread(), are done; await() blocks until all are done and rethrows the first
// failure of a background startup.
package com.rousetime.android_startup;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public final class StartupManager {
    private static final String TAG = "StartupManager";

    private final Context context;
    private final List<Startup<?>> startups;
    private final Map<Startup<?>, CountDownLatch> done = new IdentityHashMap<>();
    private final CountDownLatch allDone;
    private final AtomicReference<Throwable> failure = new AtomicReference<>();

    private StartupManager(Context context, List<Startup<?>> startups) {
        this.context = context;
        this.startups = startups;
        for (Startup<?> startup : startups) {
            done.put(startup, new CountDownLatch(1));
        }
        this.allDone = new CountDownLatch(done.size());
    }

    public StartupManager start() {
        List<Startup<?>> ordered = sortByDependencies();
        ExecutorService background = Executors.newCachedThreadPool();
        try {
            for (Startup<?> startup : ordered) {
                if (startup.callCreateOnMainThread()) {
                    awaitDependencies(startup);
                    runStartup(startup);
                } else {
                    background.execute(() -> {
                        try {
                            awaitDependencies(startup);
                            runStartup(startup);
                        } catch (Throwable t) {
                            failure.compareAndSet(null, t);
                            Log.e(TAG, "startup failed: " + startup.getClass().getName(), t);
                        } finally {
                            finish(startup);
                        }
                    });
                }
            }
        } finally {
            background.shutdown();
        }
        // Unlike android-startup, whose start() returns without blocking and leaves waiting for
        // waitOnMainThread startups to await(), this stub blocks here until those have finished.
        for (Startup<?> startup : ordered) {
            if (!startup.callCreateOnMainThread() && startup.waitOnMainThread()) {
                awaitQuietly(done.get(startup));
            }
        }
        return this;
    }

    /**
     * Unlike android-startup, whose await() waits only for the background startups with
     * waitOnMainThread, this stub waits for every startup and then rethrows the first background
     * failure.
     */
    public void await() {
        awaitQuietly(allDone);
        Throwable t = failure.get();
        if (t != null) {
            throw new RuntimeException("A startup failed", t);
        }
    }

    private void runStartup(Startup<?> startup) {
        String name = startup.getClass().getName();
        Log.i(TAG, "create " + name + " on " + Thread.currentThread().getName());
        Object result;
        if (startup.callCreateOnMainThread()) {
            try {
                result = startup.create(context);
            } finally {
                finish(startup);
            }
        } else {
            result = startup.create(context);
        }
        // Unlike android-startup, which caches each result for later lookup, this stub only logs
        // it.
        Log.i(TAG, "created " + name + " -> " + result);
    }

    private void finish(Startup<?> startup) {
        CountDownLatch latch = done.get(startup);
        if (latch.getCount() > 0) {
            latch.countDown();
            allDone.countDown();
        }
    }

    private void awaitDependencies(Startup<?> startup) {
        for (Startup<?> dependency : dependenciesOf(startup)) {
            awaitQuietly(done.get(dependency));
        }
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for startups", e);
        }
    }

    private List<Startup<?>> dependenciesOf(Startup<?> startup) {
        Set<String> names = new HashSet<>();
        List<Class<? extends Startup<?>>> classes = startup.dependencies();
        if (classes != null) {
            for (Class<? extends Startup<?>> c : classes) {
                names.add(c.getName());
            }
        }
        List<String> byName = startup.dependenciesByName();
        if (byName != null) {
            names.addAll(byName);
        }
        List<Startup<?>> result = new ArrayList<>();
        for (String name : names) {
            Startup<?> found = null;
            for (Startup<?> candidate : startups) {
                if (candidate.getClass().getName().equals(name)) {
                    found = candidate;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException(startup.getClass().getName() + " depends on " + name
                        + ", which was not added to the StartupManager");
            }
            result.add(found);
        }
        return result;
    }

    /** The startups in the order added, each moved after the startups it depends on. */
    private List<Startup<?>> sortByDependencies() {
        Map<Startup<?>, Integer> state = new IdentityHashMap<>(); // 1 = visiting, 2 = placed
        List<Startup<?>> ordered = new ArrayList<>();
        for (Startup<?> startup : startups) {
            place(startup, state, ordered);
        }
        return ordered;
    }

    private void place(Startup<?> startup, Map<Startup<?>, Integer> state, List<Startup<?>> ordered) {
        Integer s = state.get(startup);
        if (s != null) {
            if (s == 1) {
                throw new IllegalStateException("Startup dependency cycle at " + startup.getClass().getName());
            }
            return;
        }
        state.put(startup, 1);
        for (Startup<?> dependency : dependenciesOf(startup)) {
            place(dependency, state, ordered);
        }
        state.put(startup, 2);
        ordered.add(startup);
    }

    public static final class Builder {
        private final List<Startup<?>> startups = new ArrayList<>();

        public Builder addStartup(Startup<?> startup) {
            startups.add(startup);
            return this;
        }

        public StartupManager build(Context context) {
            return new StartupManager(context, Collections.unmodifiableList(new ArrayList<>(startups)));
        }
    }
}
