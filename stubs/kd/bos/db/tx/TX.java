package kd.bos.db.tx;

import kd.bos.dataentity.entity.MemoryStore;

/**
 * Stand-in for the platform's transactions over the in-memory store.
 */
public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle(MemoryStore.snapshot());
    }
}
