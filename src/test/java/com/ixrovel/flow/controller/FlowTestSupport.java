/*
 * Shared base for the flow controller tests. It boots the whole application with MockMvc and
 * offers helpers that build requests, send them and pick values out of the JSON reply with
 * JsonPath. Requests run in one of two ways: read parses the body of a completed response, while
 * failure expects the service's exception to come out as a ServletException. Tests never clear
 * engine data between them, so subclasses find their own records by returned IDs and use hasItem
 * rather than exact lists. taskOf asks the engine's TaskService directly instead of going through
 * HTTP.
 */
package com.ixrovel.flow.controller;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.ixrovel.app.RocksApplication;
import com.jayway.jsonpath.JsonPath;

import jakarta.servlet.ServletException;

import org.flowable.engine.TaskService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 控制器测试公共部分：真实应用上下文，引擎使用内存 H2。
 * leave（请假流程）只部署一次，使其版本保持为 1。
 */
@SpringBootTest(classes = RocksApplication.class)
@AutoConfigureMockMvc
abstract class FlowTestSupport {

    @Autowired
    MockMvc mvc;

    @Autowired
    TaskService taskService;

    <T> T read(RequestBuilder request, String path) throws Exception {
        // The return type is unchecked, so the caller's expected type must match what JsonPath
        // yields; startLeave, for example, casts total to int.
        return JsonPath.read(mvc.perform(request).andReturn().getResponse().getContentAsString(), path);
    }

    /** MockMvc 不经错误页，服务抛出的异常原样抛出：返回其信息 */
    String failure(RequestBuilder request) {
        return assertThrows(ServletException.class, () -> mvc.perform(request)).getMessage();
    }

    String deploy(String fileName) throws Exception {
        // The part is named file, and fileName serves both as the classpath resource to upload and
        // as the processName parameter.
        MockMultipartFile file = new MockMultipartFile("file", fileName, "text/xml",
                new ClassPathResource(fileName).getInputStream());
        // $.data holds the deployment ID returned by the deploy endpoint.
        return read(multipart("/flow/process-def/deploy").file(file).param("processName", fileName), "$.data");
    }

    /** 启动请假流程（必要时先部署），返回流程实例ID */
    String startLeave(String userId) throws Exception {
        // Pages definitions by key leave, and a total of zero means none exists yet, so it
        // deploys; otherwise the existing definition is reused.
        if ((int) read(get("/flow/process-def/page").param("key", "leave"), "$.total") == 0) {
            deploy("leave.bpmn20.xml");
        }
        // The starter goes in twice, as the X-User-Id header and as the applicant variable, and
        // $.data.id is the new instance ID.
        return read(postJson("/flow/process-instance/start", userId,
                "{\"processDefKey\":\"leave\",\"variables\":{\"applicant\":\"" + userId + "\"}}"), "$.data.id");
    }

    /** 以 userId 身份（X-User-Id）提交 JSON */
    MockHttpServletRequestBuilder postJson(String url, String userId, String json) {
        return post(url).header("X-User-Id", userId).contentType(MediaType.APPLICATION_JSON).content(json);
    }

    MockHttpServletRequestBuilder todo(String assignee) {
        return get("/flow/task/todo").param("assignee", assignee);
    }

    MockHttpServletRequestBuilder claim(String taskId, String userId) {
        // The header and the userId parameter name the same user, which meets the rule, checked in
        // TaskControllerTest, that a task can only be claimed as the current user.
        return post("/flow/task/" + taskId + "/claim").header("X-User-Id", userId).param("userId", userId);
    }

    /** 流程实例当前任务ID */
    String taskOf(String processInstanceId) {
        // singleResult needs at most one active task on the instance, because Flowable throws when
        // there are several, and with none the getId call fails on null.
        return taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult().getId();
    }
}
