/*
 * Runtime annotation on fields or getters that gives a column its title, dictionary type,
 * alignment, words value and sort order; title, align and sort have no default.
 */
package com.valtetra.common.utils.excel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Excel 导入导出的字段设置
 */
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelField {

	String title();

	String dictType() default "";

	Align align();

	int words() default -1;

	int sort();

	enum Align {
		LEFT, CENTER
	}
}
