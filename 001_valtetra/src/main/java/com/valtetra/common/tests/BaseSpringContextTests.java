/*
 * Base for JUnit 4 Spring tests that run transactionally with rollback and in method-name order.
 * Each test is timed: begin stores the start time and logs a message, and after logs the elapsed
 * milliseconds formatted by TimeUtils.
 */
package com.valtetra.common.tests;

import com.valtetra.common.j2cache.cache.support.utils.SpringJ2CacheConfigUtil;
import com.valtetra.common.lang.TimeUtils;
import com.valtetra.common.shiro.realms.IiiiiiiIIiIi;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.annotation.Rollback;
import org.springframework.test.context.junit4.AbstractTransactionalJUnit4SpringContextTests;

/**
 * 基础Spring Context JUnit测试类
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Rollback
public class BaseSpringContextTests extends AbstractTransactionalJUnit4SpringContextTests {

	protected long startTime;
	protected long endTime;
	protected DataSource dataSource;

	@After
	public void after() {
		endTime = System.currentTimeMillis();
		logger.info(IiiiiiiIIiIi.true_("") + TimeUtils.formatTime(endTime - startTime));
	}
	
	/**
	 * With required=false a missing DataSource bean may arrive as null. The guard then skips the
	 * parent setter, leaving jdbcTemplate and the dataSource field unset.
	 */
	@Autowired(required=false)
	@Override
	public void setDataSource(DataSource dataSource) {
		if (dataSource == null) {
			return;
		}
		super.setDataSource(dataSource);
		// Read back from the jdbcTemplate the parent setter just built.
		this.dataSource = jdbcTemplate.getDataSource();
	}
	
	@Before
    public void begin() {
        startTime = System.currentTimeMillis();
        logger.info(SpringJ2CacheConfigUtil.true_(""));
    }

    @Autowired
    public void setApplicationContextImpl(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

}
