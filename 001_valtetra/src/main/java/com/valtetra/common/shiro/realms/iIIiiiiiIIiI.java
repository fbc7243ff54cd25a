package com.valtetra.common.shiro.realms;

/**
 * Project name of commons-text's EditDistance.
 */
public interface iIIiiiiiIIiI<R> extends org.apache.commons.text.similarity.EditDistance<R> {

	R true_(CharSequence left, CharSequence right);

	@Override
	default R apply(CharSequence left, CharSequence right) {
		return true_(left, right);
	}
}
