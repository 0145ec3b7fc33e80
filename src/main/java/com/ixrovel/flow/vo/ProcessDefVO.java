package com.ixrovel.flow.vo;

import lombok.Data;

/**
 * 流程定义信息
 */
@Data
public class ProcessDefVO {
    /** 流程定义ID */
    private String id;
    /** 流程名称 */
    private String name;
    /** 流程Key */
    private String key;
    /** 版本号 */
    private int version;
    /** 描述 */
    private String description;
    /** 分类 */
    private String category;
    /** 部署ID */
    private String deploymentId;
    /** 是否挂起 */
    private boolean suspended;
    /** 租户ID */
    private String tenantId;
    /** BPMN 资源名称 */
    private String resourceName;
    /** 流程图资源名称 */
    private String diagramResourceName;
}
