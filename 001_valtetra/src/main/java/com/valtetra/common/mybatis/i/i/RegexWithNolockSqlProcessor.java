/*
 * Adapts PageHelper's regex-based with(nolock) replacer to SqlProcessor: preProcess calls replace
 * and postProcess calls restore. The two calls are meant to bracket the page rewrite.
 */
package com.valtetra.common.mybatis.i.i;

import com.github.pagehelper.dialect.replace.RegexWithNolockReplaceSql;
import com.valtetra.common.mybatis.i.SqlProcessor;

/**
 * 分页前后替换、还原 with(nolock)（委托 PageHelper 的正则替换）
 */
public class RegexWithNolockSqlProcessor extends RegexWithNolockReplaceSql implements SqlProcessor {

	@Override
	public String preProcess(String sql) {
		return replace(sql);
	}

	@Override
	public String postProcess(String sql) {
		return restore(sql);
	}
}
