/*
 * Lifecycle operations on process instances: starting one by definition key, paging and reading
 * instances from history, and suspending, activating or deleting running instances by id.
 */
package com.ixrovel.flow.service;

import com.ixrovel.common.result.PageResult;
import com.ixrovel.flow.vo.ProcessInstanceVO;

import java.util.Map;

public interface ProcessInstanceService {

    ProcessInstanceVO startProcess(String processDefKey, String businessKey, Map<String, Object> variables);

    PageResult<ProcessInstanceVO> page(int page, int size, String processDefKey, Boolean finished);

    ProcessInstanceVO getById(String processInstanceId);

    void suspend(String processInstanceId);

    void activate(String processInstanceId);

    void delete(String processInstanceId, String deleteReason);
}
