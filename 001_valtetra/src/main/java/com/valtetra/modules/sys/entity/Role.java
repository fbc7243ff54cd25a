/*
 * Maps sys_role, keyed by roleCode, with business scope and data scope columns. userCode has no
 * @Column and can only be set.
 */
package com.valtetra.modules.sys.entity;

import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;

/**
 * 角色Entity
 */
@Table(name = "sys_role", alias = "a", label = "角色")
public class Role extends DataEntity<Role> {

	private static final long serialVersionUID = 1L;
	/**
	 * The primary key is roleCode, declared on the field.
	 */
	@Column(name = "role_code", attrName = "roleCode", label = "角色编码", isPK = true)
	private String roleCode;
	@Column(name = "biz_scope", attrName = "bizScope", label = "业务范围")
	private String bizScope;
	@Column(name = "data_scope", attrName = "dataScope", label = "数据范围")
	private String dataScope;
	/**
	 * userCode is not a mapped sys_role column.
	 */
	private String userCode;

	/**
	 * A no-argument constructor for framework instantiation.
	 */
	public Role() {
	}

	public String getRoleCode() {
		return roleCode;
	}

	public String getBizScope() {
		return bizScope;
	}

	public String getDataScope() {
		return dataScope;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
