/*
 * Maps sys_user_data_scope, where each row grants a user a piece of control data for a control
 * type and permission. It extends BaseEntity, like RoleDataScope.
 */
package com.valtetra.modules.sys.entity;

import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;

/**
 * 用户数据权限Entity
 */
@Table(name = "sys_user_data_scope", alias = "a", label = "用户数据权限")
public class UserDataScope extends BaseEntity<UserDataScope> {

	private static final long serialVersionUID = 1L;
	/**
	 * All four columns are marked as key, so a row is identified only by the full combination.
	 */
	@Column(name = "user_code", attrName = "userCode", label = "编码", isPK = true)
	private String userCode;
	@Column(name = "ctrl_type", attrName = "ctrlType", label = "控制类型", isPK = true)
	private String ctrlType;
	@Column(name = "ctrl_data", attrName = "ctrlData", label = "控制数据", isPK = true)
	private String ctrlData;
	@Column(name = "ctrl_permi", attrName = "ctrlPermi", label = "控制权限", isPK = true)
	private String ctrlPermi;

	public UserDataScope() {
	}

	/**
	 * ctrlData is left null, so an object built here gives only the user, type and permission.
	 */
	public UserDataScope(String userCode, String ctrlType, String ctrlPermi) {
		this.userCode = userCode;
		this.ctrlType = ctrlType;
		this.ctrlPermi = ctrlPermi;
	}

	public String getCtrlData() {
		return ctrlData;
	}
}
