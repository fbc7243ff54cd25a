/*
 * Maps the sys_config table. Each parameter has a name, key, value and system-built-in flag, and
 * the primary key id is declared at table level. The current user is exposed for callers but kept
 * out of JSON output.
 */
package com.valtetra.modules.sys.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;

/**
 * 参数配置Entity
 */
@Table(name = "sys_config", alias = "a", label = "参数配置", columns = {
		@Column(name = "id", attrName = "id", label = "编号", isPK = true)
	})
public class Config extends DataEntity<Config> {

	private static final long serialVersionUID = 1L;
	// Each @Column ties a field to a sys_config column and gives it an attribute name and label.
	@Column(name = "config_name", attrName = "configName", label = "名称")
	private String configName;
	@Column(name = "config_key", attrName = "configKey", label = "参数键")
	private String configKey;
	@Column(name = "config_value", attrName = "configValue", label = "参数值")
	private String configValue;
	// isSys is a String flag, not a boolean.
	@Column(name = "is_sys", attrName = "isSys", label = "系统内置")
	private String isSys;

	// A no-argument constructor, needed by the mapping and serialization frameworks.
	public Config() {
	}

	/**
	 * 当前用户
	 */
	@JsonIgnore
	public User getCurrentUser() {
		// Delegates to the inherited currentUser(); @JsonIgnore stops it from being serialized as
		// a property.
		return currentUser();
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getConfigKey() {
		return configKey;
	}

	public void setConfigKey(String configKey) {
		this.configKey = configKey;
	}

	public String getConfigValue() {
		return configValue;
	}

	public void setConfigValue(String configValue) {
		this.configValue = configValue;
	}

	public String getIsSys() {
		return isSys;
	}

	public void setIsSys(String isSys) {
		this.isSys = isSys;
	}
}
