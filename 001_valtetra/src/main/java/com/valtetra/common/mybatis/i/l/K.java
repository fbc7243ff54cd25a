/*
 * Holds a shared Sigar and the static string catch_. const__3 returns IiIIIiiiIiIi.true__11(url,
 * ctx), then copies IiIIIiiiIiIi.long_ into catch_, or try_ when long_ is null. int__12 only calls
 * IiIIIiiiIiIi.true__4.
 */
package com.valtetra.common.mybatis.i.l;

import com.valtetra.common.service.IiIIIiiiIiIi;

import org.hyperic.sigar.Sigar;

/**
 * The shared Sigar, and the application's base URL as the usage statistics record it.
 */
public final class K {

	public static final Sigar if_ = new Sigar();
	public static String catch_;

	public static void int__12() {
		IiIIIiiiIiIi.true__4();
	}

	public static boolean const__3(String url, String ctx) {
		boolean first = IiIIIiiiIiIi.true__11(url, ctx);
		catch_ = IiIIIiiiIiIi.long_ != null ? IiIIIiiiIiIi.long_ : IiIIIiiiIiIi.try_;
		return first;
	}
}
