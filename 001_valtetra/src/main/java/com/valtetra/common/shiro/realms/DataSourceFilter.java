/*
 * Druid filter-event adapter that stores a prefix at construction and keeps every inherited event
 * handler unchanged.
 */
package com.valtetra.common.shiro.realms;

import com.alibaba.druid.filter.FilterEventAdapter;

/**
 * 数据源过滤器链中的自定义过滤器，按数据源配置的前缀创建
 */
public class DataSourceFilter extends FilterEventAdapter {

	private final String prefix;

	public DataSourceFilter(String prefix) {
		this.prefix = prefix;
	}
}
