/*
 * Exercises RoutingDataSource inside the running application. Named data sources are added, looked
 * up, replaced and removed; pools are closed when removed; and a JdbcTemplate is kept per name.
 * Each test uses its own "tw" name and removes it in finally, so later tests see no leftover
 * entry. The last test shows that DAO calls fail when no database is reachable.
 */
package com.valtetra.common.datasource;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.sql.Driver;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

import com.alibaba.druid.pool.DruidDataSource;
import com.valtetra.common.service.ServiceException;
import com.valtetra.modules.sys.dao.ConfigDao;
import com.valtetra.modules.sys.entity.Config;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RoutingDataSourceTest {

	@Autowired
	private RoutingDataSource routingDataSource;

	@Autowired
	private ConfigDao configDao;

	@Test
	void addsFindsAndRemovesANamedDataSource() {
		// SimpleDriverDataSource opens no connection when created, so registering it needs no
		// database.
		DataSource ds = new SimpleDriverDataSource();
		routingDataSource.addDataSource("twNamed", ds);
		try {
			assertSame(ds, routingDataSource.getDataSource("twNamed"));
		} finally {
			routingDataSource.removeDataSource("twNamed");
		}
		// Once removed, the name is unknown and lookup throws instead of returning null.
		assertThrows(NotFoundDataSourceException.class, () -> routingDataSource.getDataSource("twNamed"));
	}

	@Test
	void removingAPoolClosesIt() throws Exception {
		DruidDataSource pool = new DruidDataSource();
		// A mocked Driver lets init() succeed without a real database.
		pool.setDriver(mock(Driver.class));
		pool.setUrl("jdbc:tw:pool");
		pool.init();
		routingDataSource.addDataSource("twPool", pool);
		routingDataSource.removeDataSource("twPool");
		// Removal must close a Druid pool, not only take it out of the registry.
		assertTrue(pool.isClosed());
	}

	@Test
	void jdbcTemplateIsKeptPerNameAndDroppedWithItsDataSource() {
		DataSource ds = new SimpleDriverDataSource();
		routingDataSource.addDataSource("twTemplate", ds);
		try {
			JdbcTemplate template = routingDataSource.getJdbcTemplate("twTemplate");
			assertSame(ds, template.getDataSource());
			// A second lookup returns the same instance, so templates are cached per name.
			assertSame(template, routingDataSource.getJdbcTemplate("twTemplate"));
			DataSource replacing = new SimpleDriverDataSource();
			// Adding under a name already in use replaces the data source, and the template is
			// rebuilt for the new one instead of staying on the old one.
			routingDataSource.addDataSource("twTemplate", replacing);
			assertSame(replacing, routingDataSource.getJdbcTemplate("twTemplate").getDataSource());
		} finally {
			routingDataSource.removeDataSource("twTemplate");
		}
		// Removal drops the cached template too, so a later lookup fails just as getDataSource
		// does.
		assertThrows(NotFoundDataSourceException.class, () -> routingDataSource.getJdbcTemplate("twTemplate"));
	}

	@Test
	void aDataSourceThatCannotBeMadeIsNotAddedAndAnUnknownOneFailsValidation() {
		// A config that carries only a name cannot build a data source. The add throws and leaves
		// nothing registered under that name.
		assertThrows(ServiceException.class, () -> routingDataSource.addDataSource(new DataSourceConfig("twUnset")));
		assertThrows(NotFoundDataSourceException.class, () -> routingDataSource.getDataSource("twUnset"));
		// Validating a name that was never registered throws ServiceException, not
		// NotFoundDataSourceException.
		assertThrows(ServiceException.class, () -> routingDataSource.validateConnection("twUnknown"));
	}

	@Test
	void daoCallFailsWithoutADatabaseInsteadOfGivingAResult() {
		// The test setup has no reachable database, so a real query must throw rather than return
		// an empty list.
		assertThrows(RuntimeException.class, () -> configDao.findList(new Config()));
	}
}
