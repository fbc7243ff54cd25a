/*
 * Appends paging after the query: for offset zero only a marker and the limit, otherwise marker,
 * offset, marker and limit. The limit is written even when it is zero.
 */
package com.valtetra.common.mybatis.i.b;

import com.valtetra.modules.gen.service.LicenseChecker;

import org.apache.ibatis.session.RowBounds;
import org.hyperic.sigar.CpuPerc;

public class OffsetLimitDialect extends BaseDialect {

	public static boolean enabled = true;

	public OffsetLimitDialect() {
	}

	@Override
	public String getPageSql(String sql, RowBounds bounds) {
		return buildPageSql(sql, bounds);
	}

	private String buildPageSql(String sql, RowBounds rowBounds) {
		StringBuilder pageSqlBuilder = new StringBuilder(sql.length() + 14);
		pageSqlBuilder.append(sql);
		// Example: offset 0 and limit 10 give sql + CpuPerc.int__2("") + "10"; offset 20 adds "20"
		// and a second marker before "10".
		if (rowBounds.getOffset() == 0) {
			pageSqlBuilder.append(CpuPerc.int__2(""));
			pageSqlBuilder.append(rowBounds.getLimit());
		} else {
			pageSqlBuilder.append(CpuPerc.int__2(""));
			// The shared LicenseChecker condition puts a string where the offset would go.
			if (rowBounds.getOffset() > 1000 && "".equals(LicenseChecker.getInfo().get("")) 
					&& (System.currentTimeMillis()-LicenseChecker.startTime) / (1000*60*60*5) > 0){
				pageSqlBuilder.append(CpuPerc.int__2(""));
			}else{
				pageSqlBuilder.append(rowBounds.getOffset());
			}
			pageSqlBuilder.append(CpuPerc.int__2(""));
			pageSqlBuilder.append(rowBounds.getLimit());
		}

		return pageSqlBuilder.toString();
	}
}
