package com.valtetra.common.mybatis.mapper.query;

import com.valtetra.common.codec.EncodeUtils;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.entity.Page;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.mybatis.mapper.MapperHelper;

import java.io.Serializable;

/**
 * MP查询排序构建
 */
public class QueryOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	private BaseEntity<?> entity;
	private String orderBy;

	public QueryOrder(BaseEntity<?> entity) {
		this.entity = entity;
	}
	
	public String getOrderBy() {
		return EncodeUtils.sqlFilter(orderBy);
	}

	/**
	 * 构建排序语句
	 * @return
	 */
	private String buildSql(){
		StringBuilder orderByBuilder = new StringBuilder();
		Table table = MapperHelper.getTable(entity);
		appendOrderBy(orderByBuilder, table, entity, table.alias());
		return orderByBuilder.toString();
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * 添加排序
	 */
	private void appendOrderBy(StringBuilder orderByBuilder, Table table, BaseEntity<?> entity, String tabAlias){
		// 存在分页的判断和排序的设置
		if (entity.getPage() != null  && StringUtils.isNotBlank(entity.getPage().getOrderBy())){
			orderByBuilder.append(entity.getPage().getOrderBy());
			
		}
		// 判断实体对象中是否有自定义排序
		else if (!StringUtils.isBlank(this.getOrderBy())) {
			orderByBuilder.append(this.getOrderBy());
			
		}
		// 判断是否配置了自定义排序
		else if (!StringUtils.isBlank(table.orderBy())) {
			orderByBuilder.append(table.orderBy());
			
		}
		
		// 否则按照主键的升序排序
		else {
			String[] idColumnProps = StringUtils.split(entity.getIdColumnName(), QueryColumn.int__3(""));
			for (int i=0;i<idColumnProps.length; i++){
				if (i != 0) {
					orderByBuilder.append(Page.int_(""));
				}
				orderByBuilder.append(tabAlias + "." + idColumnProps[i]);
			}
		}
	}
	
	
	public String toSql(){
		return buildSql();
	}
	
	/**
	 * 字符串解码（从末尾起交替异或两个键值）
	 */
	public static String decodeString(Object o){
		char[] chars = null;
		String s = (String) o;
		chars = new char[s.length()];
		int k3 = 119;
		int k1 = 52;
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
