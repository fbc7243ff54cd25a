/*
 * Role mapper, created only when user.enabled is true or missing, adding two updates that return
 * the row count MyBatis reports and two list lookups that take a Role as filter.
 */
package com.valtetra.modules.sys.dao;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.sys.entity.Role;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * 角色DAO接口
 */
@MyBatisDao
@ConditionalOnProperty(name="user.enabled", havingValue="true", matchIfMissing=true)
public interface RoleDao extends CrudDao<Role> {
	
	public int updateDataScope(Role role);
	
	public int updateSysCodes(Role role);

	public List<Role> findListByUserPost(Role role);
	
	public List<Role> findListByUserCode(Role role);

}
