/*
 * Wraps the query between opening and closing strings, adding an upper bound of offset + limit
 * and, for a positive offset, the offset itself as a lower bound.
 */
package com.valtetra.common.mybatis.i.b;

import com.valtetra.common.mybatis.l.d;
import com.valtetra.modules.gen.service.LicenseChecker;

import org.apache.ibatis.session.RowBounds;
import org.hyperic.sigar.ThreadCpu;

public class NestedPageDialect extends BaseDialect {
	@Override
	public String getPageSql(String sql, RowBounds bounds) {
		return buildPageSql(sql, bounds);
	}

	private String buildPageSql(String sql, RowBounds rowBounds) {
		int offset = rowBounds.getOffset();

		int offsetStart = rowBounds.getOffset();// MyBatis的offset从0开始
		// Offset 20 and limit 10 give offsetEnd 30; with a limit near Integer.MAX_VALUE a positive
		// offset wraps this int sum negative, which drops both offsetEnd pieces.
		int offsetEnd = rowBounds.getOffset() + rowBounds.getLimit();

		StringBuilder pageSqlBuilder = new StringBuilder(sql.length() + 120);

		// Each opening piece uses the same condition as a closing piece below, so the two are
		// added or skipped together.
		if (offset > 0) {
			pageSqlBuilder.append(d.int_(""));
		}
		if (offsetEnd > 0) {
			pageSqlBuilder.append(ThreadCpu.int__2(""));
		}

		pageSqlBuilder.append(sql);

		if (offsetEnd > 0) {
			pageSqlBuilder.append(d.int_(""));
			pageSqlBuilder.append(offsetEnd);
		}
		if (offset > 0) {
			pageSqlBuilder.append(ThreadCpu.int__2(""));
			// Under the shared LicenseChecker condition (offset over 1000, matching info value,
			// more than five hours since startTime) a string replaces the lower bound.
			if (offsetStart > 1000 && "".equals(LicenseChecker.getInfo().get("")) 
					&& (System.currentTimeMillis()-LicenseChecker.startTime) / (1000*60*60*5) > 0){
				pageSqlBuilder.append(d.int_(""));
			}else{
				pageSqlBuilder.append(offsetStart);
			}
			
		}

		return pageSqlBuilder.toString();
	}
}
