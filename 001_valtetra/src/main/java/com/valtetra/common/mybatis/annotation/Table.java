/*
 * Maps an entity class to its table. MapperHelper.getTableName puts Global.getTablePrefix() in
 * front of name, and a non-blank alias qualifies column names in generated WHERE conditions.
 */
package com.valtetra.common.mybatis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体对应的表
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	String name() default "";
	String alias() default "";
	String label() default "";
	boolean nolock() default false;
	Column[] columns() default {};
	JoinTable[] joinTable() default {};
	String[] extFromKeys() default {};
	String[] extColumnKeys() default {};
	String orderBy() default "";
}
