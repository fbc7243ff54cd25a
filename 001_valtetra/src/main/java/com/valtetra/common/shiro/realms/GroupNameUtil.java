package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.ThreadSafe;
import com.valtetra.common.service.system.plat.win32.NtDllUtil;
import com.sun.jna.Platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@ThreadSafe
public final class GroupNameUtil {
  private GroupNameUtil() {}
  
  private static final Supplier<Map<String, String>> userNames = iiIiIiiiIIII.true__3(() -> {
      Map<String, String> names = new HashMap<>();
      List<String> lines = Platform.isAIX() ? IiIIIiiIIiii.true__18(
          NtDllUtil.true_("")) : IIiiiiiiIiIi.true__4(
          IIiIiiiiiIII.true_(""));
      
      for (String line : lines) {
        // Maps the third column (the id) to the first (the name)
        String[] columns = line.split(NtDllUtil.true_(""));
        if (columns.length > 2) {
          names.putIfAbsent(columns[2], columns[0]);
        } 
      } 
      return names;
    }, TimeUnit.MINUTES.toNanos(1L));
  
  public static String getGroupName(String id) {
    return groupNames.get().getOrDefault(id, "");
  }
  
  private static final Supplier<Map<String, String>> groupNames = iiIiIiiiIIII.true__3(() -> {
      Map<String, String> names = new HashMap<>();
      List<String> lines = Platform.isAIX() ? IiIIIiiIIiii.true__18(
          IIiIiiiiiIII.true_("")) : IIiiiiiiIiIi.true__4(
          NtDllUtil.true_(""));
      
      for (String line : lines) {
        // Maps the third column (the id) to the first (the name)
        String[] columns = line.split(IIiIiiiiiIII.true_(""));
        if (columns.length > 2) {
          names.putIfAbsent(columns[2], columns[0]);
        } 
      } 
      return names;
    }, TimeUnit.MINUTES.toNanos(1L));
  
  public static String getUserName(String id) {
    return userNames.get().getOrDefault(id, "");
  }
}
