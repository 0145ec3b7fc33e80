/*
 * Drives the process-definition endpoints over HTTP: deploying by file upload or as raw XML,
 * listing and paging with filters, suspending and activating, deleting with and without cascade,
 * and reading the stored XML and diagram. The tests use two BPMN resources: plain, which has no
 * diagram layout, and leave, reached through startLeave. Definitions pile up in the shared engine
 * across tests, so lookups take the first page row for a key and checks assert membership.
 */
package com.ixrovel.flow.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class ProcessDefControllerTest extends FlowTestSupport {

    /**
     * Needs at least one plain definition to be deployed already; otherwise rows[0] has no match
     * and JsonPath throws.
     */
    private String plainDefId() throws Exception {
        return read(get("/flow/process-def/page").param("key", "plain"), "$.rows[0].id");
    }

    /**
     * Sends no X-User-Id header, so the instance is started with no user.
     */
    private MockHttpServletRequestBuilder startPlain() {
        return post("/flow/process-instance/start").contentType(MediaType.APPLICATION_JSON)
                .content("{\"processDefKey\":\"plain\"}");
    }

    @Test
    void deployedFileIsListed() throws Exception {
        String deploymentId = deploy("plain.bpmn20.xml");
        // hasItem is used because the list also holds definitions deployed by other tests.
        mvc.perform(get("/flow/process-def/list"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data[*].deploymentId", hasItem(deploymentId)));
    }

    @Test
    void xmlDeployedWithoutDiagramInfoHasNoDiagram() throws Exception {
        // Reads the same resource as text so that it can be posted as the request body rather than
        // as a multipart file.
        String xml = new ClassPathResource("plain.bpmn20.xml").getContentAsString(StandardCharsets.UTF_8);
        String deploymentId = read(post("/flow/process-def/deploy-xml").param("processName", "plain")
                .contentType(MediaType.TEXT_XML).content(xml), "$.data");
        mvc.perform(get("/flow/process-def/page").param("key", "plain"))
                .andExpect(jsonPath("$.rows[0].deploymentId").value(deploymentId));
        // A definition deployed without diagram layout has no image, and the endpoint reports this
        // as a Result with code 500 and a message, not as an HTTP error or exception.
        mvc.perform(get("/flow/process-def/" + plainDefId() + "/diagram"))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("流程图不存在"));
    }

    @Test
    void pageFiltersByNameAndKey() throws Exception {
        startLeave("dora");
        deploy("plain.bpmn20.xml");
        // lea finds leave, so the key filter matches a part of the key; total 1 holds because
        // plain does not match and startLeave never deploys leave a second time.
        mvc.perform(get("/flow/process-def/page").param("key", "lea"))
                .andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.rows[0].key").value("leave"));
        // Every row for this name must be plain, so the leave definition's name does not contain
        // it.
        mvc.perform(get("/flow/process-def/page").param("name", "无图"))
                .andExpect(jsonPath("$.rows[*].key", everyItem(is("plain"))));
    }

    @Test
    void suspendedDefinitionCannotBeStarted() throws Exception {
        deploy("plain.bpmn20.xml");
        String id = plainDefId();
        mvc.perform(put("/flow/process-def/" + id + "/suspend")).andExpect(jsonPath("$.code").value(200));
        mvc.perform(get("/flow/process-def/page").param("key", "plain")).andExpect(jsonPath("$.rows[0].suspended").value(true));
        // While the definition is suspended, starting by key fails inside Flowable, and its
        // message, containing is suspended, reaches the test through failure.
        assertThat(failure(startPlain())).contains("is suspended");
        mvc.perform(put("/flow/process-def/" + id + "/activate")).andExpect(jsonPath("$.code").value(200));
        // After activation the same start request succeeds with code 200.
        mvc.perform(startPlain()).andExpect(jsonPath("$.code").value(200));
    }

    @Test
    void deploymentWithRunningInstanceIsDeletedOnlyWithCascade() throws Exception {
        String deploymentId = deploy("plain.bpmn20.xml");
        mvc.perform(startPlain());
        // Without cascade, the running instance still refers to the definition, so the delete
        // fails on the database foreign key named ACT_FK_EXE_PROCDEF.
        assertThat(failure(delete("/flow/process-def/" + deploymentId))).contains("ACT_FK_EXE_PROCDEF");
        // With cascade=true the running instance is removed as well, so the delete succeeds and
        // the deployment drops out of the list.
        mvc.perform(delete("/flow/process-def/" + deploymentId).param("cascade", "true"))
                .andExpect(jsonPath("$.code").value(200));
        mvc.perform(get("/flow/process-def/list"))
                .andExpect(jsonPath("$.data[*].deploymentId", not(hasItem(deploymentId))));
    }

    @Test
    void xmlAndDiagramOfDefinition() throws Exception {
        // Called only to make sure leave is deployed; the instance it starts is not used.
        startLeave("dora");
        String id = read(get("/flow/process-def/page").param("key", "leave"), "$.rows[0].id");
        // Leave's XML comes back as text holding its process element, and unlike plain it yields a
        // diagram, returned as a Base64 string.
        mvc.perform(get("/flow/process-def/" + id + "/xml"))
                .andExpect(jsonPath("$.data", containsString("<process id=\"leave\"")));
        // PNG 文件头 0x89 'P' 'N' 'G' 的 Base64
        mvc.perform(get("/flow/process-def/" + id + "/diagram"))
                .andExpect(jsonPath("$.data", startsWith("iVBORw0KGgo")));
    }
}
