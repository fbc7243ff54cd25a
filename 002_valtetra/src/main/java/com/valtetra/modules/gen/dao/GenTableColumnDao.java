package com.valtetra.modules.gen.dao;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.gen.entity.GenTableColumn;

/**
 * 业务表字段信息DAO接口
 *
 */
@MyBatisDao
public interface GenTableColumnDao extends CrudDao<GenTableColumn> {
	
}
