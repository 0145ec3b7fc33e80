/*
 * Per-user task operations: paged views of assigned, candidate, finished and self-started work,
 * plus the claim, unclaim, complete, delegate and transfer actions on a single task and reading
 * its variables.
 */
package com.ixrovel.flow.service;

import com.ixrovel.common.result.PageResult;
import com.ixrovel.flow.vo.HistoricTaskVO;
import com.ixrovel.flow.vo.TaskVO;

import java.util.Map;

public interface RocksTaskService {

    /** 待办任务（assignee = userId） */
    PageResult<TaskVO> pageTodo(int page, int size, String assignee);

    /** 候选任务（candidateUser = userId） */
    PageResult<TaskVO> pageCandidate(int page, int size, String userId);

    /** 已办任务 */
    PageResult<HistoricTaskVO> pageDone(int page, int size, String assignee);

    /** 我发起的流程 */
    PageResult<TaskVO> pageStarted(int page, int size, String startUserId);

    TaskVO getById(String taskId);

    void claim(String taskId, String userId);

    void unclaim(String taskId);

    /** 完成任务，可传流程变量 */
    void complete(String taskId, Map<String, Object> variables, String comment);

    void delegate(String taskId, String userId);

    void transfer(String taskId, String userId);

    Map<String, Object> getVariables(String taskId);
}
