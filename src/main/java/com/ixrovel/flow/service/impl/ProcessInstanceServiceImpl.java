/*
 * Wraps Flowable's RuntimeService and HistoryService to start and manage process instances and
 * turn them into ProcessInstanceVO objects. Reads go through the history tables, so finished and
 * deleted instances can still be listed and fetched. Each historic row also triggers a runtime
 * lookup to fill in the suspended flag. Suspend, activate and delete work only through the runtime
 * service.
 */
package com.ixrovel.flow.service.impl;

import com.ixrovel.common.result.PageResult;
import com.ixrovel.flow.service.ProcessInstanceService;
import com.ixrovel.flow.vo.ProcessInstanceVO;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.flowable.engine.HistoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.history.HistoricProcessInstanceQuery;
import org.flowable.engine.runtime.ProcessInstance;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ProcessInstanceServiceImpl implements ProcessInstanceService {

    private final RuntimeService runtimeService;
    private final HistoryService historyService;

    @Override
    public ProcessInstanceVO startProcess(String processDefKey, String businessKey, Map<String, Object> variables) {
        // The key selects the latest deployed version of the definition. The business key and
        // variables are stored on the new instance.
        ProcessInstance instance = runtimeService.startProcessInstanceByKey(
                processDefKey, businessKey, variables);
        // Built from the runtime object, so the result has no end time and no delete reason.
        return toVO(instance);
    }

    @Override
    public PageResult<ProcessInstanceVO> page(int page, int size, String processDefKey, Boolean finished) {
        // Querying history rather than runtime lets finished instances show up, newest start
        // first.
        HistoricProcessInstanceQuery query = historyService.createHistoricProcessInstanceQuery()
                .orderByProcessInstanceStartTime().desc();

        if (processDefKey != null && !processDefKey.isEmpty()) {
            query.processDefinitionKey(processDefKey);
        }
        // A null flag applies no filter. True keeps only ended instances and false keeps only
        // running ones.
        if (finished != null) {
            if (finished) {
                query.finished();
            } else {
                query.unfinished();
            }
        }

        long count = query.count();
        // Pages are 1-based, so the offset is (page - 1) * size.
        List<HistoricProcessInstance> list = query.listPage((page - 1) * size, size);
        List<ProcessInstanceVO> voList = list.stream().map(this::toVOFromHistoric).collect(Collectors.toList());
        return PageResult.of(voList, count, page, size);
    }

    @Override
    public ProcessInstanceVO getById(String processInstanceId) {
        // Looking up history finds both running and ended instances, and an unknown id raises an
        // exception.
        HistoricProcessInstance hpi = historyService.createHistoricProcessInstanceQuery()
                .processInstanceId(processInstanceId)
                .singleResult();
        if (hpi == null) {
            throw new RuntimeException("流程实例不存在: " + processInstanceId);
        }
        return toVOFromHistoric(hpi);
    }

    @Override
    public void suspend(String processInstanceId) {
        runtimeService.suspendProcessInstanceById(processInstanceId);
    }

    @Override
    public void activate(String processInstanceId) {
        runtimeService.activateProcessInstanceById(processInstanceId);
    }

    @Override
    public void delete(String processInstanceId, String deleteReason) {
        // Removes a running instance. The reason is recorded and later returned as deleteReason by
        // the history-based reads.
        runtimeService.deleteProcessInstance(processInstanceId, deleteReason);
    }

    private ProcessInstanceVO toVO(ProcessInstance pi) {
        ProcessInstanceVO vo = new ProcessInstanceVO();
        vo.setId(pi.getId());
        vo.setProcessDefId(pi.getProcessDefinitionId());
        vo.setProcessDefKey(pi.getProcessDefinitionKey());
        vo.setProcessDefName(pi.getProcessDefinitionName());
        vo.setProcessDefVersion(pi.getProcessDefinitionVersion());
        vo.setBusinessKey(pi.getBusinessKey());
        vo.setStartUserId(pi.getStartUserId());
        vo.setStartTime(pi.getStartTime());
        vo.setSuspended(pi.isSuspended());
        vo.setEnded(pi.isEnded());
        vo.setActivityId(pi.getActivityId());
        return vo;
    }

    private ProcessInstanceVO toVOFromHistoric(HistoricProcessInstance hpi) {
        ProcessInstanceVO vo = new ProcessInstanceVO();
        vo.setId(hpi.getId());
        vo.setProcessDefId(hpi.getProcessDefinitionId());
        vo.setProcessDefKey(hpi.getProcessDefinitionKey());
        vo.setProcessDefName(hpi.getProcessDefinitionName());
        vo.setProcessDefVersion(hpi.getProcessDefinitionVersion());
        vo.setBusinessKey(hpi.getBusinessKey());
        vo.setStartUserId(hpi.getStartUserId());
        vo.setStartTime(hpi.getStartTime());
        vo.setEndTime(hpi.getEndTime());
        // An instance counts as ended exactly when history has an end time for it.
        vo.setEnded(hpi.getEndTime() != null);
        // Suspension is tracked only at runtime. An ended instance has no runtime row, so it
        // reports not suspended. This adds one extra query per row in a page.
        ProcessInstance pi = runtimeService.createProcessInstanceQuery().processInstanceId(hpi.getId()).singleResult();
        vo.setSuspended(pi != null && pi.isSuspended());
        vo.setDeleteReason(hpi.getDeleteReason());
        return vo;
    }
}
