package com.ixrovel.flow.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Rocks Flow 模块自动装配入口
 * <p>
 * 通过 {@code rocks.flow.enabled=true} 开关控制模块加载。
 * 开启后扫描 {@code com.ixrovel.flow} 包下的组件，并导入 Flowable 配置。
 */
@Configuration
@ConditionalOnProperty(prefix = "rocks.flow", name = "enabled", havingValue = "true", matchIfMissing = false)
@ComponentScan(basePackages = "com.ixrovel.flow")
@Import(FlowableConfig.class)
public class RocksFlowConfiguration {
}
