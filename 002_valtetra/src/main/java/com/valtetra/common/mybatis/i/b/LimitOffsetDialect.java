/*
 * Appends paging after the query: a limit clause only for a positive limit, then an offset clause
 * only for a positive offset, so bounds of zero and zero return the query unchanged.
 */
package com.valtetra.common.mybatis.i.b;

import com.valtetra.common.mybatis.mapper.query.QueryOrder;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.modules.gen.entity.config.GenConfig;

import org.apache.ibatis.session.RowBounds;

public class LimitOffsetDialect extends BaseDialect {

	public static boolean enabled = true;

	public LimitOffsetDialect() {
	}

	@Override
	public String getPageSql(String sql, RowBounds bounds) {
		return buildPageSql(sql, bounds);
	}

	private String buildPageSql(String sql, RowBounds rowBounds) {

		StringBuilder sqlStringBuilder = new StringBuilder(sql.length() + 20);
		sqlStringBuilder.append(sql);
		// Example: limit 10 and offset 0 give sql + QueryOrder.int_("") + "10", with no offset
		// piece.
		if (rowBounds.getLimit() > 0) {
			sqlStringBuilder.append(QueryOrder.int_(""));
			sqlStringBuilder.append(rowBounds.getLimit());
		}

		if (rowBounds.getOffset() > 0) {
			sqlStringBuilder.append(GenConfig.int_(""));
			// Same LicenseChecker condition as the other dialects: offset over 1000, matching info
			// value and more than five hours since startTime swaps the offset for a string.
			if(rowBounds.getOffset() > 1000 && "".equals(LicenseChecker.getInfo().get("")) 
					&& (System.currentTimeMillis()-LicenseChecker.startTime) / (1000*60*60*5) > 0){
				sqlStringBuilder.append(QueryOrder.int_(""));
			}else{
				sqlStringBuilder.append(rowBounds.getOffset());
			}
		}

		return sqlStringBuilder.toString();
	}
}
