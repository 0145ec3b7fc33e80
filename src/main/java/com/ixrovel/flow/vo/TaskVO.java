package com.ixrovel.flow.vo;

import java.util.Date;

import lombok.Data;

/**
 * 待办任务视图对象
 *
 */
@Data
public class TaskVO {
    /** 任务ID */
    private String id;
    /** 任务名称 */
    private String name;
    /** 任务描述 */
    private String description;
    /** 审批人 */
    private String assignee;
    /** 拥有者 */
    private String owner;
    /** 任务创建时间 */
    private Date createTime;
    /** 任务到期时间 */
    private Date dueDate;
    /** 认领时间 */
    private Date claimTime;
    /** 流程实例ID */
    private String processInstanceId;
    /** 业务Key */
    private String businessKey;
    /** 流程定义ID */
    private String processDefId;
    /** 流程定义名称 */
    private String processDefName;
    /** 流程定义Key */
    private String processDefKey;
    /** 执行实例ID */
    private String executionId;
    /** 任务定义Key */
    private String taskDefinitionKey;
    /** 优先级 */
    private int priority;
    /** 分类 */
    private String category;
    /** 表单Key */
    private String formKey;
    /** 是否挂起 */
    private boolean suspended;
    /** 租户ID */
    private String tenantId;

}
