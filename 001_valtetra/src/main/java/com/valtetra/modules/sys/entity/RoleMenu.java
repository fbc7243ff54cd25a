/*
 * Maps sys_role_menu, the link between roles and menus. The role code and menu code together form
 * the key.
 */
package com.valtetra.modules.sys.entity;

import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;

/**
 * 角色与菜单关联Entity
 */
@Table(name = "sys_role_menu", alias = "a", label = "角色与菜单关联")
public class RoleMenu extends BaseEntity<RoleMenu> {

	private static final long serialVersionUID = 1L;
	/**
	 * A link is unique only as the pair of codes.
	 */
	@Column(name = "role_code", attrName = "roleCode", label = "角色编码", isPK = true)
	private String roleCode;
	@Column(name = "menu_code", attrName = "menuCode", label = "菜单编码", isPK = true)
	private String menuCode;

	public RoleMenu() {
	}
}
