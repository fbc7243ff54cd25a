/*
 * Exposes two double ratios and an int array of indexes to implementers.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.ThreadSafe;

@ThreadSafe
public interface Measurable {
  double ratio();
  
  double ratioAlt();
  
  int[] indexes();
}
