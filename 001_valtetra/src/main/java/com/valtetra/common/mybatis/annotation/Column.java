/*
 * Annotation for one table column, placed on an entity field or inside the columns of Table or
 * JoinTable. A blank attrName makes MapperHelper derive the property name from name. A blank
 * jdbcType adds no type to the parameter placeholder.
 */
package com.valtetra.common.mybatis.annotation;

import com.valtetra.common.mybatis.mapper.query.QueryType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表的列（写在实体字段上，或写在 Table/JoinTable 的 columns 中）
 */
@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	String name();
	String attrName() default "";
	String label() default "";
	boolean isPK() default false;
	boolean isInsert() default true;
	boolean isTreeName() default false;
	QueryType queryType() default QueryType.EQ;
	String jdbcType() default "";
}
