/*
 * Exposes the "aicc" open-API endpoints for calling algorithm services, looking up task results,
 * registering tenants, toggling tenant use and listing service types and services. The sync and
 * async endpoints both go through callService, which validates the request with checkParameter and
 * then hands it to a new LocalClient. The tenant endpoints save records of the aicc_tenant entity
 * and then call DataManager.tenantDataChanged for the current account. Registration reuses
 * getAllAiccService to build its response and adds the new record's primary key.
 */
package kd.ai.aicc.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import kd.ai.aicc.core.Constant;
import kd.ai.aicc.core.DataManager;
import kd.ai.aicc.core.DeployMethod;
import kd.ai.aicc.core.IClient;
import kd.ai.aicc.core.RequestParameter;
import kd.ai.aicc.core.TaskResult;
import kd.ai.aicc.core.TaskStatusEnum;
import kd.ai.aicc.core.client.LocalClient;
import kd.ai.aicc.core.dao.TaskDao;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.base.util.DynamicObjectUtil;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

/**
 * AI能力中心api V2.0 接口
 */
@ApiController(value = "aicc", desc = "AI能力中心api V2.0 接口")
public class AiccApiV2 {

    private static final Log logger = LogFactory.getLog(AiccApiV2.class);


    
    /**
     * 同步算法调用接口
     * @param apiRequest 算法请求数据
     * @return CustomApiResult 结果数据结构
     * @throws KDBizException 业务异常
     */
    @ApiPostMapping("/service/sync")
    public CustomApiResult<@ApiResponseBody(value = "算法(JSON)结果", example = "TaskResult:ApiResult")TaskResult> syncService(@ApiRequestBody("算法请求参数") RequestParameter apiRequest) throws KDBizException {
    	logger.info("同步算法服务{}", apiRequest.getServiceNumber());
    	return CustomApiResult.success(callService(apiRequest, false));
    }

    
    /**
     * 异步算法调用接口
     * @param apiRequest 算法请求数据
     * @return CustomApiResult 结果数据结构
     * @throws KDBizException 业务异常
     */
    @ApiPostMapping("/service/async")
    public CustomApiResult<@ApiResponseBody(value = "任务ID", example = "TaskResult:ApiResult")TaskResult> asyncService(@ApiRequestBody("算法请求参数") RequestParameter apiRequest) throws KDBizException {
    	logger.info("异步算法服务{}", apiRequest.getServiceNumber());
    	return CustomApiResult.success(callService(apiRequest, true));
    }

    
    /**
     * A fresh LocalClient is built per call. checkParameter runs before the client is touched, so
     * a request that fails validation throws KDBizException and no service call is made. isAsync
     * only decides which client method runs, and its TaskResult is returned unchanged.
     */
    private TaskResult callService(RequestParameter apiRequest, boolean isAsync) {
    	IClient client = new LocalClient();
    	checkParameter(apiRequest);
    	TaskResult taskResult;
    	if(isAsync) {
    		taskResult = client.asyncService(apiRequest);
    	} else {
    		taskResult = client.syncService(apiRequest);
    	}
    	return taskResult;
    }
    
    
    /**
     * The checks run in a fixed order and the first failure throws. For example, a public-cloud
     * request with both tenant id and service number empty reports only the tenant id error.
     */
    private void checkParameter(RequestParameter apiRequest) {
    	DeployMethod deployMethod = DeployMethod.getDeployMethod();
    	// Only the public cloud server and private cloud deployment methods pass. Every other
    	// deploy method is rejected before any field is inspected.
    	if(DeployMethod.PUBLIC_CLOUND_SERVER != deployMethod && DeployMethod.PRIVATE_CLOUND != deployMethod) {
    		throw new KDBizException(Constant.ONLY_SUPPORT_CLOUD_SERVER_ERROR);
    	}
    	if(StringUtils.isEmpty(apiRequest.getProdInstCode())) {
    		throw new KDBizException(Constant.nullError("product instant code"));
    	}
    	if(StringUtils.isEmpty(apiRequest.getTenantId())) {
    		throw new KDBizException(Constant.nullError("tenant id"));
    	}
    	if(StringUtils.isEmpty(apiRequest.getServiceNumber())) {
    		throw new KDBizException(Constant.nullError("service number"));
    	}
    	// The service lookup uses the account id of the current request context, not the tenantId
    	// carried in the request.
    	if(DataManager.getInstance().findServiceByNumber(RequestContext.get().getAccountId(), apiRequest.getServiceNumber()) == null) {
    		throw new KDBizException(Constant.serviceDataError(apiRequest.getServiceNumber()));
    	}
    }
    
    
    /**
     * 查询单个任务接口
     * @param taskId 任务ID
     * @return CustomApiResult 任务结果数据结构
     */
    @ApiPostMapping("/query/onetask")
    public CustomApiResult<@ApiResponseBody(value = "任务结果", example = "TaskResult:ApiResult")TaskResult> queryTaskResult(@ApiParam("任务ID")long taskId) {
    	// The single id is wrapped in a one-element array so the batch DAO query can be reused.
    	List<TaskResult> results = TaskDao.queryTaskResult(new long[]{taskId});
    	TaskResult result;
    	if(!results.isEmpty()) {
    		result = results.get(0);
    	} else {
    		result = new TaskResult();
    		result.setId(taskId);
    		result.setStatus(TaskStatusEnum.CREATE.getValue());
    		result.setErrMsg("task-not-exists");
    	}
    	return CustomApiResult.success(result);
    }

