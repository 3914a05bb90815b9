/*
 * Stand-in for WorkManager's Worker, which is not on Maven Central. doWork() is the work; mFuture
 * is the future that takes its result (set) or its failure (setException), once.
 */
package androidx.work;

import java.util.concurrent.CompletableFuture;

/**
 * WorkManager's Worker can only be built with a Context and WorkerParameters; this stub needs
 * neither.
 */
public abstract class Worker {
    public final SettableFuture mFuture = new SettableFuture();

    /** The work; its result goes to mFuture. */
    public abstract Object doWork();

    /** Completes once, with a result or a failure; get() reads it. */
    public static final class SettableFuture extends CompletableFuture<Object> {
        public boolean set(Object result) {
            return complete(result);
        }

        public boolean setException(Throwable failure) {
            return completeExceptionally(failure);
        }
    }
}
