/*
 * Maps sys_role_data_scope, where each row grants a role a piece of control data for a control
 * type and permission. It extends BaseEntity instead of DataEntity.
 */
package com.valtetra.modules.sys.entity;

import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;

/**
 * 角色数据权限Entity
 */
@Table(name = "sys_role_data_scope", alias = "a", label = "角色数据权限")
public class RoleDataScope extends BaseEntity<RoleDataScope> {

	private static final long serialVersionUID = 1L;
	/**
	 * All four columns are marked as key, so a row is identified only by the full combination.
	 */
	@Column(name = "role_code", attrName = "roleCode", label = "编码", isPK = true)
	private String roleCode;
	@Column(name = "ctrl_type", attrName = "ctrlType", label = "控制类型", isPK = true)
	private String ctrlType;
	@Column(name = "ctrl_data", attrName = "ctrlData", label = "控制数据", isPK = true)
	private String ctrlData;
	@Column(name = "ctrl_permi", attrName = "ctrlPermi", label = "控制权限", isPK = true)
	private String ctrlPermi;

	public RoleDataScope() {
	}

	/**
	 * ctrlData is left null, so an object built here gives only the role, type and permission.
	 */
	public RoleDataScope(String roleCode, String ctrlType, String ctrlPermi) {
		this.roleCode = roleCode;
		this.ctrlType = ctrlType;
		this.ctrlPermi = ctrlPermi;
	}

	public String getCtrlData() {
		return ctrlData;
	}
}
