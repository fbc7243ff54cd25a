package com.valtetra.common.shiro.realms;

import oshi.util.tuples.Pair;

/**
 * Project name of oshi-core's Pair.
 */
public class IiiiiiiiiIiI<A, B> extends Pair<A, B> {

	public IiiiiiiiiIiI(A a, B b) {
		super(a, b);
	}

	static <A, B> IiiiiiiiiIiI<A, B> of(Pair<A, B> p) {
		return p == null ? null : new IiiiiiiiiIiI<>(p.getA(), p.getB());
	}

	public A true_() {
		return getA();
	}

	public B byte_() {
		return getB();
	}
}
