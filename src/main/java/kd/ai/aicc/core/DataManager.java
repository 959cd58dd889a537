/*
 * Caches, per account id, the services loaded by ServiceDao and the enabled tenant rows, loading
 * each on the first lookup for that account through the single INSTANCE. Later lookups reuse the
 * cached data until serviceInstanceDataChanged or tenantDataChanged drops that account's entry, so
 * the next lookup reloads it.
 */
package kd.ai.aicc.core;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.ai.aicc.core.dao.ServiceDao;
import kd.ai.aicc.core.domain.Service;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 服务与租户数据缓存, per account
 */
public class DataManager {

    private static final DataManager INSTANCE = new DataManager();

    private final Map<String, Map<String, Service>> services = new ConcurrentHashMap<>();
    private final Map<String, DynamicObjectCollection> tenants = new ConcurrentHashMap<>();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /**
     * The service with this number, null when there is none.
     */
    public Service findServiceByNumber(String accountId, String number) {
        // An unknown number yields null from the loaded map; the map itself is loaded only when
        // the account has no entry, so once per account until the entry is dropped.
        return services.computeIfAbsent(accountId, k -> ServiceDao.loadServices()).get(number);
    }

    /**
     * The enabled tenant with this cloud tenant id and product instance code, null when there is none.
     */
    public DynamicObject findTenant(String accountId, String tenantId, String prodInstCode) {
        for (DynamicObject tenant : tenants.computeIfAbsent(accountId, k -> QueryServiceHelper.query("aicc_tenant",
                "id,cqtenantid,prodinstid", new QFilter[] {new QFilter("enable", QCP.equals, "1")}))) {
            // A linear scan over the cached rows; Objects.equals lets a null tenantId match only a
            // row whose cqtenantid is also null.
            if (Objects.equals(tenant.getString("cqtenantid"), tenantId)
                    && Objects.equals(tenant.getString("prodinstid"), prodInstCode)) {
                return tenant;
            }
        }
        return null;
    }

    public void serviceInstanceDataChanged(String accountId) {
        services.remove(accountId);
    }

    public void tenantDataChanged(String accountId) {
        tenants.remove(accountId);
    }
}
