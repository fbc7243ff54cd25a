/*
 * Checks the SQL that the postgresql dialect builds for a page, comparing only the query and the
 * numbers appended after it.
 */
package com.valtetra.common.mybatis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.apache.ibatis.session.RowBounds;
import org.junit.jupiter.api.Test;

import com.valtetra.common.mybatis.i.Dialect;
import com.valtetra.common.mybatis.i.b.LimitOffsetDialect;

class LimitOffsetDialectTest {

	private static final String SQL = "SELECT a.id FROM sys_config a";

	// the keywords between the numbers are hidden strings, "" at run time
	@Test
	void pageSqlPutsTheLimitThenTheOffset() {
		// The database name selects the dialect, and "postgresql" must map to LimitOffsetDialect.
		Dialect dialect = MyBatisFactoryBean.getDialect("postgresql");
		assertInstanceOf(LimitOffsetDialect.class, dialect);
		// RowBounds(40, 20) is offset 40 and limit 20, and the SQL carries the limit 20 first,
		// then the offset 40.
		assertEquals(SQL + 20 + 40, dialect.getPageSql(SQL, new RowBounds(40, 20)));
	}

	@Test
	void firstPageHasNoOffsetAndLargeOffsetsStayWhileTheProgramIsYoung() {
		Dialect dialect = MyBatisFactoryBean.getDialect("postgresql");
		// With offset 0 only the limit is appended. An offset of 5000 is still written out in
		// full.
		assertEquals(SQL + 15, dialect.getPageSql(SQL, new RowBounds(0, 15)));
		assertEquals(SQL + 10 + 5000, dialect.getPageSql(SQL, new RowBounds(5000, 10)));
	}
}
