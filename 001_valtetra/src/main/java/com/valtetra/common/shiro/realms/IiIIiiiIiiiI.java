package com.valtetra.common.shiro.realms;

import java.util.Map;
import java.util.Set;

public interface IiIIiiiIiiiI {

	String true__2();

	Map<String, Set<String>> true_();

	Set<String> true__3();
}
