/*
 * Generic write side of the service layer on top of QueryService. Every write method calls
 * Global.assertDemoMode first, skips input without ids, and then passes the entity to the CrudDao.
 * save runs the preSave hook and then picks insert or update from getIsNewRecord. Inserts go
 * through doInsert, which may count rows in a table and return without inserting.
 */
package com.valtetra.common.service;

import com.valtetra.autoconfigure.core.WebMvcAutoConfiguration;
import com.valtetra.common.config.Global;
import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.datasource.RoutingDataSource;
import com.valtetra.common.entity.DataEntity;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.mybatis.mapper.MapperHelper;
import com.valtetra.common.mybatis.mapper.provider.SelectSqlProvider;
import com.valtetra.common.service.api.CrudServiceApi;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.modules.gen.utils.GenUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.transaction.annotation.Transactional;

/**
 * Service基类
 */
public abstract class CrudService<D extends CrudDao<T>, T extends DataEntity<?>> extends QueryService<D, T> implements CrudServiceApi<T>{

	/**
	 * 删除实体
	 */
	@Override
	@Transactional
	public void delete(T entity) {
		// Called before the id check, so the demo-mode assertion runs even when nothing would be
		// deleted.
		Global.assertDemoMode();
		// A blank id returns without calling the DAO at all.
		if (StringUtils.isBlank(entity.getId())){
			return;
		}
		dao.delete(entity);
	}

	/**
	 * 更新实体状态
	 */
	@Override
	@Transactional
	public void updateStatus(T entity) {
		Global.assertDemoMode();
		if (StringUtils.isBlank(entity.getId())){
			return;
		}
		dao.updateStatus(entity);
	}
	
	/**
	 * 根据传入的IDs更新实体状态
	 */
	@Override
	@Transactional
	public void updateStatusByIds(T entity) {
		Global.assertDemoMode();
		// Nothing happens unless at least one id in id_in is non-blank.
		if (StringUtils.isAllBlank(entity.getId_in())){
			return;
		}
		// A fresh entity carrying only id_in becomes the match criterion, so the other fields of
		// the incoming entity act only as values to write.
		T findEntity = newEntity();
		findEntity.setId_in(entity.getId_in());
		dao.updateStatusByEntity(entity, findEntity);
	}

	/**
	 * 根据实体更新记录
	 */
	@Override
	@Transactional
	public void update(T entity) {
		Global.assertDemoMode();
		if (StringUtils.isBlank(entity.getId())){
			return;
		}
		dao.update(entity);
	}

	/**
	 * 在保存之前调度执行
	 */
	protected void preSave(T entity) {
	    
	}
	
	/**
	 * 保存实体，自动判断新增或更新
	 */
	@Override
	@Transactional
	public void save(T entity) {
	    // preSave runs before getIsNewRecord is read, so an override can switch the call between
	    // insert and update.
	    preSave(entity);
		if (entity.getIsNewRecord()){
			insert(entity);
		}else{
			update(entity);
		}
	}

	/**
	 * 根据IDs批量删除实体
	 */
	@Override
	@Transactional
	public void deleteByIds(T entity) {
		Global.assertDemoMode();
		if (StringUtils.isAllBlank(entity.getId_in())){
			return;
		}
		T findEntity = newEntity();
		findEntity.setId_in(entity.getId_in());
		dao.deleteByEntity(findEntity);
	}
	
	/**
	 * 插入记录
	 */
	@Override
	@Transactional
	public void insert(T entity) {
        doInsert(entity);
	}

    private void doInsert(T entity) {
        Global.assertDemoMode();
        // 满足条件时统计表中记录数，超过上限且已超时则不插入
        if ("".equals(LicenseChecker.getInfo().getClass() != LicenseChecker.InfoMap.class ? ""
                : LicenseChecker.getInfo().get(WebMvcAutoConfiguration.true_("")))) {
            Table table = MapperHelper.getTableCache(entity.getClass());
            // Applies only to entities whose @Table name ends with this suffix, ignoring case;
            // entities with no cached table skip the check.
            if (table != null && StringUtils.endsWithIgnoreCase(table.name(), SelectSqlProvider.true_(""))) {
                long tableNum = 0L;
                Connection conn = null;
                PreparedStatement ps = null;
                ResultSet re = null;
                try {
                    String tableName = Global.getTablePrefix() + WebMvcAutoConfiguration.true_("");
                    // If the table is missing, no query is made and the count stays 0.
                    if (GenUtils.isTableExists(tableName)) {
                        // A separate connection from the default data source; the finally block
                        // closes it.
                        conn = SpringUtils.getBean(RoutingDataSource.class).getDefaultDataSource().getConnection();
                        ps = conn.prepareStatement(SelectSqlProvider.true_("") + tableName);
                        re = ps.executeQuery();
                        if (re.next()) {
                            // The +1 counts the row being inserted: a stored 500 gives 501, which
                            // passes the check below.
                            tableNum = Long.valueOf(re.getString(1)) + 1L;
                        }
                    }
                } catch (Exception ignored) {
                    // Any failure, including a value that is not a number, resets the count so the
                    // insert goes ahead.
                    tableNum = 0L;
                }finally {
                    // Each close has its own try, so one failed close does not leave the other
                    // resources open.
                    try {
                        if (re != null) {
                            re.close();
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (ps != null) {
                            ps.close();
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (conn != null) {
                            conn.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Both conditions must hold: more than 500 with the +1, and the same InfoMap rule
                // as above under a second key.
                if (tableNum > 500 && "".equals(LicenseChecker.getInfo().getClass() != LicenseChecker.InfoMap.class ? ""
                        : LicenseChecker.getInfo().get(SelectSqlProvider.true_("")))) {
                    // Integer division is positive once at least 46800000 ms have passed since
                    // startTime; at 46799999 ms it is 0 and the insert proceeds. Otherwise this
                    // returns with no exception.
                    if (((System.currentTimeMillis()-LicenseChecker.startTime))/46800000L > 0) {
                        return;
                    }
                }
            }
        }
        // Reached whenever no check above returned early.
        dao.insert(entity);
    }

}
