/*
 * Exposes process-instance operations under /flow/process-instance, each a thin pass-through to
 * ProcessInstanceService. Start unpacks StartProcessDTO into definition key, business key and
 * variables. Detail, suspend, activate and delete address an instance by the processInstanceId
 * path variable and wrap the outcome in Result. Paging returns the service's PageResult as is.
 */
package com.ixrovel.flow.controller;

import com.ixrovel.common.result.PageResult;
import com.ixrovel.common.result.Result;
import com.ixrovel.flow.dto.StartProcessDTO;
import com.ixrovel.flow.service.ProcessInstanceService;
import com.ixrovel.flow.vo.ProcessInstanceVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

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

/**
 * 流程实例管理
 * <p>
 * 启动/挂起/激活/删除流程实例，查询实例列表和详情。
 */
@RestController
@RequestMapping("/flow/process-instance")
@RequiredArgsConstructor
@Tag(name = "流程实例", description = "流程实例启动/挂起/终止/查询")
public class ProcessInstanceController {

    /**
     * Sole dependency, injected through the Lombok-generated constructor.
     */
    private final ProcessInstanceService processInstanceService;

    /**
     * Only three DTO fields are read, and processDefKey, businessKey and variables are forwarded
     * without any checks here.
     */
    @PostMapping("/start")
    @Operation(summary = "启动流程实例")
    public Result<ProcessInstanceVO> start(@RequestBody StartProcessDTO dto) {
        ProcessInstanceVO vo = processInstanceService.startProcess(
                dto.getProcessDefKey(), dto.getBusinessKey(), dto.getVariables());
        return Result.success(vo);
    }

    /**
     * finished is a boxed Boolean, so an absent parameter arrives as null, distinct from true and
     * false. page defaults to 1 and size to 20.
     */
    @GetMapping("/page")
    @Operation(summary = "分页查询流程实例")
    public PageResult<ProcessInstanceVO> page(@RequestParam(defaultValue = "1") int page,
                                              @RequestParam(defaultValue = "20") int size,
                                              @RequestParam(required = false) String processDefKey,
                                              @RequestParam(required = false) Boolean finished) {
        return processInstanceService.page(page, size, processDefKey, finished);
    }

    @GetMapping("/{processInstanceId}")
    @Operation(summary = "查询流程实例详情")
    public Result<ProcessInstanceVO> getById(@PathVariable String processInstanceId) {
        return Result.success(processInstanceService.getById(processInstanceId));
    }

    /**
     * suspend and activate return an empty success Result. Any exception thrown by the service
     * leaves the handler unchanged rather than being converted here.
     */
    @PutMapping("/{processInstanceId}/suspend")
    @Operation(summary = "挂起流程实例")
    public Result<Void> suspend(@PathVariable String processInstanceId) {
        processInstanceService.suspend(processInstanceId);
        return Result.success();
    }

    @PutMapping("/{processInstanceId}/activate")
    @Operation(summary = "激活流程实例")
    public Result<Void> activate(@PathVariable String processInstanceId) {
        processInstanceService.activate(processInstanceId);
        return Result.success();
    }

    /**
     * deleteReason defaults to the literal 手动删除 when the query parameter is absent, so the service
     * receives a non-null reason.
     */
    @DeleteMapping("/{processInstanceId}")
    @Operation(summary = "删除流程实例")
    public Result<Void> delete(@PathVariable String processInstanceId,
                               @RequestParam(defaultValue = "手动删除") String deleteReason) {
        processInstanceService.delete(processInstanceId, deleteReason);
        return Result.success();
    }
}
