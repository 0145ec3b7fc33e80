/*
 * Checks the module as a whole. With the switch on, the OpenAPI document lists the three
 * controller tags and the Swagger UI page redirects. The nested class starts its own context with
 * rocks.flow.enabled=false and expects the flow endpoints to return 404.
 */
package com.ixrovel.flow.controller;

import static org.hamcrest.Matchers.hasItems;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ixrovel.app.RocksApplication;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 模块整体：rocks.flow.enabled 开关与接口文档
 */
class RocksFlowModuleTest extends FlowTestSupport {

    @Test
    void apiDocsHoldTheThreeTags() throws Exception {
        mvc.perform(get("/v3/api-docs"))
                .andExpect(jsonPath("$.tags[*].name", hasItems("流程定义", "流程实例", "任务管理")));
        // swagger-ui.html answers with a redirect rather than the page content.
        mvc.perform(get("/swagger-ui.html")).andExpect(status().is3xxRedirection());
    }

    /**
     * The different property gives this nested class its own application context, so the flow
     * beans are absent here while the outer context keeps them.
     */
    @SpringBootTest(classes = RocksApplication.class, properties = "rocks.flow.enabled=false")
    @AutoConfigureMockMvc
    @Nested
    class SwitchedOff {

        @Autowired
        MockMvc offMvc;

        @Test
        void flowEndpointsAreAbsent() throws Exception {
            // 404 shows that no handler is mapped for the flow paths once the switch is off.
            offMvc.perform(get("/flow/process-def/list")).andExpect(status().isNotFound());
            offMvc.perform(get("/flow/task/todo").param("assignee", "mgr1")).andExpect(status().isNotFound());
        }
    }
}
