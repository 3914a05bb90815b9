/*
 * One shared atomic flag, false until set.
 */
package widget;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A flag that marks work as pending; kind 28 clears it.
 */
public final class PendingFlag {
    public final AtomicBoolean flag = new AtomicBoolean();
}
