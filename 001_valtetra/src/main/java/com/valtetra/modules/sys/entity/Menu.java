/*
 * Maps sys_menu as a tree entity. menuCode is the key, and the fields hold the permission string,
 * owning system and owning modules. The table-level annotation adds a status column to the
 * mapping.
 */
package com.valtetra.modules.sys.entity;

import com.valtetra.common.entity.TreeEntity;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;

/**
 * 菜单Entity
 */
@Table(name = "sys_menu", alias = "a", label = "菜单", columns = {
		@Column(name = "status", attrName = "status", label = "状态")
	})
public class Menu extends TreeEntity<Menu> {

	private static final long serialVersionUID = 1L;
	// The primary key is menuCode, declared on the field.
	@Column(name = "menu_code", attrName = "menuCode", label = "菜单编码", isPK = true)
	private String menuCode;
	@Column(name = "permission", attrName = "permission", label = "权限标识")
	private String permission;
	@Column(name = "sys_code", attrName = "sysCode", label = "归属系统")
	private String sysCode;
	// moduleCodes is a single String column.
	@Column(name = "module_codes", attrName = "moduleCodes", label = "归属模块")
	private String moduleCodes;
	// roleCode and userCode have no @Column, so they are not mapped to sys_menu columns.
	private String roleCode;
	private String userCode;

	// A no-argument constructor for framework instantiation.
	public Menu() {
	}

	public String getPermission() {
		return permission;
	}

	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}

	public void setModuleCodes(String moduleCodes) {
		this.moduleCodes = moduleCodes;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
