package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the platform's code rules: a sequence kept per entity, skipping numbers in use.
 */
public class CodeRuleServiceHelper {

    private static final Map<String, Integer> SEQUENCES = new HashMap<>();

    public static synchronized String getNumber(String entityName, DynamicObject dataEntity, String orgId) {
        String number;
        do {
            number = String.format("%06d", SEQUENCES.merge(entityName, 1, Integer::sum));
        } while (QueryServiceHelper.exists(entityName, new QFilter[] {new QFilter("number", QCP.equals, number)}));
        return number;
    }
}
