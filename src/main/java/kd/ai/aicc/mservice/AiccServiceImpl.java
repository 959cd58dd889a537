/*
 * Runs AI service calls and manages the instance and tenant records behind them, returning plain
 * string maps instead of throwing for most failures. syncService and asyncService both go through
 * callService. It checks through DataManager that the service exists for the current account and
 * has instances, takes a new task id from TaskDao, builds a RequestParameter and hands it to
 * IClient. Task results are read back through TaskDao by that id, and stopStream writes a stop
 * marker to CacheHelper keyed by it. saveInstance and initTenant write records and then notify
 * DataManager for the current account.
 */
package kd.ai.aicc.mservice;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.aicc.core.AsyncTaskNotifier;
import kd.ai.aicc.core.CacheHelper;
import kd.ai.aicc.core.Constant;
import kd.ai.aicc.core.DataManager;
import kd.ai.aicc.core.DeployMethod;
import kd.ai.aicc.core.IClient;
import kd.ai.aicc.core.RequestParameter;
import kd.ai.aicc.core.TaskResult;
import kd.ai.aicc.core.TaskStatusEnum;
import kd.ai.aicc.core.Utils;
import kd.ai.aicc.core.dao.ServiceDao;
import kd.ai.aicc.core.dao.TaskDao;
import kd.ai.aicc.core.domain.Service;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.base.util.DynamicObjectUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * Holds no per-instance state, only the static logger, so each call depends only on its arguments,
 * the current RequestContext and the static helpers it invokes.
 */
public class AiccServiceImpl implements AiccService {

    private static final Log logger = LogFactory.getLog(AiccServiceImpl.class);

    @Override
    public String postFile(FileInputStream fileInputStream) {
        return null;
    }

    /**
     * Blocks on the client call and returns result and status directly, alongside id, errorCode
     * and message.
     */
    @Override
    public Map<String, String> syncService(Map<String, String> context, String serviceNumber, String paramStr) {
        return callService(context, serviceNumber, paramStr, false);
    }

    /**
     * Returns only id, errorCode and message. The caller later reads the outcome with
     * queryTaskResult or queryTaskListResult using the returned id.
     */
    @Override
    public Map<String, String> asyncService(Map<String, String> context, String serviceNumber, String paramStr) {
        return callService(context, serviceNumber, paramStr, true);
    }

    /**
     * Passes a one-element id array to TaskDao. An unknown id is not reported as null; it yields
     * status CREATE with message "task-not-exists", so callers must check the message to tell an
     * unknown id from a task still in CREATE status.
     */
    @Override
    public Map<String, String> queryTaskResult(long taskId) {
        List<TaskResult> results = TaskDao.queryTaskResult(new long[] {taskId});
        Map<String, String> resultMap = new HashMap<>();

        if (results.isEmpty()) {
            resultMap.put("id", String.valueOf(taskId));
            resultMap.put("status", TaskStatusEnum.CREATE.getValue());
            resultMap.put("message", "task-not-exists");

        }
        else {
            // Only the first returned entry is read.
            TaskResult result = results.get(0);
            resultMap.put("id", String.valueOf(taskId));
            resultMap.put("status", result.getStatus());
            resultMap.put("result", result.getResult());
            resultMap.put("errorCode", result.getErrCode());
            resultMap.put("message", result.getErrMsg());
        }

        return resultMap;
    }

    /**
     * Builds one map per result TaskDao returns, in that order. Ids with no stored result produce
     * no entry, so the list can be shorter than taskList, and the empty-result placeholder used by
     * queryTaskResult is never produced here.
     */
    @Override
    public List<Map<String, String>> queryTaskListResult(long[] taskList) {
        List<TaskResult> results = TaskDao.queryTaskResult(taskList);
        List<Map<String, String>> data = new ArrayList<>(results.size());
        for (TaskResult result : results) {
            Map<String, String> resultMap = new HashMap<>();
            // The id comes from the stored result, not from the request array, so callers should
            // match entries by this field rather than by position.
            resultMap.put("id", String.valueOf(result.getId()));
            resultMap.put("status", result.getStatus());
            resultMap.put("result", result.getResult());
            resultMap.put("errorCode", result.getErrCode());
            resultMap.put("message", result.getErrMsg());
            data.add(resultMap);
        }
        return data;
    }

