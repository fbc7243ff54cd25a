package com.valtetra.modules.sys.dao;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.sys.entity.User;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * 用户DAO接口
 */
@MyBatisDao
@ConditionalOnProperty(name="user.enabled", havingValue="true", matchIfMissing=true)
public interface UserDao extends CrudDao<User> {
	
}
