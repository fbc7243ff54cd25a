/*
 * Holds the dictionary entries that XML binding maps to repeated dict elements with no wrapper
 * element. It also has a static string transform that XORs each character with one of two
 * alternating keys.
 */
package com.valtetra.modules.gen.entity.config;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 代码生成字典列表对象
 */
public class GenDictList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<GenDict> dictList;

	public void setDictList(List<GenDict> dict) {
		this.dictList = dict;
	}

	/**
	 * Wrapping is off, so each GenDict appears as its own dict element directly under the parent,
	 * not inside an extra container element.
	 */
	@JacksonXmlProperty(localName = "dict")
	@JacksonXmlElementWrapper(localName = "dict", useWrapping = false)
	public List<GenDict> getDictList() {
		return dictList;
	}
    public static String true_(Object encodedObj) {
        String s = (String) encodedObj;
        int mask = 2 ^ 5;
        mask = (mask << 4) ^ (5 << 1);
        char[] chars = new char[s.length()];
        int i = s.length() - 1;

        int key1 = 5;
        // The keys work out to (5<<3)^(5^4) = 40^1 = 41 here and (4<<3)^(3^5) = 32^6 = 38 for
        // key2.
        key1 = (key1 << 3) ^ (key1 ^ 4);
        int key2 = 4;
        key2 = (key2 << 3) ^ (3 ^ 5);

        // The loop walks backwards, so the last character is XORed with 38, the one before with
        // 41, and so on in turn. Because XOR undoes itself, applying the method twice gives back
        // the input.
        while (i >= 0) {
            chars[i] = (char) (s.charAt(i--) ^ key2);
            if (i < 0) break;
            chars[i] = (char) (s.charAt(i--) ^ key1);
        }

        return new String(chars);
    }
}
