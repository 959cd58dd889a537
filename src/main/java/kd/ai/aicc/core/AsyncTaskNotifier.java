package kd.ai.aicc.core;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * 异步任务通知: tells a task's notifyUrl its result when it ends
 */
public class AsyncTaskNotifier {

    private static final Log logger = LogFactory.getLog(AsyncTaskNotifier.class);
    private static final Map<Long, String> NOTIFY_URLS = new ConcurrentHashMap<>();

    /**
     * Keeps the context's notifyUrl, when it has one, for the task.
     */
    public static void setAsyncNotifyService(long taskId, Map<String, String> contextMap) {
        if (contextMap != null && StringUtils.isNotEmpty(contextMap.get("notifyUrl"))) {
            NOTIFY_URLS.put(taskId, contextMap.get("notifyUrl"));
        }
    }

    /**
     * POSTs the finished task's result as JSON to its notifyUrl, once.
     */
    public static void taskFinished(TaskResult result) {
        String url = NOTIFY_URLS.remove(result.getId());
        if (url == null) {
            return;
        }
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(new ObjectMapper().writeValueAsString(result))).build();
            HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding());
        } catch (Exception e) {
            logger.error("异步任务通知失败:" + url, e);
        }
    }
}