    /**
     * Only records the request: for task 42 it stores "[STOP]" under "ST_ST_42". Nothing is
     * interrupted by this method itself.
     */
    @Override
    public void stopStream(long taskId) {
        CacheHelper.putString("ST_ST_" + taskId, "[STOP]");
    }

    /**
     * Shared path for both call styles. Validation failures and client exceptions are turned into
     * errorCode and message entries. A successful sync call also fills result and status.
     */
    private Map<String, String> callService(Map<String, String> contextMap, String serviceNumber, String paramStr,
                                            boolean isAsync) {
        Map<String, String> stringMap = new HashMap<>();

        // Validation runs before a task id is generated, so a rejected call creates no task and
        // returns no id.
        ErrorCode errorCode = this.checkParameter(contextMap, serviceNumber, paramStr, isAsync);
        if (errorCode!=null) {
            stringMap.put("errorCode", errorCode.getCode());
            stringMap.put("message", errorCode.getMessage());
            return stringMap;
        }

        IClient client = IClient.getInstance();
        RequestParameter parameter = new RequestParameter();
        parameter.setProdInstCode(Utils.getProdInstCode());
        parameter.setTenantId(Utils.getTenantID());
        parameter.setServiceNumber(serviceNumber);
        parameter.setServiceParams(paramStr);
        RequestParameter.Context context = new RequestParameter.Context();

        // With a null or empty contextMap the Context keeps its defaults. These parses run outside
        // the try block, so a non-numeric "priority" or "pagecount" throws NumberFormatException
        // to the caller instead of being mapped to an error code.
        if (contextMap != null && !contextMap.isEmpty()) {
            context.setPriority(this.parseInt(contextMap, "priority"));
            context.setPageCount(this.parseInt(contextMap, "pagecount"));
            context.setStream(this.parseBoolean(contextMap, "stream"));
            context.setEncrypt(this.parseBoolean(contextMap, "isEncrypt"));
        }
        parameter.setContext(context);
        // The id is written into the context before dispatch, so the client and the async notifier
        // both see the same task id that callers later query.
        long taskId = TaskDao.genTaskID();
        parameter.getContext().setTaskId(taskId);
        try {
            TaskResult taskResult;
            if (isAsync) {
                // The notifier is registered with the raw contextMap under this task id before the
                // asynchronous request is dispatched.
                AsyncTaskNotifier.setAsyncNotifyService(taskId, contextMap);
                taskResult = client.asyncService(parameter);
            } else {
                taskResult = client.syncService(parameter);
                stringMap.put("result", taskResult.getResult());
                stringMap.put("status", taskResult.getStatus());
            }
            // The returned id is read from the client's TaskResult rather than from the local
            // taskId.
            stringMap.put("id", String.valueOf(taskResult.getId()));
            stringMap.put("errorCode", taskResult.getErrCode());
            stringMap.put("message", taskResult.getErrMsg());
        } catch (Exception exp) {
            logger.error(exp.getMessage(),exp);
            if (exp instanceof KDBizException) {
                errorCode = ((KDBizException)exp).getErrorCode();
            }
            if (errorCode == null || StringUtils.isEmpty(errorCode.getCode())) {
                errorCode = Constant.internalError(exp.getMessage());
            }
            stringMap.put("errorCode", errorCode.getCode());
            stringMap.put("message", errorCode.getMessage());
        }
        return stringMap;
    }

    /**
     * Only serviceNumber is checked: the service must exist for the current account and have at
     * least one instance. Returns null when the call may proceed.
     */
    private ErrorCode checkParameter(Map<String, String> contextMap, String serviceNumber, String paramStr,
                                     boolean isAsync) {
        Service service = DataManager.getInstance().findServiceByNumber(RequestContext.get().getAccountId(), serviceNumber);
        if (service == null) {
            return Constant.serviceDataError(serviceNumber);
        }
        if (service.getInstances() == null || service.getInstances().isEmpty()) {
            return Constant.serviceNoInstanceDataError(serviceNumber);
        }
        return null;
    }

