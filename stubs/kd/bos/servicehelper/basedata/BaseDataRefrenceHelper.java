package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.entity.BasedataEntityType;

/**
 * Stand-in for the platform's reference check over the in-memory store.
 */
public class BaseDataRefrenceHelper {

    public static boolean isRefrenced(BasedataEntityType entityType, Object pk) {
        return MemoryStore.isReferenced(entityType.getName(), pk);
    }
}
