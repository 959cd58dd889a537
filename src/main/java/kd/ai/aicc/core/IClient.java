/*
 * Algorithm calls run synchronously or asynchronously; getInstance builds a new LocalClient on
 * every call.
 */
package kd.ai.aicc.core;

import kd.ai.aicc.core.client.LocalClient;

/**
 * 算法调用客户端
 */
public interface IClient {

    TaskResult syncService(RequestParameter parameter);

    TaskResult asyncService(RequestParameter parameter);

    static IClient getInstance() {
        return new LocalClient();
    }
}
