/*
 * Wraps a PowerManager partial wake lock with its own hold count under one monitor; acquire and
 * release change both together, and reacquire rebuilds the system lock's count from the wrapper's.
 */
package wakelock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import app.dispatch.DispatchRunnable;

/**
 * Wraps a reference-counted partial wake lock. state counts the holds taken through this wrapper;
 * a hold taken with a timeout is force-released by kind 11 when the timeout passes.
 */
public final class WakeLockWrapper {
    public final Object lock = new Object();
    public final String tag;
    public int state;
    private final PowerManager.WakeLock wakeLock;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WakeLockWrapper(Context context, String tag) {
        this.tag = tag;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        // With reference counting, every acquire needs its own release before the device may
        // sleep.
        this.wakeLock.setReferenceCounted(true);
    }

    /**
     * Takes one hold and posts kind 11 on the main Looper to release it after the timeout.
     */
    public void acquire(long timeoutMillis) {
        synchronized (lock) {
            // No system timeout; the posted DispatchRunnable acts after timeoutMillis.
            wakeLock.acquire();
            state++;
            handler.postDelayed(new DispatchRunnable(this, 11), timeoutMillis);
        }
    }

    public boolean isHeld() {
        synchronized (lock) {
            return wakeLock.isHeld();
        }
    }

    /**
     * Drops one hold.
     */
    public void release() {
        synchronized (lock) {
            // Releasing a reference-counted lock that has no holds throws, and state is then left
            // unchanged because the throw comes first.
            wakeLock.release();
            state--;
        }
    }

    /**
     * Brings the system lock back to state holds: releases it fully, then acquires it state times.
     */
    public void reacquire() {
        synchronized (lock) {
            while (wakeLock.isHeld()) {
                wakeLock.release();
            }
            // E.g. state 2 leaves exactly two holds; state 0 or less leaves the lock unheld.
            for (int i = 0; i < state; i++) {
                wakeLock.acquire();
            }
        }
    }
}
