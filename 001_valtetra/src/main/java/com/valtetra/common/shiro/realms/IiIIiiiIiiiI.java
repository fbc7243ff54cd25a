/*
 * Declares a type exposing a string name, a map from strings to string sets, and one string set.
 */
package com.valtetra.common.shiro.realms;

import java.util.Map;
import java.util.Set;

public interface IiIIiiiIiiiI {

	String getName();

	Map<String, Set<String>> getRolePermissions();

	Set<String> getPermissions();
}
