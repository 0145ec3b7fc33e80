/*
 * Exposes process-definition management over HTTP under /flow/process-def. Each endpoint binds
 * request parameters, the body or path variables, hands them unchanged to ProcessDefService and
 * wraps the outcome in Result; the paging endpoint is the exception and returns the service's
 * PageResult directly. The deploy endpoints return a deployment id, which is what delete takes.
 * Suspend, activate, xml and diagram take a process definition id instead, so callers need the two
 * kinds of id to address the right object.
 */
package com.ixrovel.flow.controller;

import com.ixrovel.common.result.PageResult;
import com.ixrovel.common.result.Result;
import com.ixrovel.flow.service.ProcessDefService;
import com.ixrovel.flow.vo.ProcessDefVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 流程定义管理
 * <p>
 * 部署/查询/挂起/激活/删除流程定义，获取 BPMN XML 和图形。
 */
@RestController
@RequestMapping("/flow/process-def")
@RequiredArgsConstructor
@Tag(name = "流程定义", description = "流程定义部署/挂起/激活/删除")
public class ProcessDefController {

    /**
     * Injected through the Lombok-generated constructor; the controller keeps no other state.
     */
    private final ProcessDefService processDefService;

    /**
     * Multipart upload; processName defaults to the empty string when omitted, so the service
     * receives "" rather than null.
     */
    @PostMapping("/deploy")
    @Operation(summary = "部署流程（上传 BPMN/ZIP 文件）")
    public Result<String> deploy(@RequestParam("file") MultipartFile file,
                                 @RequestParam(value = "processName", defaultValue = "") String processName) {
        String deploymentId = processDefService.deploy(processName, file);
        return Result.success(deploymentId);
    }

    /**
     * The whole request body is read as the BPMN XML string. processName is a required query
     * parameter, so a request without it is rejected before the service is reached.
     */
    @PostMapping("/deploy-xml")
    @Operation(summary = "部署流程（直接传入 BPMN XML）")
    public Result<String> deployXml(@RequestParam String processName,
                                    @RequestBody String bpmnXml) {
        String deploymentId = processDefService.deployXml(processName, bpmnXml);
        return Result.success(deploymentId);
    }

    /**
     * page defaults to 1 and size to 20, and both are forwarded as given without adjustment here.
     * name and key are optional filters that arrive as null when absent.
     */
    @GetMapping("/page")
    @Operation(summary = "分页查询流程定义")
    public PageResult<ProcessDefVO> page(@RequestParam(defaultValue = "1") int page,
                                         @RequestParam(defaultValue = "20") int size,
                                         @RequestParam(required = false) String name,
                                         @RequestParam(required = false) String key) {
        return processDefService.page(page, size, name, key);
    }

    @GetMapping("/list")
    @Operation(summary = "查询所有流程定义")
    public Result<List<ProcessDefVO>> list() {
        return Result.success(processDefService.listAll());
    }

    @PutMapping("/{processDefId}/suspend")
    @Operation(summary = "挂起流程定义")
    public Result<Void> suspend(@PathVariable String processDefId) {
        processDefService.suspend(processDefId);
        return Result.success();
    }

    @PutMapping("/{processDefId}/activate")
    @Operation(summary = "激活流程定义")
    public Result<Void> activate(@PathVariable String processDefId) {
        processDefService.activate(processDefId);
        return Result.success();
    }

    /**
     * Keyed by deployment id, not by definition id. cascade defaults to false and is passed
     * straight through to the service.
     */
    @DeleteMapping("/{deploymentId}")
    @Operation(summary = "删除流程定义")
    public Result<Void> delete(@PathVariable String deploymentId,
                               @RequestParam(defaultValue = "false") boolean cascade) {
        processDefService.delete(deploymentId, cascade);
        return Result.success();
    }

    @GetMapping("/{processDefId}/xml")
    @Operation(summary = "获取 BPMN XML")
    public Result<String> getBpmnXml(@PathVariable String processDefId) {
        return Result.success(processDefService.getBpmnXml(processDefId));
    }

    /**
     * A null from the service becomes a failed Result carrying the message 流程图不存在 rather than a
     * success with null data. Non-null bytes are returned as the success payload.
     */
    @GetMapping("/{processDefId}/diagram")
    @Operation(summary = "获取流程图图片")
    public Result<byte[]> getDiagram(@PathVariable String processDefId) {
        byte[] diagram = processDefService.getDiagram(processDefId);
        if (diagram == null) {
            return Result.fail("流程图不存在");
        }
        return Result.success(diagram);
    }
}
