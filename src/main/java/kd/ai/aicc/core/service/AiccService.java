package kd.ai.aicc.core.service;

import java.util.HashMap;
import java.util.Map;

import kd.ai.aicc.core.dao.ServiceDao;
import kd.ai.aicc.core.domain.Service;
import kd.bos.util.CollectionUtils;

/**
 * AI能力中心服务查询
 */
public class AiccService {

    /**
     * The LLM service with this number as number, name, active and llmType; empty when there is none.
     */
    public static Map<String, Object> queryLlmAiccService(String serviceNumber) {
        Map<String, Object> map = new HashMap<>();
        for (Service service : ServiceDao.getLlmList()) {
            if (service.getNumber().equals(serviceNumber)) {
                map.put("number", service.getNumber());
                map.put("name", service.getName());
                map.put("active", !CollectionUtils.isEmpty(service.getInstances()));
                map.put("llmType", service.getLlmType());
            }
        }
        return map;
    }
}
