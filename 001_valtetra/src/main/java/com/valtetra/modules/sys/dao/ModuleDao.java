package com.valtetra.modules.sys.dao;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.sys.entity.Module;

/**
 * 模块DAO接口
 */
@MyBatisDao
public interface ModuleDao extends CrudDao<Module> {
	
}
