package com.ixrovel.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作日志注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RockLog {

    /**
     * 所属模块
     */
    String module() default "";

    /**
     * 操作名称
     */
    String operation() default "";

    /**
     * 操作类型
     */
    String type() default "";
}
