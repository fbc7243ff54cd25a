/*
 * CRUD DAO for GenTable that adds one query returning a GenTable list for the given GenTable.
 */
package com.valtetra.modules.gen.dao;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.gen.entity.GenTable;

import java.util.List;

/**
 * 业务表信息DAO接口
 *
 */
@MyBatisDao
public interface GenTableDao extends CrudDao<GenTable> {

	List<GenTable> findGenBaseDirList(GenTable genTable);
	
	
}