    /**
     * Missing or empty values give 0. "5" gives 5, and "abc" throws NumberFormatException.
     */
    private int parseInt(Map<String, String> contextMap, String key) {
        String val = contextMap.get(key);
        if (StringUtils.isNotEmpty(val)) {
            return Integer.parseInt(val);
        }
        return 0;
    }

    /**
     * Missing or empty values give false. Boolean.parseBoolean accepts only "true" in any case, so
     * "yes" or "1" also give false.
     */
    private boolean parseBoolean(Map<String, String> contextMap, String key) {
        String val = contextMap.get(key);
        if (StringUtils.isNotEmpty(val)) {
            return Boolean.parseBoolean(val);
        }
        return false;
    }

    /**
     * Acts only for the two deploy methods checked below and returns FALSE for any other.
     * Otherwise it creates or refreshes the tenant record and returns TRUE.
     */
    @Override
    public Boolean initTenant() {
        DeployMethod deployMethod = Utils.checkLicenseType();
        if (DeployMethod.PUBLIC_CLOUND_CLIENT != deployMethod && DeployMethod.PRIVATE_CLOUND != deployMethod) {
            logger.info("微服务接口———无需初始化");
            return Boolean.FALSE;
        }
        String T_NUMBER = "900000001";
        logger.info("微服务接口———开始初始化");
        // The same fixed id is used to load and to create the record, so repeated calls find and
        // update one record instead of adding duplicates.
        DynamicObject tenant = BusinessDataServiceHelper.loadSingle("aicc_tenant", new QFilter[]{
                new QFilter("id", "=", 900000001L)
        });

        if (tenant == null) {
            logger.info("微服务接口———新建一条租户信息");
            DynamicObject newTenant = BusinessDataServiceHelper.newDynamicObject("aicc_tenant");
            newTenant.set("id", 900000001L);
            newTenant.set("number", T_NUMBER);
            newTenant.set("name", ResManager.loadKDString("私有云租户", "TenantListPlugin_0", "ai-aicc-plugin", new Object[0]));
            newTenant.set("cqtenantid", Utils.getTenantID());
            newTenant.set("prodinstid", Utils.getProdInstCode());
            newTenant.set("enable", "1");
            newTenant.set("status", "C");
            newTenant.set("creator", 1);
            newTenant.set("tenanttype", "private");
            SaveServiceHelper.save(new DynamicObject[] {newTenant});
        }else {
            // The stored tenant id and product instance code are replaced when they differ from
            // the current Utils values. The update is saved even when nothing changed.
            if (!tenant.getString("cqtenantid").equals(Utils.getTenantID())) {
                logger.info("租户id发生变化，更新");
                tenant.set("cqtenantid", Utils.getTenantID());
            }
            if (!tenant.getString("prodinstid").equals(Utils.getProdInstCode())) {
                logger.info("产品实例码发生变化，更新");
                tenant.set("prodinstid", Utils.getProdInstCode());
            }
            SaveServiceHelper.update(new DynamicObject[] {tenant});
        }

        // Runs on both the create and update paths, so DataManager is notified after every
        // successful initialization.
        DataManager.getInstance().tenantDataChanged(RequestContext.get().getAccountId());
        return Boolean.TRUE;
    }

