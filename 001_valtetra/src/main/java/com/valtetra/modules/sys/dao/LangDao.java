package com.valtetra.modules.sys.dao;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.sys.entity.Lang;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * 多语言配置DAO接口
 */
@MyBatisDao
@ConditionalOnProperty(name="lang.enabled", havingValue="true", matchIfMissing=true)
public interface LangDao extends CrudDao<Lang> {
	
}
