/*
 * Maps sys_module, keyed by moduleCode. getId and setId read and write moduleCode, so the id and
 * the module code are one value. The stored version list is one comma-separated string, which
 * getVersions splits and getLastVersion reads from its end. The gen* and replaceFile fields have
 * no @Column, so they are not mapped columns.
 */
package com.valtetra.modules.sys.entity;

import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;

/**
 * 模块Entity
 */
@Table(name = "sys_module", alias = "a", label = "模块", columns = {
		@Column(name = "status", attrName = "status", label = "状态")
	})
public class Module extends DataEntity<Module> {

	private static final long serialVersionUID = 1L;
	@Column(name = "module_code", attrName = "moduleCode", label = "模块编码", isPK = true)
	private String moduleCode;
	@Column(name = "module_name", attrName = "moduleName", label = "模块名称")
	private String moduleName;
	@Column(name = "versions", attrName = "versions", label = "版本列表")
	private String versions;
	@Column(name = "current_version", attrName = "currentVersion", label = "当前版本")
	private String currentVersion;
	@Column(name = "upgrade_info", attrName = "upgradeInfo", label = "升级信息")
	private String upgradeInfo;
	// A primitive boolean, so a module defaults to false when it isn't set.
	@Column(name = "is_loader", attrName = "isLoader", label = "加载程序")
	private boolean isLoader;
	// genBaseDir, genFlag, replaceFile and tplCategory are not mapped to sys_module columns.
	private String genBaseDir;
	private String genFlag;
	private String replaceFile;
	private String tplCategory;

	public Module() {
	}

	// Sets only the key, which is enough to identify a module.
	public Module(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	@Override
	public String getId() {
		// The id comes from moduleCode, so id-based inherited logic works on the module code.
		return moduleCode;
	}

	@Override
	public void setId(String id) {
		// Setting the id overwrites moduleCode.
		this.moduleCode = id;
	}

	public boolean getIsLoader() {
		return isLoader;
	}

	/**
	 * 版本列表（逗号分隔）
	 */
	public String[] getVersions() {
		// A null list gives an empty array instead of null, so callers can always read length.
		return versions == null ? new String[0] : StringUtils.splitComma(versions);
	}

	public String getLastVersion() {
		String[] vs = getVersions();
		// For "1.0,1.1,2.0" the result is "2.0"; with no versions it returns null.
		return vs.length > 0 ? vs[vs.length - 1] : null;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public void setUpgradeInfo(String upgradeInfo) {
		this.upgradeInfo = upgradeInfo;
	}

	public String getGenBaseDir() {
		return genBaseDir;
	}

	public void setGenBaseDir(String genBaseDir) {
		this.genBaseDir = genBaseDir;
	}

	public String getGenFlag() {
		return genFlag;
	}

	public String getReplaceFile() {
		return replaceFile;
	}

	public String getTplCategory() {
		return tplCategory;
	}
}
