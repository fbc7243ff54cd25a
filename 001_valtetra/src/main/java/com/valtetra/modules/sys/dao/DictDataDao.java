package com.valtetra.modules.sys.dao;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.sys.entity.DictData;

/**
 * 字典数据DAO接口
 */
@MyBatisDao
public interface DictDataDao extends CrudDao<DictData> {
	
}