    /**
     * 查询批量任务接口
     * @param taskList 任务ID列表
     * @return CustomApiResult 任务结果数据结构
     */
    @ApiPostMapping("/query/batch")
    public CustomApiResult<@ApiResponseBody(value = "任务结果", example = "List<TaskResult>>:ApiResult")List<TaskResult>> queryTaskListResult(@ApiParam("任务ID列表")long[] taskList) {
    	// The id array goes straight to the DAO and no placeholders are added, so unknown ids are
    	// simply absent from the returned list.
    	return CustomApiResult.success(TaskDao.queryTaskResult(taskList));
    }    
    
    
    /**
     * 初始化接口
     */
    @ApiPostMapping("/initializePublicAiccService")
    public CustomApiResult<Object> initializePublicAiccService(@Valid @ApiParam(required = true, value = "租户id") String tenatId, 
    		                  @Valid @ApiParam(required = true, value = "产品编码") String prodInstCode,
                              @Valid @ApiParam(required = true, value = "租户类型")String tenatType,
                              @Valid @ApiParam(required = true, value = "租户名称")String tenatName,
                              @Valid @ApiParam(required = true, value = "租户编码") String tenatCode) {
    	logger.info("初始化接口，租户名称：" + tenatName);
		// A duplicate is the pair of cqtenantid and prodinstid. The same tenant id under a
		// different product instance code is registered as a new tenant.
		QFilter[] qFilter = {new QFilter("cqtenantid", QCP.equals, tenatId), new QFilter("prodinstid", QCP.equals, prodInstCode)};
		DynamicObject obj = BusinessDataServiceHelper.loadSingle("aicc_tenant", qFilter);
		if(obj != null) {
			logger.info("重复的租户，不允许重复注册");
			return CustomApiResult.fail("1000", "duplicate TenatInfo,cant not initialize");
		}
		// A new tenant is saved with status "C" and enable 1, and its creator is the current user.
		obj = BusinessDataServiceHelper.newDynamicObject("aicc_tenant");
		obj.set("number", tenatCode);
		obj.set("name", tenatName);
		obj.set("tenanttype", tenatType);
		obj.set("cqtenantid", tenatId);
		obj.set("prodinstid", prodInstCode);
		obj.set("creator", RequestContext.get().getCurrUserId());
		obj.set("status", "C");
		obj.set("enable", 1);
		// The first element of the save result is cast to DynamicObject. Its primary key, not the
		// tenatId parameter, is returned as "tenantId", and it is the id that updateTenantStatus
		// filters on.
		Object[] result = SaveServiceHelper.save(new DynamicObject[]{obj});
		// This is called only after the save, so the notification follows a persisted change.
		DataManager.getInstance().tenantDataChanged(RequestContext.get().getAccountId());
		
		// The service listing map is mutable, which lets the tenant key be added to it before it
		// is returned.
		Map<String, Object> response = getAllAiccService();
		response.put("tenantId", ((DynamicObject) result[0]).getPkValue());
		
		return CustomApiResult.success(response);
		
    }
    
    /**
     * 租户使用状态更新接口,禁用或启用
     */
    @ApiPostMapping("/updateTenantStatus")
    public CustomApiResult<Object> updateTenantStatus(@Valid @ApiParam(required = true, value = "租户id") Long tenantId, 
                              @Valid @ApiParam(required = true, value = "状态") int enable) {
    	logger.info("更新租户使用状态接口，租户id：" + tenantId);
    	// The tenant is looked up by primary key "id". The enable value is stored exactly as
    	// passed in.
    	QFilter[] qFilter = {new QFilter("id", QCP.equals, tenantId)};
		DynamicObject obj = BusinessDataServiceHelper.loadSingle("aicc_tenant", qFilter);
		if(obj != null) {
			logger.info("更新租户使用状态,租户名称：" + obj.getString("name"));
			logger.info("状态：" + enable);
			obj.set("enable", enable);
			
			SaveServiceHelper.save(new DynamicObject[]{obj});
			DataManager.getInstance().tenantDataChanged(RequestContext.get().getAccountId());
			return CustomApiResult.success("updateTenantStatus success");
		}
		else {
			// An unknown id returns failure code "1000" without saving anything or calling
			// tenantDataChanged.
			return CustomApiResult.fail("1000", "errror tenantId");
		}
    }
    
    /**
     * 获取所有服务的接口
     */
    @ApiPostMapping("/getAllService")
    public CustomApiResult<Object> getAllService() {
    	return CustomApiResult.success(getAllAiccService());
    }
    
    private Map<String, Object> getAllAiccService(){
    	// Both queries pass a null filter, so every service type and every service is returned,
    	// disabled ones included. The enable field is selected but not filtered on.
    	DynamicObjectCollection serviceTypeCollection = QueryServiceHelper.query("aicc_servicetype", "id,number,name", null);
		DynamicObjectCollection serviceCollection = QueryServiceHelper.query("aicc_service",
				"id,number,name,createtime,supportstream,enable,group,requestsample,requestsample_tag,responsesample,responsesample_tag,version,desc,status",
				null);
		// Each collection is serialized into a list of maps using its own entity's metadata. The
		// lists are then stored under "services" and "serviceTypes".
		List<Map<String, Object>> services = DynamicObjectUtil
				.serializeToMap(serviceCollection.toArray(new DynamicObject[serviceCollection.size()]), EntityMetadataCache.getDataEntityType("aicc_service"));
		List<Map<String, Object>> serviceTypes = DynamicObjectUtil.serializeToMap(serviceTypeCollection.toArray(new DynamicObject[serviceTypeCollection.size()]),
				EntityMetadataCache.getDataEntityType("aicc_servicetype"));
		Map<String, Object> response = new HashMap<>();
		response.put("serviceTypes", serviceTypes);
		response.put("services", services);
		return response;
	}
    
}
