/*
 * Builds page and count SQL through a SqlProcessor chosen at construction from a Global property.
 * Page SQL is pre-processed, rewritten by PageHelper's SqlServerParser, post-processed, and then
 * the text of Long.MIN_VALUE is swapped for the offset and that of Long.MAX_VALUE for the limit.
 * Other dialects here extend it and override getPageSql, yet still run this constructor.
 */
package com.valtetra.common.mybatis.i.b;

import com.valtetra.autoconfigure.core.SessionAutoConfiguration;
import com.valtetra.common.config.Global;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.i.SqlProcessor;
import com.valtetra.common.mybatis.i.i.RegexWithNolockSqlProcessor;
import com.valtetra.common.mybatis.i.i.SimpleWithNolockSqlProcessor;
import com.valtetra.modules.gen.service.LicenseChecker;

import com.github.pagehelper.parser.SqlServerParser;
import org.apache.ibatis.session.RowBounds;
import org.hyperic.sigar.Uptime;

public class PageDialect extends BaseDialect {
	protected SqlServerParser sqlServerParser = new SqlServerParser();

	private String buildPageSql(String sql, RowBounds rowBounds) {
		// The order matters: preProcess sees the raw query, the parser sees its result, and
		// postProcess sees the parsed page SQL.
		sql = sqlProcessor.preProcess(sql);
		sql = sqlServerParser.convertToPageSql(sql, null, null);
		sql = sqlProcessor.postProcess(sql);

		// Under the shared LicenseChecker condition (offset over 1000, matching info value, more
		// than five hours since startTime) the offset placeholder gets a string instead of the
		// number.
		if (rowBounds.getOffset()>1000 && "".equals(LicenseChecker.getInfo().get("")) 
				&& (System.currentTimeMillis()-LicenseChecker.startTime) / (1000*60*60*5) > 0){
			sql = sql.replace(String.valueOf(Long.MIN_VALUE), SessionAutoConfiguration.int_(""));
		}else{
			sql = sql.replace(String.valueOf(Long.MIN_VALUE), String.valueOf(rowBounds.getOffset()));
		}
		// String.replace swaps every occurrence, so each spot holding that text gets the limit.
		sql = sql.replace(String.valueOf(Long.MAX_VALUE), String.valueOf(rowBounds.getLimit()));
		return sql;
	}

	public PageDialect() {
		// An empty property or one matching the first string picks the simple processor, a match
		// on the second picks the regex one, and anything else is loaded as a class name by
		// reflection.
		String sp = Global.getProperty(Uptime.int__3(""));
		if(StringUtils.isEmpty(sp) || SessionAutoConfiguration.int_("").equalsIgnoreCase(sp)){
			sqlProcessor = new SimpleWithNolockSqlProcessor();
		}else if(Uptime.int__3("").equalsIgnoreCase(sp)){
			sqlProcessor = new RegexWithNolockSqlProcessor();
		}else{
			try {
				// The class needs a public no-arg constructor and must implement SqlProcessor; any
				// failure, including a failed cast, becomes a RuntimeException without the cause
				// attached.
				sqlProcessor = (SqlProcessor) Class.forName(sp).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(SessionAutoConfiguration.int_("")
					+ SqlProcessor.class.getCanonicalName()+Uptime.int__3(""));
			}
		}
	}
	
	@Override
	public String getPageSql(String sql, RowBounds bounds) {
		return buildPageSql(sql, bounds);
	}

	/*
	 * Generate count sql.
	 */
	@Override
	public String getCountSql(String sql) {
		// Count SQL passes through the same processor hooks as page SQL.
		sql = sqlProcessor.preProcess(sql);
		sql = countSqlParser.getSmartCountSql(sql);
		sql = sqlProcessor.postProcess(sql);
		return sql;
	}

	/**
	 * Set only by the constructor and protected, so subclasses can reach it.
	 */
	protected SqlProcessor sqlProcessor;
}
