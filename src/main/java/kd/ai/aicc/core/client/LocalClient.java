/*
 * Runs a call against the requested service: start checks the service, the tenant and the
 * instances, assigns the task id and saves the task as RUNNING, then call posts the parameters to
 * the first instance and saves the final state. syncService runs both on the caller's thread;
 * asyncService runs call on a new thread and hands its result to AsyncTaskNotifier, returning the
 * RUNNING result at once. Both share the task id kept in the parameter's Context.
 */
package kd.ai.aicc.core.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import kd.ai.aicc.core.AsyncTaskNotifier;
import kd.ai.aicc.core.CacheHelper;
import kd.ai.aicc.core.Constant;
import kd.ai.aicc.core.DataManager;
import kd.ai.aicc.core.IClient;
import kd.ai.aicc.core.RequestParameter;
import kd.ai.aicc.core.TaskResult;
import kd.ai.aicc.core.TaskStatusEnum;
import kd.ai.aicc.core.dao.TaskDao;
import kd.ai.aicc.core.domain.Service;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;

/**
 * 本地算法调用: posts the request to the service's first instance and records the task.
 */
public class LocalClient implements IClient {

    private static final Log logger = LogFactory.getLog(LocalClient.class);
    /**
     * One client shared by every LocalClient and every call.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @Override
    public TaskResult syncService(RequestParameter parameter) {
        return call(parameter, start(parameter));
    }

    @Override
    public TaskResult asyncService(RequestParameter parameter) {
        // start runs on the caller's thread, so an unknown service, tenant or an empty instance
        // list throws before any thread is made.
        DynamicObject instance = start(parameter);
        new Thread(() -> AsyncTaskNotifier.taskFinished(call(parameter, instance))).start();
        return result(parameter);
    }

    /**
     * Checks the service and the tenant, and records the task as running on the service's first instance.
     */
    private DynamicObject start(RequestParameter parameter) {
        String accountId = RequestContext.get().getAccountId();
        Service service = DataManager.getInstance().findServiceByNumber(accountId, parameter.getServiceNumber());
        if (service == null) {
            throw new KDBizException(Constant.serviceDataError(parameter.getServiceNumber()));
        }
        // The checks run in this order, so an unknown service gives aicc.1003 even when the tenant
        // is unknown too, and aicc.1004 comes only for a known service and tenant.
        if (DataManager.getInstance().findTenant(accountId, parameter.getTenantId(), parameter.getProdInstCode()) == null) {
            throw new KDBizException(Constant.tenantDataError(parameter.getTenantId()));
        }
        if (CollectionUtils.isEmpty(service.getInstances())) {
            throw new KDBizException(Constant.serviceNoInstanceDataError(parameter.getServiceNumber()));
        }
        if (parameter.getContext() == null) {
            parameter.setContext(new RequestParameter.Context());
        }
        if (parameter.getContext().getTaskId() == 0) {
            parameter.getContext().setTaskId(TaskDao.genTaskID());
        }
        // Only the first instance of the list is called.
        DynamicObject instance = service.getInstances().get(0);
        // Saved before returning, so a query made right after asyncService returns finds the task
        // as RUNNING.
        TaskDao.save(result(parameter), instance.getPkValue());
        return instance;
    }

    /**
     * Needs a non-null Context; start sets one before any caller gets here.
     */
    private TaskResult result(RequestParameter parameter) {
        TaskResult result = new TaskResult();
        result.setId(parameter.getContext().getTaskId());
        result.setStatus(TaskStatusEnum.RUNNING.getValue());
        return result;
    }

    /**
     * Posts serviceParams to protocol://host:port + contexturl and records the answer.
     */
    private TaskResult call(RequestParameter parameter, DynamicObject instance) {
        TaskResult result = result(parameter);
        String url = instance.getString("protocol") + "://" + instance.getString("host") + ":" + instance.getString("port")
                + (instance.get("contexturl") == null ? "" : instance.getString("contexturl"));
        String params = parameter.getServiceParams() == null ? "" : parameter.getServiceParams();
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(params)).build();
            HttpResponse<InputStream> response = HTTP.send(request, HttpResponse.BodyHandlers.ofInputStream());
            String body;
            // The stream is closed here also when readStream breaks off early.
            try (InputStream in = response.body()) {
                body = parameter.getContext().isStream() ? readStream(result, instance, in)
                        : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Any status from 200 to 299 counts as success; e.g. 503 / 100 is 5, so the task fails
            // with errCode "503" and the body as errMsg.
            if (response.statusCode() / 100 == 2) {
                result.setStatus(TaskStatusEnum.SUCCESS.getValue());
                result.setResult(body);
            } else {
                result.setStatus(TaskStatusEnum.FAIL.getValue());
                result.setErrCode(String.valueOf(response.statusCode()));
                result.setErrMsg(body);
            }
        } catch (Exception e) {
            logger.error("算法服务调用异常:" + url, e);
            ErrorCode error = Constant.internalError(e.getMessage());
            result.setStatus(TaskStatusEnum.FAIL.getValue());
            result.setErrCode(error.getCode());
            result.setErrMsg(error.getMessage());
        }
        // Saved under the same task id as the RUNNING record, so queries then see the final state.
        TaskDao.save(result, instance.getPkValue());
        return result;
    }

    /**
     * Reads the answer line by line, saving the result so far after each line, until stopStream marks the task.
     */
    private String readStream(TaskResult result, DynamicObject instance, InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Each line gets a newline back, so lines "A" and "B" give "A\nB\n" even when the
            // answer had no trailing newline.
            text.append(line).append('\n');
            result.setResult(text.toString());
            TaskDao.save(result, instance.getPkValue());
            // Checked after the line is saved, so the line read last is kept; the rest of the
            // answer stays unread.
            if ("[STOP]".equals(CacheHelper.getString("ST_ST_" + result.getId()))) {
                break;
            }
        }
        return text.toString();
    }
}
