package com.valtetra.common.shiro.realms;

import org.apache.commons.text.similarity.LevenshteinResults;

/**
 * Project name of commons-text's LevenshteinResults.
 */
public class iiIiIiiiiiIi extends LevenshteinResults {

	public iiIiIiiiiiIi(Integer distance, Integer insertCount, Integer deleteCount, Integer substituteCount) {
		super(distance, insertCount, deleteCount, substituteCount);
	}

	public static String true_(Object text) {
		return (String) text;
	}
}
