package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the platform's row collection: a list of rows.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    public DynamicObjectCollection(Collection<DynamicObject> rows) {
        super(rows);
    }
}
