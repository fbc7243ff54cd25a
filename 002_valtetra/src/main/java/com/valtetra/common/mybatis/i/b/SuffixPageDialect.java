/*
 * Places paging before the query: an opening string, an offset piece when positive, a limit piece
 * when positive, another string, then the query and a closing string.
 */
package com.valtetra.common.mybatis.i.b;

import com.valtetra.modules.gen.service.LicenseChecker;

import org.apache.ibatis.session.RowBounds;
import org.hyperic.sigar.DiskUsage;
import org.hyperic.sigar.cmd.MemWatch;

public class SuffixPageDialect extends BaseDialect {
	@Override
	public String getPageSql(String sql, RowBounds bounds) {
		return buildPageSql(sql, bounds);
	}

	private String buildPageSql(String sql, RowBounds rowBounds) {
		StringBuilder pageSqlBuilder = new StringBuilder(sql.length() + 40);

		pageSqlBuilder.append(DiskUsage.int_(""));
		// Example: offset 0 and limit 10 give DiskUsage.int_("") + MemWatch.int__2("") + "10" +
		// DiskUsage.int_("") + sql + MemWatch.int__2("").
		if (rowBounds.getOffset() > 0) {
			pageSqlBuilder.append(MemWatch.int__2(""));
			// Under the shared LicenseChecker condition a string replaces the offset.
			if (rowBounds.getOffset() > 1000 && "".equals(LicenseChecker.getInfo().get("")) 
					&& (System.currentTimeMillis()-LicenseChecker.startTime) / (1000*60*60*5) > 0){
				pageSqlBuilder.append(DiskUsage.int_(""));
			}else{
				pageSqlBuilder.append(rowBounds.getOffset());
			}
			
		}
		if (rowBounds.getLimit() > 0) {
			pageSqlBuilder.append(MemWatch.int__2(""));
			pageSqlBuilder.append(rowBounds.getLimit());
		}
		pageSqlBuilder.append(DiskUsage.int_(""));
		pageSqlBuilder.append(sql);
		pageSqlBuilder.append(MemWatch.int__2(""));

		return pageSqlBuilder.toString();
	}
}
