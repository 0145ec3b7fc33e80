/*
 * Implements the task views and task actions on top of Flowable's task, history, runtime and
 * repository services, mapping results into TaskVO and HistoricTaskVO. Runtime tasks feed the
 * to-do and candidate pages, historic tasks feed the done page, and historic process instances
 * feed the started page. Each mapped row makes extra lookups for the definition's name and key and
 * for the business key. Claiming checks the engine's thread-bound authenticated user, and
 * completing a task switches between resolve and complete based on the task's delegation state.
 */
package com.ixrovel.flow.service.impl;

import com.ixrovel.common.result.PageResult;
import com.ixrovel.flow.service.RocksTaskService;
import com.ixrovel.flow.vo.HistoricTaskVO;
import com.ixrovel.flow.vo.TaskVO;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.flowable.common.engine.impl.identity.Authentication;
import org.flowable.engine.HistoryService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.history.HistoricProcessInstanceQuery;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.DelegationState;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.task.api.history.HistoricTaskInstanceQuery;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class RocksTaskServiceImpl implements RocksTaskService {

    private final TaskService taskService;
    private final HistoryService historyService;
    private final RuntimeService runtimeService;
    private final RepositoryService repositoryService;

    @Override
    public PageResult<TaskVO> pageTodo(int page, int size, String assignee) {
        // Only tasks directly assigned to this user and not suspended are returned, newest first.
        TaskQuery query = taskService.createTaskQuery()
                .taskAssignee(assignee)
                .active()
                .orderByTaskCreateTime().desc();
        long count = query.count();
        List<Task> list = query.listPage((page - 1) * size, size);
        List<TaskVO> voList = list.stream().map(this::toVO).collect(Collectors.toList());
        return PageResult.of(voList, count, page, size);
    }

    @Override
    public PageResult<TaskVO> pageCandidate(int page, int size, String userId) {
        // Same paging and ordering as pageTodo, but matching tasks on candidate user rather than
        // assignee.
        TaskQuery query = taskService.createTaskQuery()
                .taskCandidateUser(userId)
                .active()
                .orderByTaskCreateTime().desc();
        long count = query.count();
        List<Task> list = query.listPage((page - 1) * size, size);
        List<TaskVO> voList = list.stream().map(this::toVO).collect(Collectors.toList());
        return PageResult.of(voList, count, page, size);
    }

    @Override
    public PageResult<HistoricTaskVO> pageDone(int page, int size, String assignee) {
        // Finished historic tasks of this assignee, most recently ended first.
        HistoricTaskInstanceQuery query = historyService.createHistoricTaskInstanceQuery()
                .taskAssignee(assignee)
                .finished()
                .orderByHistoricTaskInstanceEndTime().desc();
        long count = query.count();
        List<HistoricTaskInstance> list = query.listPage((page - 1) * size, size);
        List<HistoricTaskVO> voList = list.stream().map(this::toHistoricVO).collect(Collectors.toList());
        return PageResult.of(voList, count, page, size);
    }

    @Override
    public PageResult<TaskVO> pageStarted(int page, int size, String startUserId) {
        // 通过历史流程实例查找该用户发起的流程
        HistoricProcessInstanceQuery piQuery = historyService.createHistoricProcessInstanceQuery()
                .startedBy(startUserId)
                .orderByProcessInstanceStartTime().desc();
        // The total counts process instances, not tasks, and each row carries only instance-level
        // fields, with no task id, name or assignee.
        long count = piQuery.count();
        List<HistoricProcessInstance> piList = piQuery.listPage((page - 1) * size, size);
        List<TaskVO> voList = piList.stream()
                .map(this::toVOFromProcessInstance)
                .collect(Collectors.toList());
        return PageResult.of(voList, count, page, size);
    }

    @Override
    public TaskVO getById(String taskId) {
        // Only runtime tasks are found, so an already completed task id raises an exception here.
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        if (task == null) {
            throw new RuntimeException("任务不存在: " + taskId);
        }
        return toVO(task);
    }

    @Override
    public void claim(String taskId, String userId) {
        // The requested user must equal the user bound to the current thread by Authentication. A
        // null userId throws a NullPointerException before any engine call.
        if (!userId.equals(Authentication.getAuthenticatedUserId())) {
            throw new RuntimeException("只能以当前登录用户签收任务: " + userId);
        }
        taskService.claim(taskId, userId);
    }

    @Override
    public void unclaim(String taskId) {
        // Clears the assignee without checking who is calling.
        taskService.unclaim(taskId);
    }

    @Override
    public void complete(String taskId, Map<String, Object> variables, String comment) {
        if (variables != null && !variables.isEmpty()) {
            // Variables are stored before the task finishes, so conditions evaluated on completion
            // can read them. A null or empty map skips this step.
            taskService.setVariables(taskId, variables);
        }
        if (comment != null && !comment.isEmpty()) {
            // The comment is attached to the task, with the process instance id argument left
            // null.
            taskService.addComment(taskId, null, comment);
        }
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        // A delegated task is in the PENDING state. Resolving it hands it back to its owner
        // instead of finishing it. Every other case, including a task id that is not found, goes
        // to complete.
        if (task != null && task.getDelegationState() == DelegationState.PENDING) {
            taskService.resolveTask(taskId);
        } else {
            taskService.complete(taskId);
        }
    }

    @Override
    public void delegate(String taskId, String userId) {
        // The engine makes the current assignee the owner and the new user the assignee, with
        // state PENDING, which is what complete later checks.
        taskService.delegateTask(taskId, userId);
    }

    @Override
    public void transfer(String taskId, String userId) {
        // Only the assignee is replaced, with no owner or delegation state, so the new assignee's
        // complete finishes the task outright.
        taskService.setAssignee(taskId, userId);
    }

    @Override
    public Map<String, Object> getVariables(String taskId) {
        // Returns the variables visible from the task, which includes variables of its process
        // instance.
        return taskService.getVariables(taskId);
    }

    /**
     * Copies the task's own fields, then fills the process-level fields through enrichProcessInfo.
     */
    private TaskVO toVO(Task task) {
        TaskVO vo = new TaskVO();
        vo.setId(task.getId());
        vo.setName(task.getName());
        vo.setDescription(task.getDescription());
        vo.setAssignee(task.getAssignee());
        vo.setOwner(task.getOwner());
        vo.setCreateTime(task.getCreateTime());
        vo.setDueDate(task.getDueDate());
        vo.setClaimTime(task.getClaimTime());
        vo.setProcessInstanceId(task.getProcessInstanceId());
        vo.setExecutionId(task.getExecutionId());
        vo.setTaskDefinitionKey(task.getTaskDefinitionKey());
        vo.setPriority(task.getPriority());
        vo.setCategory(task.getCategory());
        vo.setFormKey(task.getFormKey());
        vo.setSuspended(task.isSuspended());
        vo.setTenantId(task.getTenantId());
        enrichProcessInfo(vo, task.getProcessDefinitionId(), task.getProcessInstanceId());
        return vo;
    }

    /**
     * Makes up to two extra lookups per task. The business key comes from the runtime instance, so
     * it stays null once that instance has ended.
     */
    private void enrichProcessInfo(TaskVO vo, String processDefinitionId, String processInstanceId) {
        vo.setProcessDefId(processDefinitionId);
        if (processDefinitionId != null) {
            ProcessDefinition pd = repositoryService.getProcessDefinition(processDefinitionId);
            if (pd != null) {
                vo.setProcessDefName(pd.getName());
                vo.setProcessDefKey(pd.getKey());
            }
        }
        if (processInstanceId != null) {
            ProcessInstance pi = runtimeService.createProcessInstanceQuery()
                    .processInstanceId(processInstanceId).singleResult();
            if (pi != null) {
                vo.setBusinessKey(pi.getBusinessKey());
            }
        }
    }

    /**
     * Same as enrichProcessInfo but reads the business key from history, so it is found even after
     * the instance has ended.
     */
    private void enrichHistoricProcessInfo(HistoricTaskVO vo, String processDefinitionId, String processInstanceId) {
        vo.setProcessDefId(processDefinitionId);
        if (processDefinitionId != null) {
            ProcessDefinition pd = repositoryService.getProcessDefinition(processDefinitionId);
            if (pd != null) {
                vo.setProcessDefName(pd.getName());
                vo.setProcessDefKey(pd.getKey());
            }
        }
        if (processInstanceId != null) {
            HistoricProcessInstance hpi = historyService.createHistoricProcessInstanceQuery()
                    .processInstanceId(processInstanceId).singleResult();
            if (hpi != null) {
                vo.setBusinessKey(hpi.getBusinessKey());
            }
        }
    }

    /**
     * Duration and end time come straight from the historic record, and deleteReason is set when
     * the task was removed rather than completed normally.
     */
    private HistoricTaskVO toHistoricVO(HistoricTaskInstance hti) {
        HistoricTaskVO vo = new HistoricTaskVO();
        vo.setId(hti.getId());
        vo.setName(hti.getName());
        vo.setAssignee(hti.getAssignee());
        vo.setOwner(hti.getOwner());
        vo.setCreateTime(hti.getCreateTime());
        vo.setClaimTime(hti.getClaimTime());
        vo.setEndTime(hti.getEndTime());
        vo.setDurationInMillis(hti.getDurationInMillis());
        vo.setDeleteReason(hti.getDeleteReason());
        vo.setProcessInstanceId(hti.getProcessInstanceId());
        vo.setProcessDefId(hti.getProcessDefinitionId());
        vo.setTaskDefinitionKey(hti.getTaskDefinitionKey());
        enrichHistoricProcessInfo(vo, hti.getProcessDefinitionId(), hti.getProcessInstanceId());
        return vo;
    }

    /**
     * createTime holds the instance's start time. Names and keys come from the historic record
     * itself, with no extra lookups.
     */
    private TaskVO toVOFromProcessInstance(HistoricProcessInstance hpi) {
        TaskVO vo = new TaskVO();
        vo.setProcessInstanceId(hpi.getId());
        vo.setProcessDefId(hpi.getProcessDefinitionId());
        vo.setProcessDefName(hpi.getProcessDefinitionName());
        vo.setProcessDefKey(hpi.getProcessDefinitionKey());
        vo.setCreateTime(hpi.getStartTime());
        vo.setBusinessKey(hpi.getBusinessKey());
        return vo;
    }
}
