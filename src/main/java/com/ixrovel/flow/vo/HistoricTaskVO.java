package com.ixrovel.flow.vo;

import java.util.Date;

import lombok.Data;

/**
 * 历史任务信息
 *
 *
 */
@Data
public class HistoricTaskVO {

    /**
     * 任务ID
     */
    private String id;
    /**
     * 任务名称
     */
    private String name;
    /**
     * 签收人
     */
    private String assignee;
    /**
     * 拥有者用户ID
     */
    private String owner;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 签收时间(拾取任务时间)
     */
    private Date claimTime;
    /**
     * 完成时间
     */
    private Date endTime;
    /**
     * 任务耗时
     */
    private Long durationInMillis;
    /**
     * 删除理由
     */
    private String deleteReason;
    /**
     * 流程实例ID
     */
    private String processInstanceId;
    /**
     * 业务标识
     */
    private String businessKey;
    /**
     * 流程定义ID
     */
    private String processDefId;
    /**
     * 流程定义name
     */
    private String processDefName;
    /**
     * 流程定义key
     */
    private String processDefKey;
    /**
     * 任务定义key
     */
    private String taskDefinitionKey;
}
