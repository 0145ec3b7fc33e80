/*
 * Carries a task ID and a user ID as request data.
 */
package com.ixrovel.flow.dto;

import lombok.Data;

@Data
public class AssignTaskDTO {
    private String taskId;
    private String userId;
}
