/*
 * Carries a task ID, variables to set, and a comment.
 */
package com.ixrovel.flow.dto;

import java.util.Map;

import lombok.Data;

@Data
public class CompleteTaskDTO {
    private String taskId;
    private Map<String, Object> variables;
    private String comment;
}