    /**
     * Always restricts to enabled instances with status "C". Each non-empty argument adds another
     * equality filter, and all filters must match. With all three empty, every enabled instance
     * with status "C" is returned, newest first, serialized using the aicc_instance metadata.
     */
    @Override
    public List<Map<String, Object>> queryInstance(String groupNumber, String serviceNumber, String instanceNumber) {
        ArrayList<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("enable", "=", "1"));
        filters.add(new QFilter("status", "=", "C"));
        if (StringUtils.isNotEmpty(groupNumber)) {
            logger.info("groupNumber" + groupNumber);
            filters.add(new QFilter("service.group.number", "=", groupNumber));
        }
        if (StringUtils.isNotEmpty(serviceNumber)) {
            logger.info("serviceNumber" + serviceNumber);
            filters.add(new QFilter("service.number", "=", serviceNumber));
        }
        if (StringUtils.isNotEmpty(instanceNumber)) {
            logger.info("instanceNumber" + instanceNumber);
            filters.add(new QFilter("number", "=", instanceNumber));
        }
        DynamicObjectCollection objs = QueryServiceHelper.query("aicc_instance",
                "id,number,name,service.name,service.number,status,enable,maxparallel,authtype,"
                        + "usersecretkey,clientid,secretkey,protocol,contexturl,host,port"
                , filters.toArray(new QFilter[filters.size()]), "createtime desc");
        return DynamicObjectUtil.serializeToMap(objs.toArray(new DynamicObject[objs.size()]),
                EntityMetadataCache.getDataEntityType("aicc_instance"));
    }

    /**
     * A non-empty id in instanceInfo updates that instance. Otherwise a new instance is created
     * under serviceNumber, and the service itself is created first when it does not exist. The
     * response always carries id, number and message keys; id and number stay empty strings on
     * failure, and message holds the outcome text.
     */
    @Override
    public Map<String, String> saveInstance(Map<String, Object> instanceInfo, String serviceNumber, String serviceName,
                                            Boolean isSupportstream, String groupNumber) {
        // Runs in its own new transaction. A missing instance field or a thrown exception rolls the
        // work back. Any other return commits whatever was already saved before it.
        try (TXHandle h = TX.requiresNew()) {
            try {
                Map<String, String> response = new HashMap<>(3);
                response.put("id", "");
                response.put("number", "");
                response.put("message", "");
                if (instanceInfo == null) {
                    response.put("message", "instanceInfo must input");
                    return response;
                }
                // A present id whose string form is non-empty selects the modify path. An empty id
                // string falls through to creation.
                if (instanceInfo.get("id") != null && StringUtils.isNotEmpty(String.valueOf(instanceInfo.get("id")))) {
                    DynamicObject instance = BusinessDataServiceHelper.loadSingle("aicc_instance", new QFilter[]{new QFilter("id", "=", instanceInfo.get("id"))});
                    if (instance == null) {
                        response.put("message", "instance data not exist");
                        return response;
                    }

                    logger.info("开始修改实例");
                    // Only fields present with a non-null value are overwritten. Number, service,
                    // status and enable are never changed on this path.
                    if (instanceInfo.get("name") != null) {
                        instance.set("name", instanceInfo.get("name"));
                    }
                    if (instanceInfo.get("maxparallel") != null) {
                        instance.set("maxparallel", instanceInfo.get("maxparallel"));
                    }
                    if (instanceInfo.get("authtype") != null) {
                        instance.set("authtype", instanceInfo.get("authtype"));
                    }
                    if (instanceInfo.get("usersecretkey") != null) {
                        instance.set("usersecretkey", instanceInfo.get("usersecretkey"));
                    }
                    if (instanceInfo.get("clientid") != null) {
                        instance.set("clientid", instanceInfo.get("clientid"));
                    }
                    if (instanceInfo.get("secretkey") != null) {
                        instance.set("secretkey", instanceInfo.get("secretkey"));
                    }
                    if (instanceInfo.get("protocol") != null) {
                        instance.set("protocol", instanceInfo.get("protocol"));
                    }
                    if (instanceInfo.get("contexturl") != null) {
                        instance.set("contexturl", instanceInfo.get("contexturl"));
                    }
                    if (instanceInfo.get("host") != null) {
                        instance.set("host", instanceInfo.get("host"));
                    }
                    if (instanceInfo.get("port") != null) {
                        instance.set("port", instanceInfo.get("port"));
                    }

                    instance.set("modifier", RequestContext.get().getCurrUserId());

                    SaveServiceHelper.save(new DynamicObject[] {instance});
                    response.put("id", instance.getPkValue().toString());
                    response.put("number", instance.getString("number"));
                    response.put("message", "modify instance success");
                } else {
                    logger.info("开始创建实例");

                    // Creating requires serviceNumber because the instance must belong to a
                    // service, found or newly made.
                    if (StringUtils.isEmpty(serviceNumber)) {
                        response.put("message", "serviceNumber must input");
                        return response;
                    }
                    DynamicObject serviceObj = QueryServiceHelper.queryOne("aicc_service", "id", new QFilter[] {
                            new QFilter("number", "=", serviceNumber)});
                    Object serviceId;
                    if (serviceObj == null) {
                        logger.info("不存在服务，创建服务，服务编码：" + serviceNumber);
                        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("aicc_service");
                        obj.set("number", serviceNumber);
                        // A blank serviceName defaults to the service number. For example,
                        // serviceNumber "ocr" with no name is checked and saved with name "ocr".
                        if (StringUtils.isEmpty(serviceName)) {
                            serviceName = serviceNumber;
                        }
                        // Name uniqueness is checked only when a new service is being created,
                        // never for an existing one.
                        Boolean isDuplicate = QueryServiceHelper.exists("aicc_service", new QFilter[]{
                                new QFilter("name", "=", serviceName)});
                        if (isDuplicate) {
                            response.put("message", "duplicate serviceName");
                            return response;
                        }
                        obj.set("name", serviceName);
                        // Only an explicit true enables streaming; null or FALSE stores "0".
                        if (isSupportstream != null && !Boolean.FALSE.equals(isSupportstream)) {
                            obj.set("supportstream", "1");
                        } else {
                            obj.set("supportstream", "0");
                        }
                        // An unknown groupNumber ends the call before the service is saved.
                        if (StringUtils.isNotEmpty(groupNumber)) {
                            DynamicObject serviceType = QueryServiceHelper.queryOne("aicc_servicetype", "id", new QFilter[] {
                                    new QFilter("number", "=", groupNumber)});
                            if (serviceType == null) {
                                response.put("message", "groupNumber data not exist");
                                return response;
                            }
                            obj.set("group", serviceType.get("id"));
                        }

                        obj.set("desc", "接口创建");
                        obj.set("status", "C");
                        obj.set("enable", 1);
                        obj.set("creator", RequestContext.get().getCurrUserId());
                        // The service is saved before the instance fields are validated below.
                        // Those later checks therefore mark the transaction for rollback so that
                        // this new service is undone along with the failed instance.
                        Object[] result = SaveServiceHelper.save(new DynamicObject[] {obj});
                        serviceId = ((DynamicObject)result[0]).getPkValue();
                    } else {
                        logger.info("服务已存在，服务编码：" + serviceNumber);
                        serviceId = serviceObj.get("id");
                    }

                    DynamicObject instanceObj = BusinessDataServiceHelper.newDynamicObject("aicc_instance");
                    // The instance number is drawn from the code rule, using the current org id,
                    // before validation, so a failed validation still takes a number.
                    String number = CodeRuleServiceHelper.getNumber("aicc_instance", instanceObj, String.valueOf(RequestContext.get().getOrgId()));
                    instanceObj.set("number", number);
                    // Name, authtype, protocol and host must be non-empty. Port and maxparallel
                    // are only checked for null.
                    if (instanceInfo.get("name") == null || StringUtils.isEmpty(instanceInfo.get("name").toString())) {
                        response.put("message", "instanceInfo.name must input");
                        h.markRollback();
                        return response;
                    }
                    if (instanceInfo.get("authtype") == null || StringUtils.isEmpty(instanceInfo.get("authtype").toString())) {
                        response.put("message", "instanceInfo.authtype must input");
                        h.markRollback();
                        return response;
                    }
                    if (instanceInfo.get("protocol") == null || StringUtils.isEmpty(instanceInfo.get("protocol").toString())) {
                        response.put("message", "instanceInfo.protocol must input");
                        h.markRollback();
                        return response;
                    }
                    if (instanceInfo.get("host") == null || StringUtils.isEmpty(instanceInfo.get("host").toString())) {
                        response.put("message", "instanceInfo.host must input");
                        h.markRollback();
                        return response;
                    }
                    if (instanceInfo.get("port") == null) {
                        response.put("message", "instanceInfo.port must input");
                        h.markRollback();
                        return response;
                    }
                    if (instanceInfo.get("maxparallel") == null) {
                        response.put("message", "instanceInfo.maxparallel must input");
                        h.markRollback();
                        return response;
                    }

                    instanceObj.set("name", instanceInfo.get("name"));
                    instanceObj.set("maxparallel", instanceInfo.get("maxparallel"));
                    instanceObj.set("authtype", instanceInfo.get("authtype"));
                    instanceObj.set("usersecretkey", instanceInfo.get("usersecretkey"));
                    instanceObj.set("clientid", instanceInfo.get("clientid"));
                    instanceObj.set("secretkey", instanceInfo.get("secretkey"));
                    instanceObj.set("protocol", instanceInfo.get("protocol"));
                    instanceObj.set("contexturl", instanceInfo.get("contexturl"));
                    instanceObj.set("host", instanceInfo.get("host"));
                    instanceObj.set("port", instanceInfo.get("port"));

                    instanceObj.set("status", "C");
                    instanceObj.set("enable", 1);
                    instanceObj.set("creator", RequestContext.get().getCurrUserId());

                    // Links the instance to the service id found or created above.
                    instanceObj.set("service", serviceId);
                    Object[] result = SaveServiceHelper.save(new DynamicObject[]{instanceObj});

                    response.put("id", ((DynamicObject)result[0]).getPkValue().toString());
                    response.put("number", number);
                    response.put("message", "create instance success");
                    logger.info("创建实例成功，实例编码：" + number);
                }

                // Reached only after a successful modify or create; every early return skips this
                // notification.
                DataManager.getInstance().serviceInstanceDataChanged(RequestContext.get().getAccountId());
                return response;
            }
            catch (Exception ex) {
                logger.error("更新算法服务异常:", ex);
                // Marks rollback and rethrows, so the caller sees the original exception and
                // nothing in this transaction is committed.
                h.markRollback();
                throw ex;
            }
        }
    }

    /**
     * Looks the instance up by number. A referenced instance is disabled with enable set to 0
     * instead of deleted, and issuccess is still "true", with the message telling the two outcomes
     * apart. An unknown number gives issuccess "false".
     */
    @Override
    public Map<String, String> deleteInstance(String instanceNumber) {
        Map<String, String> response = new HashMap<>();
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aicc_instance", new QFilter[]{
                new QFilter("number", "=", instanceNumber)
        });
        if (dynamicObject != null) {

            BasedataEntityType instanceType = (BasedataEntityType)dynamicObject.getDataEntityType();
            BasedataEntityType subEntityType = (BasedataEntityType)instanceType.getSubEntityType(new ArrayList<>(0));

            // The reference check uses the sub entity type derived from the instance's type and
            // the instance's primary key.
            boolean referenced = BaseDataRefrenceHelper.isRefrenced(subEntityType, dynamicObject.getPkValue());
            if (referenced) {
                logger.info("数据已被引用，无法删除，禁用数据，实例编码为：" + instanceNumber);
                dynamicObject.set("enable", 0);
                SaveServiceHelper.save(new DynamicObject[] {dynamicObject});
                response.put("issuccess", "true");
                response.put("message", "delete success,Data referenced");
            } else {
                logger.info("数据删除，实例编码为：" + instanceNumber);
                // Deletion is done by primary key rather than by number, using the record already
                // loaded.
                DeleteServiceHelper.delete("aicc_instance", new QFilter[] {
                        new QFilter("id", "=", dynamicObject.getPkValue())});
                response.put("issuccess", "true");
                response.put("message", "delete success");
            }
        } else {
            response.put("issuccess", "false");
            response.put("message", "Data not exist ");
        }
        return response;
    }

    /**
     * Returns one map per service from ServiceDao. "active" is true when the service has at least
     * one instance. The initial capacity of 20 is only a sizing hint.
     */
    @Override
    public List<Map<String, Object>> getLlmList() {
        List<Service> serviceList = ServiceDao.getLlmList();
        List<Map<String, Object>> result = new ArrayList<>(20);
        for (Service service : serviceList) {
            Map<String, Object> map = new HashMap<>();
            map.put("number", service.getNumber());
            map.put("name", service.getName());
            map.put("active", !CollectionUtils.isEmpty(service.getInstances()));
            map.put("llmType", service.getLlmType());
            result.add(map);
        }
        return result;
    }

    /**
     * The fully qualified name is needed because the interface this class implements has the same
     * simple name in this package.
     */
    @Override
    public Map<String, Object> getService(String serviceNumber) {
        return kd.ai.aicc.core.service.AiccService.queryLlmAiccService(serviceNumber);
    }
}
