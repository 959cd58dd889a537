package kd.bos.dataentity.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.id.ID;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's database: rows kept in memory by entity and id. The reference
 * fields come from entity-refs.properties, the preset rows from preset-data.json. Values compare
 * as text; rows are handed out as copies, so a change counts once saved.
 */
public final class MemoryStore {

    private static final Map<String, String> REFS = new HashMap<>();
    private static Map<String, Map<String, Map<String, Object>>> tables = new HashMap<>();

    static {
        ClassLoader loader = MemoryStore.class.getClassLoader();
        try (InputStream refs = loader.getResourceAsStream("entity-refs.properties");
             InputStream preset = loader.getResourceAsStream("preset-data.json")) {
            Properties properties = new Properties();
            properties.load(refs);
            properties.forEach((field, entity) -> REFS.put((String) field, (String) entity));
            Map<String, List<Map<String, Object>>> data = new ObjectMapper().readValue(preset, new TypeReference<>() {});
            data.forEach((entity, rows) -> rows.forEach(row -> save(new DynamicObject[] {new DynamicObject(entity, row)})));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static Map<String, Map<String, Object>> table(String entity) {
        return tables.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    /** A field's value, or a path's through the reference fields ("service.group.number"). */
    private static Object resolve(String entity, Map<String, Object> row, String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return row.get(path);
        }
        String target = REFS.get(entity + "." + path.substring(0, dot));
        Map<String, Object> referenced = target == null ? null : table(target).get(text(row.get(path.substring(0, dot))));
        return referenced == null ? null : resolve(target, referenced, path.substring(dot + 1));
    }

    private static boolean matches(String entity, Map<String, Object> row, QFilter[] filters) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (!QCP.equals.equals(filter.getCP())) {
                throw new UnsupportedOperationException("compare " + filter.getCP());
            }
            if (!Objects.equals(text(resolve(entity, row, filter.getProperty())), text(filter.getValue()))) {
                return false;
            }
        }
        return true;
    }

    /** Copies of the matching rows, whole when select is null, else each selected name as written. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized List<DynamicObject> query(String entity, String select, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(entity).values()) {
            if (matches(entity, row, filters)) {
                rows.add(row);
            }
        }
        if (orderBy != null) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<Map<String, Object>> comparator = (a, b) -> ((Comparable) a.get(order[0])).compareTo(b.get(order[0]));
            if (order.length > 1 && "desc".equalsIgnoreCase(order[1])) {
                // reversed first, so rows of the same time keep the newest first
                Collections.reverse(rows);
                comparator = comparator.reversed();
            }
            rows.sort(comparator);
        }
        List<DynamicObject> result = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            Map<String, Object> values = new LinkedHashMap<>();
            if (select == null) {
                values.putAll(row);
            } else {
                for (String name : select.split(",")) {
                    values.put(name.trim(), resolve(entity, row, name.trim()));
                }
            }
            result.add(new DynamicObject(entity, values));
        }
        return result;
    }

    /** Inserts or replaces each row by id; a row without id gets a new one, and a createtime. */
    public static synchronized DynamicObject[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            if (obj.getPkValue() == null) {
                obj.set("id", ID.genLongId());
            }
            if (obj.get("createtime") == null) {
                obj.set("createtime", new Date());
            }
            table(obj.entityName).put(text(obj.getPkValue()), new LinkedHashMap<>(obj.values));
        }
        return objs;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        int before = table(entity).size();
        table(entity).values().removeIf(row -> matches(entity, row, filters));
        return before - table(entity).size();
    }

    /** True when a stored row's reference field to this entity holds pk. */
    public static synchronized boolean isReferenced(String entity, Object pk) {
        for (Map.Entry<String, String> ref : REFS.entrySet()) {
            String[] field = ref.getKey().split("\\.");
            if (ref.getValue().equals(entity) && !query(field[0], "id", new QFilter[] {new QFilter(field[1], QCP.equals, pk)}, null).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** What puts the store back as it is now. */
    public static synchronized Runnable snapshot() {
        Map<String, Map<String, Map<String, Object>>> copy = new HashMap<>();
        tables.forEach((entity, rows) -> copy.put(entity, new LinkedHashMap<>(rows)));
        return () -> {
            synchronized (MemoryStore.class) {
                tables = copy;
            }
        };
    }
}
