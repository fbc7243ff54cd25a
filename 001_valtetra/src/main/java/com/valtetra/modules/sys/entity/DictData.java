/*
 * Maps sys_dict_data, where each row gives a dictionary type, a label and a value, keyed by
 * dictCode. Only read access is exposed for type, label and value.
 */
package com.valtetra.modules.sys.entity;

import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;

/**
 * 字典数据Entity
 */
@Table(name = "sys_dict_data", alias = "a", label = "字典数据")
public class DictData extends DataEntity<DictData> {

	private static final long serialVersionUID = 1L;
	@Column(name = "dict_code", attrName = "dictCode", label = "字典编码", isPK = true)
	private String dictCode;
	@Column(name = "dict_type", attrName = "dictType", label = "字典类型")
	private String dictType;
	@Column(name = "dict_label", attrName = "dictLabel", label = "字典标签")
	private String dictLabel;
	@Column(name = "dict_value", attrName = "dictValue", label = "字典键值")
	private String dictValue;

	/**
	 * A no-argument constructor for framework instantiation.
	 */
	public DictData() {
	}

	public String getDictType() {
		return dictType;
	}

	public String getDictLabel() {
		return dictLabel;
	}

	public String getDictValue() {
		return dictValue;
	}
}
