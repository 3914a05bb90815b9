/*
 * Immutable pair of untyped objects; callers cast them back, e.g. a connection holder and a
 * ComponentName.
 */
package tasks;

/**
 * A pair of objects handed to one job: the object the job works on and a value for it.
 */
public final class TaskHolder {
    public final Object holder;
    public final Object value;

    public TaskHolder(Object holder, Object value) {
        this.holder = holder;
        this.value = value;
    }
}
