package kd.ai.aicc.standin;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import kd.ai.aicc.mservice.AiccApiV2;
import kd.ai.aicc.mservice.AiccService;
import kd.ai.aicc.mservice.AiccServiceImpl;
import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * Stand-in for the platform host: serves AiccApiV2 at POST /aicc + its @ApiPostMapping paths and
 * AiccService at POST /AiccService/method, arguments taken from the JSON body by parameter name,
 * on 127.0.0.1 (setting aicc.port, default 8080), with the algorithm stand-in beside it
 * (setting aicc.algorithm.port, default 8090).
 */
public class AiccHost {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void main(String[] args) throws IOException {
        AiccApiV2 api = new AiccApiV2();
        AiccService service = new AiccServiceImpl();
        Map<String, Method> routes = new HashMap<>();
        for (Method method : AiccApiV2.class.getMethods()) {
            if (method.isAnnotationPresent(ApiPostMapping.class)) {
                routes.put("/aicc" + method.getAnnotation(ApiPostMapping.class).value(), method);
            }
        }
        for (Method method : AiccService.class.getMethods()) {
            routes.put("/AiccService/" + method.getName(), method);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("aicc.port", 8080)), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            Method method = routes.get(exchange.getRequestURI().getPath());
            Object answer;
            try {
                answer = method == null ? CustomApiResult.fail("404", "no such path")
                        : invoke(method, method.getDeclaringClass() == AiccApiV2.class ? api : service,
                                MAPPER.readTree(exchange.getRequestBody()));
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                answer = cause instanceof KDBizException
                        ? CustomApiResult.fail(((KDBizException) cause).getErrorCode().getCode(), cause.getMessage())
                        : CustomApiResult.fail("500", String.valueOf(cause));
            } catch (Exception e) {
                answer = CustomApiResult.fail("500", String.valueOf(e));
            }
            byte[] json = MAPPER.writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // An unknown path gets status 404; every other outcome, failures included, is sent
            // with 200 and the error carried in the JSON.
            exchange.sendResponseHeaders(method == null ? 404 : 200, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        server.start();
        AlgorithmServer.start(Integer.getInteger("aicc.algorithm.port", 8090));
    }

    /** The @ApiRequestBody parameter takes the whole body, every other one the body's field of its name. */
    private static Object invoke(Method method, Object target, JsonNode body) throws ReflectiveOperationException {
        Parameter[] parameters = method.getParameters();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // Parameter names come from reflection, which gives the real names only when the
            // classes are compiled with -parameters; otherwise they read as arg0, arg1 and so on,
            // and the lookup by name finds no field in the body.
            JsonNode value = parameters[i].isAnnotationPresent(ApiRequestBody.class) ? body : body.path(parameters[i].getName());
            ApiParam apiParam = parameters[i].getAnnotation(ApiParam.class);
            if ((value.isMissingNode() || value.isNull()) && apiParam != null && apiParam.required()) {
                return CustomApiResult.fail("400", parameters[i].getName() + " is required");
            }
            args[i] = MAPPER.convertValue(value, MAPPER.constructType(parameters[i].getParameterizedType()));
        }
        return method.invoke(target, args);
    }
}
