/*
 * Marks a MyBatis DAO interface for registration. It is retained at runtime so it can be read
 * reflectively, and dataSourceName defaults to blank.
 */
package com.valtetra.common.mybatis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识 MyBatis 的 DAO 接口，启动时扫描注册
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MyBatisDao {
	String dataSourceName() default "";
}
