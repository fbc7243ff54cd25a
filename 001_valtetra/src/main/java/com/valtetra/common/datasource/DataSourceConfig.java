package com.valtetra.common.datasource;

public class DataSourceConfig {

	public static String true__2(Object text) {
		return (String) text;
	}
}
