package kd.bos.db.tx;

/**
 * Stand-in for the platform's transaction handle: closed after markRollback, it puts the store
 * back as it was when the handle opened; closed without it, the work stays.
 */
public class TXHandle implements AutoCloseable {

    private final Runnable restore;
    private boolean rollback;

    TXHandle(Runnable restore) {
        this.restore = restore;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            restore.run();
        }
    }
}
