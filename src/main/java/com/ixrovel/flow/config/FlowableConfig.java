package com.ixrovel.flow.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

/**
 * Flowable 引擎配置
 * <p>
 * 仅在 {@code rocks.flow.enabled=true} 时加载。
 */
@Configuration
@ConditionalOnProperty(prefix = "rocks.flow", name = "enabled", havingValue = "true", matchIfMissing = false)
public class FlowableConfig {
}
