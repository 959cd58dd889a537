/*
 * Runs the module end to end against local HTTP servers: a shared algorithm server that answers
 * each word of the posted text uppercased on its own line, and per-test servers that answer errors
 * or record notifications. Setup registers tenant T_TEST and the services bare and echo once for
 * all tests, which then call both AiccApiV2 and AiccServiceImpl and read task results back. The
 * system properties set in setup select the deploy method, product instance and tenant, and one
 * test switches the deploy method and restores it.
 */
package kd.ai.aicc.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import kd.ai.aicc.core.Constant;
import kd.ai.aicc.core.RequestParameter;
import kd.ai.aicc.core.TaskResult;
import kd.ai.aicc.standin.AlgorithmServer;
import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

class AiccJobsTest {

    private static final AiccApiV2 api = new AiccApiV2();
    private static final AiccService service = new AiccServiceImpl();
    private static int algorithmPort;

    @BeforeAll
    static void start() throws IOException {
        System.setProperty("aicc.deploy", "PUBLIC_CLOUND_SERVER");
        System.setProperty("aicc.prodInstCode", "PI_TEST");
        System.setProperty("context.tenantId", "T_TEST");
        // Port 0 lets the system pick a free port, read back from the server's address.
        algorithmPort = AlgorithmServer.start(0).getAddress().getPort();
        api.initializePublicAiccService("T_TEST", "PI_TEST", "public", "test", "t01");
        // the service "bare" keeps no instance: its only one is deleted before "echo" refreshes the cache
        service.deleteInstance(addInstance("bare", algorithmPort));
        addInstance("echo", algorithmPort);
    }

    private static String addInstance(String serviceNumber, int port) {
        Map<String, Object> info = new HashMap<>(Map.of("name", "i", "authtype", "none", "protocol", "http",
                "host", "127.0.0.1", "port", port, "maxparallel", 1));
        return service.saveInstance(info, serviceNumber, null, false, "NLP").get("number");
    }

