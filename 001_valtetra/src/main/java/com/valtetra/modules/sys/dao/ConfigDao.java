package com.valtetra.modules.sys.dao;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.sys.entity.Config;

/**
 * 参数配置DAO接口
 */
@MyBatisDao
public interface ConfigDao extends CrudDao<Config> {
	
}
