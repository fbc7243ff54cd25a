/*
 * Holds one user's account and password dates together with an audit type and result, serving both
 * as argument to the audit queries and as the exported record. Its id is the user code, so getId
 * and setId go through userCode. Getters carry ExcelField annotations whose sort values, from 10
 * to 80, set the export column order, and JsonFormat writes dates to the minute. The three _like
 * getters return derived strings for loginCode, userName and officeCode and are kept out of JSON.
 */
package com.valtetra.modules.sys.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.shiro.realms.IIIiiiiiiiii;
import com.valtetra.common.shiro.realms.iIIiIiiIIIii;
import com.valtetra.common.utils.excel.annotation.ExcelField;

import java.util.Date;

/**
 * 审计Entity
 */
@Table
public class Audit extends DataEntity<Audit> {

	private static final long serialVersionUID = 1L;
	private Date endDate;		// 用户失效时间
	private Date pwdUpdateDate;		// 密码修改时间
	private Date pwdQuestUpdateDate;	// 密码问题修改时间
	private Date lastLoginDate;		// 最后登陆时间
	private String userCode; // 用户编号
	private String loginCode; // 登录账号
	private String userName; // 用户姓名
	private String officeCode;
	private String officeName;
	private String userType; // 用户类型
	private String menuCode; // 审计事件
	private String auditType; // 审计类型
	private String auditResult; // 审计结果
	private Integer pwdSecurityLevel;		// 密码安全级别
//审计类型
	public static final String AUDIT_TYPE_ALL = "0";//全部审计
	public static final String AUDIT_TYPE_INIT = "1";//初始用户审计
	public static final String AUDIT_TYPE_SIMPAL = "2";//简单密码审计
	public static final String AUDIT_TYPE_REGULAR = "3";//定期密码审计
	public static final String AUDIT_TYPE_LONGTERM = "4";//长期未用户审计
	public static final String AUDIT_TYPE_QUESTION = "5";//密码问题审计
	
	/**
	 * Overridden only to attach the export annotation; the value still comes from DataEntity.
	 */
	@ExcelField(title = "", dictType = "sys_status", align = ExcelField.Align.CENTER, words = 10, sort = 70)
	@Override
	public String getStatus() {
		return super.getStatus();
	}

	public void setPwdQuestUpdateDate(Date pwdQuestUpdateDate) {
		this.pwdQuestUpdateDate = pwdQuestUpdateDate;
	}

	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}

	/**
	 * Minute precision: JSON output drops seconds, so two changes within the same minute look
	 * identical.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm")
	@ExcelField(title = "密码修改时间", align = ExcelField.Align.CENTER, words = 25, sort = 50)
	public Date getPwdUpdateDate() {
		return pwdUpdateDate;
	}

	public Date getEndDate() {
		return endDate;
	}
	@JsonIgnore
	public String getLoginCode_like() {
		// The field sits between values from two realm helpers; string concatenation turns a null
		// loginCode into the text null, so the result itself is never null.
		return IIIiiiiiiiii.true_("") + loginCode + iIIiIiiIIIii.true_("");
	}
	@JsonIgnore
	public String getUserName_like() {
		return IIIiiiiiiiii.true_("") + userName + iIIiIiiIIIii.true_("");
	}

	/**
	 * Returns the createDate field inherited from DataEntity; the override exists to add export
	 * and JSON formatting.
	 */
	@ExcelField(title = "", align = ExcelField.Align.CENTER, words = 25, sort = 30)
	@Override
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm")
	public Date getCreateDate() {
		return createDate;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@ExcelField(title = "", align = ExcelField.Align.CENTER, sort = 10)
	public String getLoginCode() {
		return loginCode;
	}

	public void setAuditResult(String auditResult) {
		this.auditResult = auditResult;
	}
	@ExcelField(title = "", align = ExcelField.Align.LEFT, words = 60, sort = 40)
	public String getAuditResult() {
		return auditResult;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * No separate id is stored: setId writes userCode, so calling setId and setUserCode overwrites
	 * the same value, with the last call winning.
	 */
	@Override
	public void setId(String id) {
		this.setUserCode(id);
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	@Override
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setPwdUpdateDate(Date pwdUpdateDate) {
		this.pwdUpdateDate = pwdUpdateDate;
	}

	@JsonIgnore
	public String getOfficeCode_like() {
		return IIIiiiiiiiii.true_("") + officeCode + iIIiIiiIIIii.true_("");
	}

	public String getOfficeName() {
		return officeName;
	}

	/**
	 * Returns userCode, so it stays null until either setter has run.
	 */
	@Override
	public String getId() {
		return getUserCode();
	}

	public void setOfficeCode(String officeCode) {
		this.officeCode = officeCode;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm")
	@ExcelField(title = "最后登录时间", align = ExcelField.Align.CENTER, words = 25, sort = 60)
	public Date getLastLoginDate() {
		return lastLoginDate;
	}

	@ExcelField(title = "", dictType = "sys_user_type", align = ExcelField.Align.CENTER, words = 10, sort = 80)
	public String getUserType() {
		return userType;
	}

	public void setOfficeName(String officeName) {
		this.officeName = officeName;
	}

	public void setLastLoginDate(Date lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getAuditType() {
		return auditType;
	}

	public Date getPwdQuestUpdateDate() {
		return pwdQuestUpdateDate;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	@ExcelField(title = "", align = ExcelField.Align.CENTER, sort = 30)
	public String getOfficeCode() {
		return officeCode;
	}

	/**
	 * Integer rather than int, so an unset level stays null and must be checked before unboxing.
	 */
	public Integer getPwdSecurityLevel() {
		return pwdSecurityLevel;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setPwdSecurityLevel(Integer pwdSecurityLevel) {
		this.pwdSecurityLevel = pwdSecurityLevel;
	}

	/**
	 * Export sort 20 puts the user name after login code (10) and before office code and create
	 * date (both 30).
	 */
	@ExcelField(title = "", align = ExcelField.Align.CENTER, sort = 20)
	public String getUserName() {
		return userName;
	}

	public String getMenuCode() {
		return menuCode;
	}
}
