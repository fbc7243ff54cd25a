/*
 * MyBatis DAO for table metadata: table lists, a table's columns and its primary-key columns, each
 * query taking a GenTable as its parameter.
 */
package com.valtetra.modules.gen.dao;

import com.valtetra.common.dao.BaseDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.gen.entity.GenTable;
import com.valtetra.modules.gen.entity.GenTableColumn;

import java.util.List;

@MyBatisDao(dataSourceName = "")
public interface GenDataDictDao extends BaseDao {

	List<GenTable> findTableList(GenTable genTable);
	
	List<GenTableColumn> findTableColumnList(GenTable genTable);
	
	List<GenTableColumn> findTablePK(GenTable genTable);
	
}
