package kd.bos.entity;

/**
 * Stand-in for the platform's metadata cache.
 */
public class EntityMetadataCache {

    public static BasedataEntityType getDataEntityType(String entityName) {
        return new BasedataEntityType(entityName);
    }
}
