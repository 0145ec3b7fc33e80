/*
 * Task-center endpoints under /flow/task forward to RocksTaskService. The listing endpoints page
 * through pending, candidate, completed and self-started work for a user given as a required query
 * parameter, and return PageResult unchanged. The remaining endpoints take a task id from the path
 * or from a JSON body and wrap the outcome in Result. Claim, unclaim, complete, delegate and
 * transfer change a task, and only complete carries the RockLog annotation.
 */
package com.ixrovel.flow.controller;

import com.ixrovel.common.annotation.RockLog;
import com.ixrovel.common.result.PageResult;
import com.ixrovel.common.result.Result;
import com.ixrovel.flow.dto.AssignTaskDTO;
import com.ixrovel.flow.dto.CompleteTaskDTO;
import com.ixrovel.flow.service.RocksTaskService;
import com.ixrovel.flow.vo.HistoricTaskVO;
import com.ixrovel.flow.vo.TaskVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 任务中心
 * <p>
 * 待办/已办/签收/委派/转办/完成任务操作，
 * 任务详情、流程变量查询。
 */
@RestController
@RequestMapping("/flow/task")
@RequiredArgsConstructor
@Tag(name = "任务管理", description = "待办/已办/签收/委派/转办/完成")
public class TaskController {

    /**
     * Single dependency, injected through the Lombok-generated constructor; no state is shared
     * between requests here.
     */
    private final RocksTaskService rocksTaskService;

    /**
     * assignee is required, so a request without it is rejected before the service is called. page
     * and size default to 1 and 20.
     */
    @GetMapping("/todo")
    @Operation(summary = "分页查询待办任务")
    public PageResult<TaskVO> pageTodo(@RequestParam(defaultValue = "1") int page,
                                       @RequestParam(defaultValue = "20") int size,
                                       @RequestParam String assignee) {
        return rocksTaskService.pageTodo(page, size, assignee);
    }

    /**
     * Same paging defaults; the user is named by userId here rather than assignee.
     */
    @GetMapping("/candidate")
    @Operation(summary = "分页查询候选任务")
    public PageResult<TaskVO> pageCandidate(@RequestParam(defaultValue = "1") int page,
                                            @RequestParam(defaultValue = "20") int size,
                                            @RequestParam String userId) {
        return rocksTaskService.pageCandidate(page, size, userId);
    }

    /**
     * Returns HistoricTaskVO rather than TaskVO, so completed tasks use a different view type from
     * the pending and candidate lists.
     */
    @GetMapping("/done")
    @Operation(summary = "分页查询已办任务")
    public PageResult<HistoricTaskVO> pageDone(@RequestParam(defaultValue = "1") int page,
                                               @RequestParam(defaultValue = "20") int size,
                                               @RequestParam String assignee) {
        return rocksTaskService.pageDone(page, size, assignee);
    }

    /**
     * Keyed by startUserId, and the result is still paged as TaskVO.
     */
    @GetMapping("/started")
    @Operation(summary = "分页查询我发起的流程")
    public PageResult<TaskVO> pageStarted(@RequestParam(defaultValue = "1") int page,
                                          @RequestParam(defaultValue = "20") int size,
                                          @RequestParam String startUserId) {
        return rocksTaskService.pageStarted(page, size, startUserId);
    }

    @GetMapping("/{taskId}")
    @Operation(summary = "查询任务详情")
    public Result<TaskVO> getById(@PathVariable String taskId) {
        return Result.success(rocksTaskService.getById(taskId));
    }

    /**
     * The variables come back as a name-to-value map wrapped in Result.
     */
    @GetMapping("/{taskId}/variables")
    @Operation(summary = "获取流程变量")
    public Result<Map<String, Object>> getVariables(@PathVariable String taskId) {
        return Result.success(rocksTaskService.getVariables(taskId));
    }

    /**
     * claim needs userId as a query parameter, while unclaim below takes only the task id.
     */
    @PostMapping("/{taskId}/claim")
    @Operation(summary = "签收任务")
    public Result<Void> claim(@PathVariable String taskId,
                              @RequestParam String userId) {
        rocksTaskService.claim(taskId, userId);
        return Result.success();
    }

    @PostMapping("/{taskId}/unclaim")
    @Operation(summary = "取消签收")
    public Result<Void> unclaim(@PathVariable String taskId) {
        rocksTaskService.unclaim(taskId);
        return Result.success();
    }

    /**
     * Reads taskId, variables and comment from CompleteTaskDTO. The RockLog annotation tags the
     * call with module 任务管理, operation 完成任务 and type APPROVE.
     */
    @PostMapping("/complete")
    @Operation(summary = "完成任务")
    @RockLog(module = "任务管理", operation = "完成任务", type = "APPROVE")
    public Result<Void> complete(@RequestBody CompleteTaskDTO dto) {
        rocksTaskService.complete(dto.getTaskId(), dto.getVariables(), dto.getComment());
        return Result.success();
    }

    /**
     * delegate and transfer both bind AssignTaskDTO and pass the same taskId and userId. They
     * differ only in which service method is called.
     */
    @PostMapping("/delegate")
    @Operation(summary = "委派任务")
    public Result<Void> delegate(@RequestBody AssignTaskDTO dto) {
        rocksTaskService.delegate(dto.getTaskId(), dto.getUserId());
        return Result.success();
    }

    @PostMapping("/transfer")
    @Operation(summary = "转办任务")
    public Result<Void> transfer(@RequestBody AssignTaskDTO dto) {
        rocksTaskService.transfer(dto.getTaskId(), dto.getUserId());
        return Result.success();
    }
}
