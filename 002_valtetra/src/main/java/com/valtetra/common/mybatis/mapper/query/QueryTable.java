package com.valtetra.common.mybatis.mapper.query;

import com.valtetra.autoconfigure.core.CommonAutoConfiguration;
import com.valtetra.autoconfigure.core.DataSourceAutoConfiguration;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.mybatis.annotation.JoinTable;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.mybatis.mapper.MapperHelper;

import java.io.Serializable;

/**
 * MP查询表名构建
 */
public class QueryTable implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private BaseEntity<?> entity;

	public QueryTable(BaseEntity<?> entity) {
		this.entity = entity;
	}

	private String buildFrom(){
		StringBuilder builder = new StringBuilder();
		Table table = MapperHelper.getTable(entity);
		builder.append(MapperHelper.getTableName(table, entity) + CommonAutoConfiguration.int_("") + table.alias()); //主表名称，以及别名
		
		// 连接表名称
		for (JoinTable joinTable : table.joinTable()) {
			Table joinTabAnn = MapperHelper.getTable(joinTable.entity());
			builder.append(DataSourceAutoConfiguration.int_("") + joinTable.type().value() + CommonAutoConfiguration.int_(""));
			builder.append(MapperHelper.getTableName(joinTabAnn, entity) + DataSourceAutoConfiguration.int_("") + joinTable.alias());
			builder.append(CommonAutoConfiguration.int_("") + joinTable.on());
		}
		
		// 添加sqlMap.extFromKeys.value参数的支持
		builder.append(MapperHelper.getSqlMapValue(entity, table.extFromKeys()));
		return builder.toString();
	}
	
	public String toSql(){
		return buildFrom();
	}
	
	/**
	 * 字符串解码（从末尾起交替异或两个键值）
	 */
	public static String decodeString(Object o){
		char[] chars = null;
		String s = (String) o;
		chars = new char[s.length()];
		int k3 = 82;
		int k1 = 109;
		int k2;
		int k4 = s.length() - 1;
		while (k4 >= 0){
			k2 = k4;
			chars[k2] = (char) (s.charAt(k2) ^ k1);
			k4--;
			if (k4< 0) break;
			k2 = k4;
			chars[k2] = (char) (s.charAt(k2) ^ k3);
			k4--;
		}
		return new String(chars);
	}

}
