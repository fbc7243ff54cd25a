/*
 * Holds the template categories that XML binding maps to repeated category elements with no
 * wrapper element. It also has a static string transform that XORs characters, from the end
 * backwards, with two alternating keys.
 */
package com.valtetra.modules.gen.entity.config;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 代码生成模板分类列表对象
 */
public class GenTplCategoryList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<GenTplCategory> tplCategoryList;
    public static String true_(Object encodedObj) {
        String s = (String) encodedObj;
        int mask = 2 ^ 5;
        mask = (mask << 4) ^ (3 << 1);
        char[] chars = new char[s.length()];
        int i = s.length() - 1;

        int key1 = 4;
        // The keys work out to (4<<3)^4 = 32^4 = 36 here and 3^5 = 6 for key2.
        key1 = (key1 << 3) ^ 4;
        int key2 = 3;
        key2 = key2 ^ 5;

        // The last character is XORed with 36, the one before with 6, and so on in turn. A null
        // argument fails at s.length(), and a non-String argument fails at the cast.
        while (i >= 0) {
            chars[i] = (char) (s.charAt(i--) ^ key1);
            if (i < 0) break;
            chars[i] = (char) (s.charAt(i--) ^ key2);
        }

        return new String(chars);
    }

	/**
	 * Each GenTplCategory is written as its own category element directly under the parent.
	 */
	@JacksonXmlProperty(localName = "category")
	@JacksonXmlElementWrapper(localName = "category", useWrapping = false)
	public List<GenTplCategory> getTplCategoryList() {
		return tplCategoryList;
	}

	public void setTplCategoryList(List<GenTplCategory> tplCategoryList) {
		this.tplCategoryList = tplCategoryList;
	}

}
