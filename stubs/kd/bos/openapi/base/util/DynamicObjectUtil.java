package kd.bos.openapi.base.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;

/**
 * Stand-in for the platform's OpenAPI helper: each row to a map of its values.
 */
public class DynamicObjectUtil {

    public static List<Map<String, Object>> serializeToMap(DynamicObject[] rows, BasedataEntityType type) {
        List<Map<String, Object>> maps = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            maps.add(row.toMap());
        }
        return maps;
    }
}
