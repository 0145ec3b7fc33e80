/*
 * Operations for managing deployed process definitions: deploying from an uploaded file or a raw
 * BPMN XML string, paging and listing definitions, suspending and activating them, deleting
 * deployments, and reading back their XML or diagram.
 */
package com.ixrovel.flow.service;

import com.ixrovel.common.result.PageResult;
import com.ixrovel.flow.vo.ProcessDefVO;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface ProcessDefService {

    String deploy(String processName, MultipartFile file);

    String deployXml(String processName, String bpmnXml);

    PageResult<ProcessDefVO> page(int page, int size, String name, String key);

    List<ProcessDefVO> listAll();

    void suspend(String processDefId);

    void activate(String processDefId);

    void delete(String deploymentId, boolean cascade);

    String getBpmnXml(String processDefId);

    byte[] getDiagram(String processDefId);
}
