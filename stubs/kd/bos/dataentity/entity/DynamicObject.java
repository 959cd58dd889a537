package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.BasedataEntityType;

/**
 * Stand-in for the platform's data row: an entity name and its values by field name.
 */
public class DynamicObject {

    final String entityName;
    final Map<String, Object> values;

    DynamicObject(String entityName, Map<String, Object> values) {
        this.entityName = entityName;
        this.values = values;
    }

    public DynamicObject(String entityName) {
        this(entityName, new LinkedHashMap<>());
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : String.valueOf(value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public BasedataEntityType getDataEntityType() {
        return new BasedataEntityType(entityName);
    }

    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(values);
    }
}
