/*
 * Describes a table joined into an entity's queries: the join keyword, joined entity, alias, ON
 * clause and its columns. The empty @Target lets it appear only as a member of another annotation,
 * such as Table.joinTable.
 */
package com.valtetra.common.mybatis.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 连接表
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface JoinTable {

	enum Type {
		JOIN("JOIN"), LEFT_JOIN("LEFT JOIN"), RIGHT_JOIN("RIGHT JOIN");

		private final String value;

		Type(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	Type type() default Type.JOIN;
	Class<?> entity();
	String alias();
	String attrName() default "";
	String on();
	boolean lazy() default false;
	boolean nolock() default false;
	Column[] columns() default {};
}
