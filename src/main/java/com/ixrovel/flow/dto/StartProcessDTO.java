/*
 * Request body carrying the inputs for starting a process instance.
 */
package com.ixrovel.flow.dto;

import java.util.Map;

import lombok.Data;

@Data
public class StartProcessDTO {
    private String processDefKey;
    private String businessKey;
    private Map<String, Object> variables;
}
