/*
 * Reads the service and instance tables straight from the database on each call; nothing is cached
 * here.
 */
package kd.ai.aicc.core.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ai.aicc.core.domain.Service;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 算法服务数据
 */
public class ServiceDao {

    /**
     * The enabled services in status C by number, each with its enabled instances in status C.
     */
    public static Map<String, Service> loadServices() {
        // Both queries use the same filters, so an instance counts only when it is itself enabled
        // and in status C.
        QFilter[] filters = {new QFilter("enable", QCP.equals, "1"), new QFilter("status", QCP.equals, "C")};
        Map<String, List<DynamicObject>> instances = new HashMap<>();
        for (DynamicObject instance : QueryServiceHelper.query("aicc_instance",
                "id,number,name,service,protocol,host,port,contexturl", filters)) {
            // Instances are grouped by their service column, which must match the string form of
            // the service row's id.
            instances.computeIfAbsent(instance.getString("service"), k -> new ArrayList<>()).add(instance);
        }
        Map<String, Service> services = new LinkedHashMap<>();
        // Kept in query order; two rows with the same number leave only the later one.
        for (DynamicObject row : QueryServiceHelper.query("aicc_service", "id,number,name,llmtype", filters)) {
            services.put(row.getString("number"), new Service(row.getString("number"), row.getString("name"),
                    row.getString("llmtype"), instances.getOrDefault(row.getString("id"), new ArrayList<>())));
        }
        return services;
    }

    /**
     * The services whose llmtype is set.
     */
    public static List<Service> getLlmList() {
        List<Service> llms = new ArrayList<>();
        for (Service service : loadServices().values()) {
            if (StringUtils.isNotEmpty(service.getLlmType())) {
                llms.add(service);
            }
        }
        return llms;
    }
}
