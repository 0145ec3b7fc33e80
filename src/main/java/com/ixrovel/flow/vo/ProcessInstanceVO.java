/*
 * Carries one process instance's state, its process definition's ID, key, name and version, and
 * its current activity as plain fields, with accessors generated by Lombok's @Data.
 */
package com.ixrovel.flow.vo;

import java.util.Date;

import lombok.Data;

@Data
public class ProcessInstanceVO {
    private String id;
    private String processDefId;
    private String processDefKey;
    private String processDefName;
    /**
     * 流程定义版本
     */
    private int processDefVersion;
    private String businessKey;
    /**
     * 启动人
     */
    private String startUserId;
    private Date startTime;
    private Date endTime;
    /**
     * 是否挂起、是否结束
     */
    private boolean suspended;
    /**
     * A primitive boolean, so it reads false until set, unlike the nullable endTime.
     */
    private boolean ended;
    private String deleteReason;
    /**
     * 活动ID
     */
    private String activityId;
    /**
     * 活动名称
     */
    private String activityName;
}
