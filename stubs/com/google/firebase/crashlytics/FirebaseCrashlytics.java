// Stand-in for Firebase Crashlytics: keeps and logs the exceptions it is given, sends nothing.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public final List<Throwable> exceptions = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        synchronized (exceptions) {
            exceptions.add(throwable);
        }
        Log.e("FirebaseCrashlytics", "Recorded exception", throwable);
    }
}
