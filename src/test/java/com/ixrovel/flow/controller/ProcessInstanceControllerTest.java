/*
 * Exercises the process-instance endpoints: start, paged search, lookup by ID, suspend and
 * activate, and delete with a reason. Each test starts its own leave instance through startLeave,
 * which also makes sure leave is deployed at version 1. Results are picked out by the returned
 * instance ID because instances from other tests share the engine.
 */
package com.ixrovel.flow.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;

class ProcessInstanceControllerTest extends FlowTestSupport {

    @Test
    void startAnswersDefinitionVersionAndStarter() throws Exception {
        // This first call only ensures leave is deployed; its instance is not checked.
        startLeave("erin");
        // Version 1 holds only because leave is never redeployed, and startUserId reflects the
        // X-User-Id header.
        mvc.perform(postJson("/flow/process-instance/start", "erin",
                        "{\"processDefKey\":\"leave\",\"businessKey\":\"L-9\",\"variables\":{\"applicant\":\"erin\"}}"))
                .andExpect(jsonPath("$.data.processDefVersion").value(1))
                .andExpect(jsonPath("$.data.businessKey").value("L-9"))
                .andExpect(jsonPath("$.data.startUserId").value("erin"));
    }

    @Test
    void pageFiltersByKeyAndFinished() throws Exception {
        String id = startLeave("erin");
        mvc.perform(get("/flow/process-instance/page").param("processDefKey", "leave").param("finished", "false"))
                .andExpect(jsonPath("$.rows[*].id", hasItem(id)));
        // A running instance must show up under finished=false and must not show up under
        // finished=true.
        mvc.perform(get("/flow/process-instance/page").param("finished", "true"))
                .andExpect(jsonPath("$.rows[*].id", not(hasItem(id))));
        // Filtering by key plain must leave out the leave instance.
        mvc.perform(get("/flow/process-instance/page").param("processDefKey", "plain"))
                .andExpect(jsonPath("$.rows[*].id", not(hasItem(id))));
    }

    @Test
    void getByIdAnswersInstanceOrServiceMessage() throws Exception {
        String id = startLeave("erin");
        mvc.perform(get("/flow/process-instance/" + id))
                .andExpect(jsonPath("$.data.id").value(id))
                .andExpect(jsonPath("$.data.ended").value(false));
        // An unknown ID comes back as an exception from the service rather than as a Result with
        // code 500.
        assertThat(failure(get("/flow/process-instance/no-such-id"))).contains("流程实例不存在: no-such-id");
    }

    @Test
    void suspendedInstanceReadsSuspendedAndLeavesTodoList() throws Exception {
        String id = startLeave("erin");
        String taskId = taskOf(id);
        mvc.perform(claim(taskId, "mgr3"));
        mvc.perform(put("/flow/process-instance/" + id + "/suspend"));
        mvc.perform(get("/flow/process-instance/" + id)).andExpect(jsonPath("$.data.suspended").value(true));
        mvc.perform(todo("mgr3"))
                .andExpect(jsonPath("$.rows[*].id", not(hasItem(taskId))));
        mvc.perform(put("/flow/process-instance/" + id + "/activate"));
        mvc.perform(get("/flow/process-instance/" + id)).andExpect(jsonPath("$.data.suspended").value(false));
        mvc.perform(todo("mgr3"))
                .andExpect(jsonPath("$.rows[*].id", hasItem(taskId)));
    }

    @Test
    void deleteEndsInstanceWithReason() throws Exception {
        String id = startLeave("erin");
        // After deletion the lookup still answers for the instance, now as ended and carrying the
        // reason that was given.
        mvc.perform(delete("/flow/process-instance/" + id).param("deleteReason", "撤回"));
        mvc.perform(get("/flow/process-instance/" + id))
                .andExpect(jsonPath("$.data.ended").value(true))
                .andExpect(jsonPath("$.data.deleteReason").value("撤回"));
    }
}
