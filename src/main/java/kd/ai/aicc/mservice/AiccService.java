/*
 * Declares the module's service calls with maps and lists in place of its own types: task calls
 * answer maps with entries such as id, status, result and errorCode, and instance calls answer
 * maps with a message entry.
 */
package kd.ai.aicc.mservice;

import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

/**
 * AI能力中心微服务接口
 */
public interface AiccService {

    String postFile(FileInputStream fileInputStream);

    Map<String, String> syncService(Map<String, String> context, String serviceNumber, String paramStr);

    Map<String, String> asyncService(Map<String, String> context, String serviceNumber, String paramStr);

    Map<String, String> queryTaskResult(long taskId);

    /**
     * Unknown ids are left out of the answer.
     */
    List<Map<String, String>> queryTaskListResult(long[] taskList);

    void stopStream(long taskId);

    Boolean initTenant();

    List<Map<String, Object>> queryInstance(String groupNumber, String serviceNumber, String instanceNumber);

    Map<String, String> saveInstance(Map<String, Object> instanceInfo, String serviceNumber, String serviceName,
                                     Boolean isSupportstream, String groupNumber);

    Map<String, String> deleteInstance(String instanceNumber);

    List<Map<String, Object>> getLlmList();

    Map<String, Object> getService(String serviceNumber);
}
