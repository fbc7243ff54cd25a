package com.valtetra.common.shiro.realms;

import org.apache.commons.text.similarity.SimilarityScore;

/**
 * Project name of commons-text's SimilarityScore.
 */
public interface IiIIiiiiIiIi<R> extends SimilarityScore<R> {

	R true_(CharSequence left, CharSequence right);

	@Override
	default R apply(CharSequence left, CharSequence right) {
		return true_(left, right);
	}
}
