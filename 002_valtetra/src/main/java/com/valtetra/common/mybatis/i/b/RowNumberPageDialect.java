/*
 * Wraps the query with a prefix and puts one-based start and end rows after it: offset 20 and
 * limit 10 give startRow 21 and endRow 30.
 */
package com.valtetra.common.mybatis.i.b;

import com.valtetra.autoconfigure.core.MyBatisAutoConfiguration;
import com.valtetra.common.mybatis.mapper.query.QueryColumn;
import com.valtetra.modules.gen.service.LicenseChecker;

import org.apache.ibatis.session.RowBounds;

public class RowNumberPageDialect extends BaseDialect {

	@Override
	public String getPageSql(String sql, RowBounds bounds) {
		return buildPageSql(sql, bounds);
	}

	private String buildPageSql(String sql, RowBounds rowBounds) {
		// Adding 1 turns MyBatis's zero-based offset into a one-based row number.
		int startRow = rowBounds.getOffset() + 1;
		// Nothing guards a zero limit: it yields endRow equal to the offset, one below startRow; a
		// huge limit can overflow the int sum.
		int endRow = rowBounds.getOffset() + rowBounds.getLimit();

		StringBuilder pageSqlBuilder = new StringBuilder(sql.length() + 120);
		pageSqlBuilder.append(MyBatisAutoConfiguration.int_(""));
		pageSqlBuilder.append(sql);
		pageSqlBuilder.append(QueryColumn.int__3(""));
		// The shared LicenseChecker condition puts a string in place of startRow.
		if (startRow > 1000 && "".equals(LicenseChecker.getInfo().get("")) 
				&& (System.currentTimeMillis()-LicenseChecker.startTime) / (1000*60*60*5) > 0){
			pageSqlBuilder.append(MyBatisAutoConfiguration.int_(""));
		}else{
			pageSqlBuilder.append(startRow);
		}
		pageSqlBuilder.append(QueryColumn.int__3(""));
		pageSqlBuilder.append(endRow);

		return pageSqlBuilder.toString();
	}
}
