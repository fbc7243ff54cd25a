package com.valtetra.modules.sys.dao;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.sys.entity.UserRole;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * 用户和角色关联表DAO接口
 */
@MyBatisDao
@ConditionalOnProperty(name="user.enabled", havingValue="true", matchIfMissing=true)
public interface UserRoleDao extends CrudDao<UserRole> {
	
}
