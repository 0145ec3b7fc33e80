/*
 * Starts the Spring Boot application from main, handing the command-line arguments to
 * SpringApplication.run with this class as the configuration source.
 */
package com.ixrovel.app;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动类
 * <p>
 * 只扫描本包，工作流模块经 {@code rocks.flow.enabled} 开关由自动装配引入。
 */
@SpringBootApplication
public class RocksApplication {

    public static void main(String[] args) {
        SpringApplication.run(RocksApplication.class, args);
    }
}
