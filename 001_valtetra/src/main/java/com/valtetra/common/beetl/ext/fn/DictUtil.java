/*
 * Static template helpers that pass dictionary lookups by type through to DictUtils: the JSON
 * list, the full list, label from value and value from label, in single and plural forms. Each
 * overload without a default passes an empty string as the default. decodeText maps a string
 * character by character using XOR against a key built from its caller's method and class names.
 */
package com.valtetra.common.beetl.ext.fn;

import com.valtetra.modules.sys.entity.DictData;
import com.valtetra.modules.sys.utils.DictUtils;

import java.util.List;

/**
 * 字典表
 */
public class DictUtil { //字典

    public static String json(String type) {
        return DictUtils.getDictListJson(type);
    }

    public static String labels(String type, String values) {
        return DictUtils.getDictLabels(type, values,"");
    }

    public static String labels(String type, String values, String defaultValue) {
        return DictUtils.getDictLabels(type, values, defaultValue);
    }

    public static String label(String type, String value) {
        return DictUtils.getDictLabel(type, value,"");
    }

    public static String label(String type, String value, String defaultLabel) {
        return DictUtils.getDictLabel(type, value, defaultLabel);
    }

    public static List<DictData> list(String type) {
        return DictUtils.getDictList(type);
    }

    public static String values(String type, String labels) {
        return DictUtils.getDictValues(type, labels,"");
    }

    public static String values(String type, String labels, String defaultValue) {
        return DictUtils.getDictValues(type, labels, defaultValue);
    }

    public static String value(String type, String label) {
        return DictUtils.getDictValue(type, label, "");
    }

    public static String value(String type, String label, String defaultValue) {
        return DictUtils.getDictValue(type, label, defaultValue);
    }

	/**
	 * Decodes a string using a key built from the calling method and class name.
	 */
	public static String decodeText(Object input) {
		// Index 1 of a fresh stack trace is the frame that called decodeText, so the key depends
		// on the caller, and moving a call into another method or class changes the output.
		StackTraceElement element = new LinkageError().getStackTrace()[1];
		StringBuffer keyBuffer = new StringBuffer(element.getClassName());
		// The key is the method name followed by the class name.
		keyBuffer.insert(0, element.getMethodName());
		String key = keyBuffer.toString();
		int keyIndex = key.length() - 1;
		int extend_41 = 2 << 3;
		extend_41 ^= (3 ^ 5);
		int extend_211 = 2 ^ 5;
		extend_211 = extend_211 << 4;
		extend_211 ^= 5;
		// A non-String input throws ClassCastException here, and a null input throws
		// NullPointerException on the next line; an empty string yields an empty result.
		String value = (String) input;
		char[] cs = new char[value.length()];
		int remainIndex = value.length() - 1;
		int keyLastIndex = keyIndex;
		// Walks the input from its last character backward in pairs that share one key character.
		// The later character of each pair is XORed with extend_211 and the earlier with
		// extend_41. The key index then drops by one per pair, wrapping back to the key's end
		// after reaching zero.
		while (remainIndex >= 0){
			cs[remainIndex] = (char) (extend_211 ^ (value.charAt(remainIndex) ^ key.charAt(keyIndex)));
			remainIndex--;
			if (remainIndex >= 0) {
				cs[remainIndex] = (char) (extend_41 ^ (value.charAt(remainIndex) ^ key.charAt(keyIndex)));
				remainIndex--;
				keyIndex--;
				if (keyIndex < 0) {
					keyIndex = keyLastIndex;
				}
			}
		}
		return new String(cs);
	}
}
