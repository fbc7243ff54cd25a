/*
 * Maps sys_user, keyed by userCode, which getId and setId also use. It holds login details, user
 * type, tenant code and name, password update time, and a list of roles. isSuperAdmin and isAdmin
 * compare the user type with two fixed strings, and superAdmin counts as admin.
 */
package com.valtetra.modules.sys.entity;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;

import java.util.Date;
import java.util.List;

/**
 * 用户Entity
 */
@Table(name = "sys_user", alias = "a", label = "用户", columns = {
		@Column(name = "status", attrName = "status", label = "状态"),
		@Column(name = "create_date", attrName = "createDate", label = "创建时间")
	})
public class User extends DataEntity<User> {

	private static final long serialVersionUID = 1L;
	// These constants are the user-type values that the admin checks compare against.
	private static final String USER_TYPE_SUPER_ADMIN = "superAdmin";
	private static final String USER_TYPE_ADMIN = "admin";
	@Column(name = "user_code", attrName = "userCode", label = "用户编码", isPK = true)
	private String userCode;
	@Column(name = "login_code", attrName = "loginCode", label = "登录账号")
	private String loginCode;
	@Column(name = "user_name", attrName = "userName", label = "用户昵称")
	private String userName;
	@Column(name = "password", attrName = "password", label = "登录密码")
	private String password;
	@Column(name = "user_type", attrName = "userType", label = "用户类型")
	private String userType;
	// attrName keeps the trailing underscore, so the attribute is corpCode_, not corpCode.
	@Column(name = "corp_code", attrName = "corpCode_", label = "租户代码")
	private String corpCode_;
	@Column(name = "corp_name", attrName = "corpName_", label = "租户名称")
	private String corpName_;
	@Column(name = "pwd_update_date", attrName = "pwdUpdateDate", label = "密码修改时间")
	private Date pwdUpdateDate;
	// Starts as an empty list, so getRoleList returns null only after setRoleList(null).
	private List<Role> roleList = ListUtils.newArrayList();

	public User() {
	}

	// Sets only the key, which is enough to identify a user.
	public User(String userCode) {
		this.userCode = userCode;
	}

	@Override
	public String getId() {
		// The id comes from userCode, so id-based inherited logic works on the user code.
		return userCode;
	}

	@Override
	public void setId(String id) {
		this.userCode = id;
	}

	/**
	 * 超级管理员
	 */
	public boolean isSuperAdmin() {
		// Calling equals on the constant means a null userType returns false without throwing.
		return USER_TYPE_SUPER_ADMIN.equals(userType);
	}

	/**
	 * 管理员（含超级管理员），不受数据权限限制
	 */
	public boolean isAdmin() {
		// A user of type superAdmin or admin returns true; any other value, or null, returns
		// false.
		return isSuperAdmin() || USER_TYPE_ADMIN.equals(userType);
	}

	public String getUserCode() {
		return userCode;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getUserType() {
		return userType;
	}

	public String getCorpCode_() {
		return corpCode_;
	}

	public void setCorpCode_(String corpCode_) {
		this.corpCode_ = corpCode_;
	}

	public String getCorpName_() {
		return corpName_;
	}

	public Date getPwdUpdateDate() {
		return pwdUpdateDate;
	}

	public List<Role> getRoleList() {
		return roleList;
	}

	public void setRoleList(List<Role> roleList) {
		this.roleList = roleList;
	}
}
