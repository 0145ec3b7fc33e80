package com.ixrovel.flow.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;

class TaskControllerTest extends FlowTestSupport {

    @Test
    void candidateListsUnclaimedTask() throws Exception {
        String taskId = taskOf(startLeave("fay"));
        // Before anyone claims the task, mgr2 sees it as a candidate; after mgr1 claims it, it is
        // gone from mgr2's candidate list.
        mvc.perform(get("/flow/task/candidate").param("userId", "mgr2"))
                .andExpect(jsonPath("$.rows[*].id", hasItem(taskId)));
        mvc.perform(claim(taskId, "mgr1"));
        mvc.perform(get("/flow/task/candidate").param("userId", "mgr2"))
                .andExpect(jsonPath("$.rows[*].id", not(hasItem(taskId))));
    }

    @Test
    void claimedTaskIsTodoAndRefusedToAnother() throws Exception {
        String taskId = taskOf(startLeave("fay"));
        // The header user bob differs from the userId parameter mgr1, so the service refuses the
        // claim.
        assertThat(failure(post("/flow/task/" + taskId + "/claim").header("X-User-Id", "bob").param("userId", "mgr1")))
                .contains("只能以当前登录用户签收任务: mgr1");
        mvc.perform(claim(taskId, "mgr1"));
        mvc.perform(todo("mgr1")).andExpect(jsonPath("$.rows[*].id", hasItem(taskId)));
        // A second claim fails in Flowable with an already claimed message, even though header and
        // parameter agree.
        assertThat(failure(claim(taskId, "mgr2"))).contains("already claimed");
        mvc.perform(post("/flow/task/" + taskId + "/unclaim"));
        mvc.perform(todo("mgr1")).andExpect(jsonPath("$.rows[*].id", not(hasItem(taskId))));
    }

    @Test
    void completeKeepsVariablesAndCommentThenTaskIsDone() throws Exception {
        String id = startLeave("fay");
        String taskId = taskOf(id);
        mvc.perform(claim(taskId, "mgr1"));
        mvc.perform(postJson("/flow/task/complete", "mgr1",
                "{\"taskId\":\"" + taskId + "\",\"variables\":{\"approved\":true},\"comment\":\"同意\"}"));
        // The completed task still shows up in mgr1's done list under its old ID.
        mvc.perform(get("/flow/task/done").param("assignee", "mgr1"))
                .andExpect(jsonPath("$.rows[*].id", hasItem(taskId)));
        // taskOf runs again after completion and finds the instance's next task, whose variables
        // hold both the new approved flag and the applicant set at start.
        mvc.perform(get("/flow/task/" + taskOf(id) + "/variables"))
                .andExpect(jsonPath("$.data.approved").value(true))
                .andExpect(jsonPath("$.data.applicant").value("fay"));
        // The comment's user is mgr1 because the X-User-Id header on the complete request named
        // mgr1.
        assertThat(taskService.getTaskComments(taskId)).singleElement()
                .satisfies(c -> assertThat(c.getFullMessage()).isEqualTo("同意"))
                .satisfies(c -> assertThat(c.getUserId()).isEqualTo("mgr1"));
    }

    @Test
    void startedListsOnlyTheStartersProcesses() throws Exception {
        String id = startLeave("alice");
        mvc.perform(get("/flow/task/started").param("startUserId", "alice"))
                .andExpect(jsonPath("$.rows[*].processInstanceId", hasItem(id)));
        // Total is exactly 0 only while no test starts a process as bob.
        mvc.perform(get("/flow/task/started").param("startUserId", "bob"))
                .andExpect(jsonPath("$.total").value(0));
    }

    @Test
    void getByIdAnswersTaskOrServiceMessage() throws Exception {
        String id = startLeave("fay");
        // The task view carries the definition key and the task name taken from the leave
        // resource.
        mvc.perform(get("/flow/task/" + taskOf(id)))
                .andExpect(jsonPath("$.data.processInstanceId").value(id))
                .andExpect(jsonPath("$.data.processDefKey").value("leave"))
                .andExpect(jsonPath("$.data.name").value("经理审批"));
        // An unknown task ID comes back as an exception from the service, as it does for
        // instances.
        assertThat(failure(get("/flow/task/no-such-id"))).contains("任务不存在: no-such-id");
    }

    @Test
    void delegatedTaskReturnsToOwnerThenMovesOn() throws Exception {
        String id = startLeave("fay");
        String taskId = taskOf(id);
        mvc.perform(claim(taskId, "mgr1"));
        // mgr1 stays the owner while bob gets the task.
        mvc.perform(postJson("/flow/task/delegate", "mgr1", "{\"taskId\":\"" + taskId + "\",\"userId\":\"bob\"}"));
        mvc.perform(todo("bob")).andExpect(jsonPath("$.rows[*].id", hasItem(taskId)));
        mvc.perform(postJson("/flow/task/complete", "bob", "{\"taskId\":\"" + taskId + "\"}"))
                .andExpect(jsonPath("$.code").value(200));
        mvc.perform(todo("mgr1")).andExpect(jsonPath("$.rows[*].id", hasItem(taskId)));
        mvc.perform(postJson("/flow/task/complete", "mgr1", "{\"taskId\":\"" + taskId + "\"}"));
        mvc.perform(todo("fay")).andExpect(jsonPath("$.rows[*].processInstanceId", hasItem(id)));
    }

    @Test
    void transferredTaskIsTheNewAssigneesTodo() throws Exception {
        String taskId = taskOf(startLeave("fay"));
        mvc.perform(claim(taskId, "mgr1"));
        mvc.perform(postJson("/flow/task/transfer", "mgr1", "{\"taskId\":\"" + taskId + "\",\"userId\":\"carol\"}"));
        mvc.perform(todo("carol")).andExpect(jsonPath("$.rows[*].id", hasItem(taskId)));
        mvc.perform(todo("mgr1")).andExpect(jsonPath("$.rows[*].id", not(hasItem(taskId))));
    }
}
