/*
 * Maps sys_user_role, the link between users and roles. The user code and role code together form
 * the key.
 */
package com.valtetra.modules.sys.entity;

import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;

/**
 * 用户与角色关联Entity
 */
@Table(name = "sys_user_role", alias = "a", label = "用户与角色关联")
public class UserRole extends BaseEntity<UserRole> {

	private static final long serialVersionUID = 1L;
	/**
	 * A link is unique only as the pair of codes.
	 */
	@Column(name = "user_code", attrName = "userCode", label = "用户编码", isPK = true)
	private String userCode;
	@Column(name = "role_code", attrName = "roleCode", label = "角色编码", isPK = true)
	private String roleCode;

	public UserRole() {
	}
}
