/*
 * Supplies one value of type T on demand through value().
 */
package com.valtetra.common.shiro.realms;

public interface Provider<T> {
  T value();
}
