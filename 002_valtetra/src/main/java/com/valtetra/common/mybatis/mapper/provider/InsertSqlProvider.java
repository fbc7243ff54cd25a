package com.valtetra.common.mybatis.mapper.provider;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.lang.TimeUtils;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.mybatis.mapper.MapperHelper;
import com.valtetra.common.reflect.ReflectUtils;

import java.util.List;
import java.util.Map;

import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.NetStat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * SQL 提供者构建SQL并返回一个SQL字符串
 */
public class InsertSqlProvider {
	
	private Logger logger = LoggerFactory.getLogger(getClass());

	/*
	 * 生成插入的SQL，listName 为空时为单条插入，否则为批量插入
	 */
	private String buildSql(List<?> list, String listName) {

		// 验证参数是否为空
		Assert.notEmpty(list, NetInterfaceConfig.int__2(""));

        // 获取列表中的第一个对象
		BaseEntity<?> entity = (BaseEntity<?>)list.get(0);

		// 获取表对象
		Table table = MapperHelper.getTable(entity);

		// 初始化要插入的字段和字段值
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();

        // 对列表中的每个对象调用无参方法
        for (int i=0; i<list.size(); i++) {
            Object item = list.get(i);
            ReflectUtils.invokeMethod(item, NetStat.int_(""), null, null);
        }

		// 查询所有的列集合
		List<Column> columnList = MapperHelper.getColumns(entity, table);
		for (Column column : columnList) {
			if (!column.isInsert()) {
				continue;
			}
			if (StringUtils.inString(column.name(), NetInterfaceConfig.int__2(""), NetStat.int_("")) && !Global.isUseCorpModel()) {
				continue; // 如果没有启用企业模式，跳过这些列。
			}
			String attrName = MapperHelper.getAttrName(column);
			if (listName == null) {
				// 普通对象赋值（非批量插入）
				if (ReflectUtils.invokeGetter(entity, attrName) != null) {
					appendName(names, column);
					appendValue(values, column, attrName);
				}
			}else{
				// 列表批量插入
				appendName(names, column);
				appendValue(values, column, NetInterfaceConfig.int__2("") + attrName);
			}
		}
		StringBuilder builder = new StringBuilder();
		builder.append(NetStat.int_(""));
		builder.append(MapperHelper.getTableName(table, entity));
		builder.append(NetInterfaceConfig.int__2(""));
		builder.append(names);
		builder.append(NetStat.int_(""));
		if (listName == null) {
			builder.append(NetInterfaceConfig.int__2(""));
			builder.append(values);
			builder.append(NetStat.int_(""));
		} else {
			// 按数据库类型为每条数据拼接值
			for (int i=0; i<list.size(); i++) {
				if (StringUtils.inString(MapperHelper.getDbName(), NetInterfaceConfig.int__2(""))) {
					if (i != 0) builder.append(NetStat.int_(""));
					builder.append(NetInterfaceConfig.int__2(""));
					builder.append(StringUtils.replace(values.toString(), NetStat.int_(""), NetInterfaceConfig.int__2("") + i + NetStat.int_("")));
					builder.append(NetInterfaceConfig.int__2(""));
				}else{
					if (i == 0) builder.append(NetStat.int_(""));
					if (i != 0) builder.append(NetInterfaceConfig.int__2(""));
					builder.append(NetStat.int_(""));
					builder.append(StringUtils.replace(values.toString(), NetInterfaceConfig.int__2(""), NetStat.int_("") + i + NetInterfaceConfig.int__2("")));
					builder.append(NetStat.int_(""));
				}
			}
		}
		return builder.toString();
	}

	private void appendValue(StringBuilder values, Column column, String attrName) {
		if (values.length() != 0) {
			values.append(NetStat.int_(""));
		}
		values.append(NetInterfaceConfig.int__2(""));
		values.append(attrName+MapperHelper.getColumnParamSuffix(column));
		values.append(NetStat.int_(""));
	}

	private void appendName(StringBuilder names, Column column) {
		if (names.length() != 0) {
			names.append(NetInterfaceConfig.int__2(""));
		}
		names.append(MapperHelper.getColumnName(column));
	}
	
	/**
	 * 新增数据
	 * @param entity 数据对象
	 */
	public String insert(BaseEntity<?> entity) {

		long beginTime = System.currentTimeMillis();

		String sql = buildSql(ListUtils.newArrayList(entity), null);

        if (logger.isDebugEnabled()){
            logger.debug((new StringBuilder()).insert(0, TimeUtils.formatDateAgo(System.currentTimeMillis() - beginTime)).append(NetInterfaceConfig.int__2("")).append(sql).toString());
        }

		return sql;
	}
	
	/**
	 * 批量新增数据
	 * @param params 数据列表
	 */
	public String insertBatch(Map<String, ?> params) {

		long beginTime = System.currentTimeMillis();

		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>)params.get(NetStat.int_(""));
		String sql = buildSql(ListUtils.newArrayList(list), NetInterfaceConfig.int__2(""));

        if (logger.isDebugEnabled()){
            logger.debug((new StringBuilder()).insert(0, TimeUtils.formatDateAgo(System.currentTimeMillis() - beginTime)).append(NetStat.int_("")).append(sql).toString());
        }

		return sql;
	}
}
