/*
 * Serializable dictionary entry with value, label, type, description and classes. Its getters are
 * marked as XML attributes, so JAXB maps each property to an attribute, and toString returns the
 * value. It also holds a static character-by-character string transform.
 */
package com.valtetra.modules.gen.entity.config;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * 生成数据字典
 *
 */
public class GenDict implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String value;		// 键名
	private String label;		// 键值
	private String type;		// 类型
	private String description;	// 描述
	private String classes;

	public GenDict() {
	}
	
	public GenDict(String value, String label) {
		this.value = value;
		this.label = label;
	}

	@XmlAttribute
	public String getClasses() {
		return classes;
	}
	public void setClasses(String classes) {
		this.classes = classes;
	}

	@XmlAttribute
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@XmlAttribute
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@XmlAttribute
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@XmlAttribute
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * 解码<br>
	 * @param text 要解码的数据<br>
	 */
	public static String true_(Object text) {
		int key = ((2 ^ 5) << 3) ^ 4;
		String codes = (String)text; 
		char[] cs = new char[codes.length()];
		// Works in pairs from the end. The later index is XORed with two constants and the earlier
		// one with 4. For odd lengths, index 0 takes the first formula and the inner break stops
		// the loop. A null argument throws NullPointerException and a non-String one throws
		// ClassCastException.
		for (int i = codes.length()-1; i >= 0; i--) {
			cs[i] = (char) ((codes.charAt(i) ^ ((3 ^ 5) << 1)) ^ ((2 ^ 5) << 4));
			if (--i < 0) { break; }
			cs[i] = (char)(codes.charAt(i) ^ 4);
		}
		return new String(cs);
	}

}