    /**
     * Serves every path with the handler on a free local port; callers stop it when done.
     */
    private static HttpServer server(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    private static RequestParameter request(String tenantId, String serviceNumber) {
        RequestParameter request = new RequestParameter();
        request.setProdInstCode("PI_TEST");
        request.setTenantId(tenantId);
        request.setServiceNumber(serviceNumber);
        request.setServiceParams("hello world");
        return request;
    }

    /**
     * Polls while the task is RUNNING, at most 100 times 50 ms, about 5 s, then answers the last
     * state read.
     */
    private static Map<String, String> finished(String taskId) throws InterruptedException {
        Map<String, String> result = service.queryTaskResult(Long.parseLong(taskId));
        for (int i = 0; i < 100 && "RUNNING".equals(result.get("status")); i++) {
            Thread.sleep(50);
            result = service.queryTaskResult(Long.parseLong(taskId));
        }
        return result;
    }

    /**
     * Only the code is compared, so the tests build expected codes with empty arguments.
     */
    private static String code(Runnable call) {
        return assertThrows(KDBizException.class, call::run).getErrorCode().getCode();
    }

    @Test
    void apiSyncAnswersTheInstanceResultAndRefusesBadCalls() {
        TaskResult result = api.syncService(request("T_TEST", "echo")).getData();
        assertEquals("SUCCESS", result.getStatus());
        // The posted text "hello world" comes back as HELLO and WORLD on separate lines, each with
        // a newline.
        assertEquals("HELLO\nWORLD\n", result.getResult());

        // An empty tenant id is refused with aicc.1002.
        assertEquals(Constant.nullError("").getCode(), code(() -> api.syncService(request("", "echo"))));
        assertEquals(Constant.serviceDataError("").getCode(), code(() -> api.syncService(request("T_TEST", "none"))));
        // T_OTHER was never registered, so the tenant check refuses it.
        assertEquals(Constant.tenantDataError("").getCode(), code(() -> api.syncService(request("T_OTHER", "echo"))));
        assertEquals(Constant.serviceNoInstanceDataError("").getCode(), code(() -> api.syncService(request("T_TEST", "bare"))));
        // Under PUBLIC_CLOUND_CLIENT the api refuses calls with aicc.1001; finally restores the
        // setting so later tests still run as a server.
        System.setProperty("aicc.deploy", "PUBLIC_CLOUND_CLIENT");
        try {
            assertEquals(Constant.ONLY_SUPPORT_CLOUD_SERVER_ERROR.getCode(), code(() -> api.asyncService(request("T_TEST", "echo"))));
        } finally {
            System.setProperty("aicc.deploy", "PUBLIC_CLOUND_SERVER");
        }
    }

    @Test
    void apiAsyncTaskIsQueriedAlone_AndInABatch() throws InterruptedException {
        TaskResult started = api.asyncService(request("T_TEST", "echo")).getData();
        // The call answers RUNNING at once; the final state is read by polling.
        assertEquals("RUNNING", started.getStatus());
        assertEquals("SUCCESS", finished(String.valueOf(started.getId())).get("status"));
        assertEquals("HELLO\nWORLD\n", api.queryTaskResult(started.getId()).getData().getResult());
        // The unknown id -1 is dropped from the batch, leaving one result.
        assertEquals(1, api.queryTaskListResult(new long[] {started.getId(), -1}).getData().size());

        TaskResult unknown = api.queryTaskResult(-1).getData();
        // A single query for an unknown id answers a CREATE result with errMsg task-not-exists
        // instead of failing.
        assertEquals("CREATE", unknown.getStatus());
        assertEquals("task-not-exists", unknown.getErrMsg());
    }

    @SuppressWarnings("unchecked")
    @Test
    void apiRegistersTenants_WhoseCallsStopOnceDisabled() {
        CustomApiResult<Object> registered = api.initializePublicAiccService("T_REG", "PI_TEST", "public", "reg", "r01");
        Map<String, Object> data = (Map<String, Object>) registered.getData();
        // Registering a tenant answers its tenantId and two service types; registering the same
        // tenant again answers error code 1000.
        assertEquals(2, ((List<?>) data.get("serviceTypes")).size());
        assertEquals("1000", api.initializePublicAiccService("T_REG", "PI_TEST", "public", "reg", "r01").getErrorCode());
        api.syncService(request("T_REG", "echo"));

        assertTrue(api.updateTenantStatus((Long) data.get("tenantId"), 0).isStatus());
        // Once the tenant is disabled its calls are refused with aicc.1006.
        assertEquals(Constant.tenantDataError("").getCode(), code(() -> api.syncService(request("T_REG", "echo"))));
        // An unknown tenant id cannot be updated.
        assertEquals("1000", api.updateTenantStatus(-1L, 1).getErrorCode());
        Map<String, Object> all = (Map<String, Object>) api.getAllService().getData();
        assertTrue(((List<Map<String, Object>>) all.get("services")).stream().anyMatch(s -> "echo".equals(s.get("number"))));
    }

    @Test
    void serviceCallsAnswerResultsAndFaultsAsMaps() throws Exception {
        // A null context is accepted; "a b" comes back as A and B on separate lines.
        Map<String, String> sync = service.syncService(null, "echo", "a b");
        assertEquals("A\nB\n", sync.get("result"));
        // The sync call's final state matches its batch entry, and the unknown id -1 is dropped.
        assertEquals(List.of(finished(sync.get("id"))), service.queryTaskListResult(new long[] {Long.parseLong(sync.get("id")), -1}));
        // Faults come back in the errorCode entry rather than as exceptions.
        assertEquals(Constant.serviceDataError("").getCode(), service.syncService(null, "none", "a").get("errorCode"));
        assertEquals(Constant.serviceNoInstanceDataError("").getCode(), service.asyncService(null, "bare", "a").get("errorCode"));

        // Completes with the body of the first request the listener gets; notified.get waits up to
        // 10 s.
        CompletableFuture<String> notified = new CompletableFuture<>();
        HttpServer listener = server(exchange -> {
            notified.complete(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        String url = "http://127.0.0.1:" + listener.getAddress().getPort() + "/done";
        Map<String, String> started = service.asyncService(Map.of("notifyUrl", url), "echo", "x");
        String body = notified.get(10, TimeUnit.SECONDS);
        listener.stop(0);
        // The notification is the task's JSON, with its id and the result X followed by an escaped
        // newline.
        assertTrue(body.contains("\"id\":" + started.get("id")) && body.contains("\"result\":\"X\\n\""), body);
        assertEquals("SUCCESS", service.queryTaskResult(Long.parseLong(started.get("id"))).get("status"));
    }

    @Test
    void stopStreamEndsAStreamedTaskEarly() throws InterruptedException {
        // Forty words give forty lines; the loop waits up to 100 times 20 ms for the first saved
        // partial result before asking to stop.
        String taskId = service.asyncService(Map.of("stream", "true"), "echo", "w ".repeat(40)).get("id");
        for (int i = 0; i < 100 && service.queryTaskResult(Long.parseLong(taskId)).get("result") == null; i++) {
            Thread.sleep(20);
        }
        service.stopStream(Long.parseLong(taskId));
        Map<String, String> result = finished(taskId);
        // Stopping early still ends as SUCCESS, with fewer than forty lines kept.
        assertEquals("SUCCESS", result.get("status"));
        assertTrue(result.get("result").split("\n").length < 40, result.get("result"));
    }

    @Test
    void failedCallsEndTheTaskAsFail() throws IOException {
        HttpServer busy = server(exchange -> {
            // Answers 503 with the four-byte body busy, which becomes the task's errCode and
            // errMsg.
            exchange.sendResponseHeaders(503, 4);
            exchange.getResponseBody().write("busy".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        addInstance("busy", busy.getAddress().getPort());
        TaskResult result = api.syncService(request("T_TEST", "busy")).getData();
        busy.stop(0);
        assertEquals("FAIL", result.getStatus());
        assertEquals("503", result.getErrCode());
        assertEquals("busy", result.getErrMsg());

        // The busy server is stopped, so the connection to gone fails and the task ends with
        // aicc.1005.
        addInstance("gone", busy.getAddress().getPort());
        assertEquals(Constant.internalError("").getCode(), service.syncService(null, "gone", "a").get("errorCode"));
    }

    @Test
    void initTenantIsRefusedWithoutALicence() {
        assertEquals(Boolean.FALSE, service.initTenant());
        // No licence: initTenant answers false and leaves no aicc_tenant row with this id.
        assertFalse(QueryServiceHelper.exists("aicc_tenant", new QFilter[] {new QFilter("id", QCP.equals, 900000001L)}));
    }

    @Test
    void instancesAreQueriedSavedAndDeleted() {
        String older = addInstance("inst", algorithmPort);
        String newer = addInstance("inst", algorithmPort);
        List<Map<String, Object>> byService = service.queryInstance(null, "inst", null);
        // Instances of one service are listed newest first.
        assertEquals(List.of(newer, older), byService.stream().map(i -> i.get("number")).toList());
        // The group and instance number filters narrow the list; inst has no instance in group
        // LLM.
        assertEquals(1, service.queryInstance("NLP", "inst", older).size());
        assertEquals(0, service.queryInstance("LLM", "inst", null).size());

        Map<String, Object> rename = Map.of("id", byService.get(0).get("id"), "name", "renamed");
        // A map with an id modifies that instance instead of adding one.
        assertEquals("modify instance success", service.saveInstance(rename, null, null, null, null).get("message"));
        assertEquals("renamed", service.queryInstance(null, null, newer).get(0).get("name"));
        // Bad input is answered in the message entry: an unknown id, no instance info, an empty
        // service number or an unknown group.
        assertEquals("instance data not exist", service.saveInstance(Map.of("id", -1), null, null, null, null).get("message"));
        assertEquals("instanceInfo must input", service.saveInstance(null, "inst", null, null, null).get("message"));
        assertEquals("serviceNumber must input", service.saveInstance(Map.of(), "", null, null, null).get("message"));
        assertEquals("groupNumber data not exist", service.saveInstance(Map.of(), "nogroup", null, null, "NONE").get("message"));

        // After a call, deleting older reports it referenced and only sets its enable to 0, while
        // newer is deleted; a second delete of newer answers issuccess false.
        service.syncService(null, "inst", "a");
        assertEquals("delete success,Data referenced", service.deleteInstance(older).get("message"));
        assertEquals("0", BusinessDataServiceHelper.loadSingle("aicc_instance",
                new QFilter[] {new QFilter("number", QCP.equals, older)}).getString("enable"));
        assertEquals("delete success", service.deleteInstance(newer).get("message"));
        assertEquals("false", service.deleteInstance(newer).get("issuccess"));
    }

    @Test
    void saveInstanceRollsBackOnAnException() {
        Map<String, Object> info = new HashMap<>(Map.of("authtype", "none"));
        // A name whose toString throws makes saveInstance fail partway.
        info.put("name", new Object() {
            @Override
            public String toString() {
                throw new IllegalStateException("broken name");
            }
        });
        assertThrows(IllegalStateException.class, () -> service.saveInstance(info, "rolledback", null, null, null));
        // The service rolledback must not be left behind by the failed save.
        assertFalse(QueryServiceHelper.exists("aicc_service", new QFilter[] {new QFilter("number", QCP.equals, "rolledback")}));
    }

    @Test
    void llmServicesTurnActiveWithAnInstance() {
        // llm_chat stays inactive until it has an instance.
        assertEquals(false, service.getService("llm_chat").get("active"));
        addInstance("llm_chat", algorithmPort);
        assertEquals(List.of(Map.of("number", "llm_chat", "name", "对话大模型", "active", true, "llmType", "chat")),
                service.getLlmList());
        assertEquals(true, service.getService("llm_chat").get("active"));
        // echo has no llmType, so getService answers an empty map.
        assertTrue(service.getService("echo").isEmpty());
    }
}
