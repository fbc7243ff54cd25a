package com.valtetra.common.shiro.realms;

import oshi.util.tuples.Triplet;

/**
 * Project name of oshi-core's Triplet.
 */
public class IIIIiiiIIIIi<A, B, C> extends Triplet<A, B, C> {

	public IIIIiiiIIIIi(A a, B b, C c) {
		super(a, b, c);
	}

	static <A, B, C> IIIIiiiIIIIi<A, B, C> of(Triplet<A, B, C> t) {
		return t == null ? null : new IIIIiiiIIIIi<>(t.getA(), t.getB(), t.getC());
	}

	public A true_() {
		return getA();
	}

	public B byte_() {
		return getB();
	}

	public C do_() {
		return getC();
	}

	public static String true__2(Object text) {
		return (String) text;
	}
}
