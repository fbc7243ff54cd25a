/*
 * Tree mapper for Menu rows, created only when user.enabled is true or missing; each of its three
 * lookups takes a Menu holding filter values and returns matching menus.
 */
package com.valtetra.modules.sys.dao;

import com.valtetra.common.dao.TreeDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.sys.entity.Menu;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * 菜单DAO接口
 */
@MyBatisDao
@ConditionalOnProperty(name="user.enabled", havingValue="true", matchIfMissing=true)
public interface MenuDao extends TreeDao<Menu> {
	
	public List<Menu> findByRoleCodes(Menu menu);
	
	public List<Menu> findByUserCode(Menu menu);

	public List<Menu> findByRoleCode(Menu menu);
	
	
}
