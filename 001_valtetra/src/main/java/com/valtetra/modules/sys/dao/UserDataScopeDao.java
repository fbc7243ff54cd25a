package com.valtetra.modules.sys.dao;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.sys.entity.UserDataScope;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * 人员数据权限关联DAO接口
 */
@MyBatisDao
@ConditionalOnProperty(name="user.enabled", havingValue="true", matchIfMissing=true)
public interface UserDataScopeDao extends CrudDao<UserDataScope> {
	
}
