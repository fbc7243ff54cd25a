/*
 * Wraps the cowwoc diff-match-patch library under snake_case method names: one library instance
 * computes the diff between two texts and renders a diff list as HTML.
 */
package com.valtetra.common.text;

import java.util.LinkedList;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff;

/**
 * 文本差异比较，委托给 diff-match-patch 库
 */
public class DiffMatchPatch {

	private final org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch dmp = new org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch();

	public LinkedList<Diff> diff_main(String text1, String text2) {
		return dmp.diffMain(text1, text2);
	}

	public String diff_prettyHtml(LinkedList<Diff> diffs) {
		return dmp.diffPrettyHtml(diffs);
	}

}
