/*
 * Stand-in for WorkManager's Worker, which is not on Maven Central. a() is the work; the field a
 * is the future that takes its result (j) or its failure (k), once.
 */
package androidx.work;

import java.util.concurrent.CompletableFuture;

public abstract class Worker {
    public final SettableFuture a = new SettableFuture();

    /** The work; its result goes to the future a. */
    public abstract Object a();

    /** Completes once, with a result or a failure; get() reads it. */
    public static final class SettableFuture extends CompletableFuture<Object> {
        public boolean j(Object result) {
            return complete(result);
        }

        public boolean k(Throwable failure) {
            return completeExceptionally(failure);
        }
    }
}
