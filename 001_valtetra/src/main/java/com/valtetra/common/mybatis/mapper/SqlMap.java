package com.valtetra.common.mybatis.mapper;

public class SqlMap {

	public static String true_(Object text) {
		return (String) text;
	}
}
