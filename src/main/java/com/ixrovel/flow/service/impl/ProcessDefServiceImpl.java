/*
 * Wraps the Flowable RepositoryService to deploy BPMN resources and expose process definitions as
 * ProcessDefVO objects. Deployments come either from an uploaded file, which may be a zip of
 * several resources, or from an XML string stored under a generated resource name. Paging and
 * listing show only the newest version of each definition key. XML and diagram reads first look up
 * the definition and then stream the named resource out of its deployment.
 */
package com.ixrovel.flow.service.impl;

import com.ixrovel.common.result.PageResult;
import com.ixrovel.flow.service.ProcessDefService;
import com.ixrovel.flow.vo.ProcessDefVO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import lombok.RequiredArgsConstructor;

import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.Deployment;
import org.flowable.engine.repository.DeploymentBuilder;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.repository.ProcessDefinitionQuery;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@RequiredArgsConstructor
public class ProcessDefServiceImpl implements ProcessDefService {

    private final RepositoryService repositoryService;

    @Override
    public String deploy(String processName, MultipartFile file) {
        try {
            // The upload's process name becomes both the deployment name and its key, while
            // deployXml sets only the name.
            DeploymentBuilder builder = repositoryService.createDeployment()
                    .name(processName)
                    .key(processName);

            String fileName = file.getOriginalFilename();
            try (InputStream in = file.getInputStream()) {
                // The suffix test is case-sensitive, so "a.ZIP" takes the single-resource branch,
                // and so does a null filename.
                if (fileName != null && fileName.endsWith(".zip")) {
                    builder.addZipInputStream(new ZipInputStream(in));
                } else {
                    builder.addInputStream(fileName, in);
                }
            }

            Deployment deployment = builder.deploy();
            return deployment.getId();
        } catch (IOException e) {
            // Checked IO failures are rethrown unchecked, with the cause kept and its message
            // appended.
            throw new RuntimeException("部署流程文件失败: " + e.getMessage(), e);
        }
    }

    @Override
    public String deployXml(String processName, String bpmnXml) {
        // The resource name gets the ".bpmn20.xml" suffix so the engine parses it as BPMN, for
        // example "leave" becomes "leave.bpmn20.xml". The XML string is encoded as UTF-8.
        Deployment deployment = repositoryService.createDeployment()
                .name(processName)
                .addInputStream(processName + ".bpmn20.xml",
                        new ByteArrayInputStream(bpmnXml.getBytes(StandardCharsets.UTF_8)))
                .deploy();
        return deployment.getId();
    }

    @Override
    public PageResult<ProcessDefVO> page(int page, int size, String name, String key) {
        // latestVersion keeps only the highest version per key, so older versions of a definition
        // never appear in the page.
        ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery()
                .latestVersion()
                .orderByProcessDefinitionVersion().desc();

        if (name != null && !name.isEmpty()) {
            // Wrapping the filter in % gives a substring match, so "leave" matches
            // "annual-leave-v2". A null or empty filter is not applied at all.
            query.processDefinitionNameLike("%" + name + "%");
        }
        if (key != null && !key.isEmpty()) {
            query.processDefinitionKeyLike("%" + key + "%");
        }

        // The count runs on the same filtered query before paging, so the total matches the
        // filters and not just the rows on this page.
        long count = query.count();
        // Pages are 1-based. Page 3 with size 10 starts at offset 20 and returns at most 10 rows.
        List<ProcessDefinition> list = query.listPage((page - 1) * size, size);
        List<ProcessDefVO> voList = list.stream().map(this::toVO).collect(Collectors.toList());
        return PageResult.of(voList, count, page, size);
    }

    @Override
    public List<ProcessDefVO> listAll() {
        // Same filter and order as page, with no name or key filter and no paging.
        return repositoryService.createProcessDefinitionQuery()
                .latestVersion()
                .orderByProcessDefinitionVersion().desc()
                .list().stream()
                .map(this::toVO)
                .collect(Collectors.toList());
    }

    @Override
    public void suspend(String processDefId) {
        repositoryService.suspendProcessDefinitionById(processDefId);
    }

    @Override
    public void activate(String processDefId) {
        repositoryService.activateProcessDefinitionById(processDefId);
    }

    @Override
    public void delete(String deploymentId, boolean cascade) {
        // The argument is a deployment id, not a definition id. When cascade is true the engine
        // also removes the deployment's instances and history.
        repositoryService.deleteDeployment(deploymentId, cascade);
    }

    @Override
    public String getBpmnXml(String processDefId) {
        // A definition id names one exact version, so at most one row matches. A missing
        // definition raises an exception here, whereas getDiagram returns null.
        ProcessDefinition pd = repositoryService.createProcessDefinitionQuery()
                .processDefinitionId(processDefId)
                .singleResult();
        if (pd == null) {
            throw new RuntimeException("流程定义不存在: " + processDefId);
        }
        // The XML is read from the definition's main resource inside its deployment and decoded as
        // UTF-8.
        try (InputStream is = repositoryService.getResourceAsStream(
                pd.getDeploymentId(), pd.getResourceName())) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("读取 BPMN XML 失败", e);
        }
    }

    @Override
    public byte[] getDiagram(String processDefId) {
        ProcessDefinition pd = repositoryService.createProcessDefinitionQuery()
                .processDefinitionId(processDefId)
                .singleResult();
        // A missing definition, or one deployed without a diagram image, yields null rather than
        // an exception, so callers must handle an empty diagram.
        if (pd == null || pd.getDiagramResourceName() == null) {
            return null;
        }
        try (InputStream is = repositoryService.getResourceAsStream(
                pd.getDeploymentId(), pd.getDiagramResourceName())) {
            return is.readAllBytes();
        } catch (IOException e) {
            throw new RuntimeException("读取流程图失败", e);
        }
    }

    /**
     * Copies the definition's fields one to one into the view object and makes no further engine
     * calls.
     */
    private ProcessDefVO toVO(ProcessDefinition pd) {
        ProcessDefVO vo = new ProcessDefVO();
        vo.setId(pd.getId());
        vo.setName(pd.getName());
        vo.setKey(pd.getKey());
        vo.setVersion(pd.getVersion());
        vo.setDescription(pd.getDescription());
        vo.setCategory(pd.getCategory());
        vo.setDeploymentId(pd.getDeploymentId());
        vo.setSuspended(pd.isSuspended());
        vo.setTenantId(pd.getTenantId());
        vo.setResourceName(pd.getResourceName());
        vo.setDiagramResourceName(pd.getDiagramResourceName());
        return vo;
    }
}
