package com.ixrovel.flow.controller;

import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ixrovel.app.RocksApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(classes = RocksApplication.class)
@AutoConfigureMockMvc
class ProcessDefControllerTest {

    @Autowired
    MockMvc mvc;

    @Test
    void deployedFileIsListed() throws Exception {
        MockMultipartFile file = new MockMultipartFile("file", "leave.bpmn20.xml", "text/xml",
                new ClassPathResource("leave.bpmn20.xml").getInputStream());
        mvc.perform(multipart("/flow/process-def/deploy").file(file).param("processName", "请假"))
                .andExpect(jsonPath("$.code").value(200));
        mvc.perform(get("/flow/process-def/list"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data[*].key", hasItem("leave")));
    }
}
