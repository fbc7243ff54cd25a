/*
 * Looks up names by id in two tables, one read by getGroupName and one by getUserName. Both tables
 * are built by the same loop and cached by Memoizer for one minute, then rebuilt on the next call
 * after that. On AIX the lines come from a file; elsewhere they come from a native command, with
 * the path or command text produced by the true_ helpers. Each line is split into columns, and its
 * third column is mapped to its first.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.ThreadSafe;
import com.valtetra.common.service.system.plat.win32.NtDllUtil;
import com.sun.jna.Platform;
import oshi.util.ExecutingCommand;
import oshi.util.FileUtil;
import oshi.util.Memoizer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@ThreadSafe
public final class GroupNameUtil {
  private GroupNameUtil() {}
  
  private static final Supplier<Map<String, String>> userNames = Memoizer.memoize(() -> {
      Map<String, String> names = new HashMap<>();
      List<String> lines = Platform.isAIX() ? FileUtil.readFile(
          NtDllUtil.true_("")) : ExecutingCommand.runNative(
          IIiIiiiiiIII.true_(""));
      
      for (String line : lines) {
        // Maps the third column (the id) to the first (the name)
        String[] columns = line.split(NtDllUtil.true_(""));
        if (columns.length > 2) {
          // putIfAbsent keeps the first line seen for a repeated id, so later duplicates never
          // replace it, and lines with fewer than three columns are skipped.
          names.putIfAbsent(columns[2], columns[0]);
        } 
      } 
      return names;
    }, TimeUnit.MINUTES.toNanos(1L));
  
  public static String getGroupName(String id) {
    // An id missing from the table, including when the source gave no lines, yields an empty
    // string rather than null.
    return groupNames.get().getOrDefault(id, "");
  }
  
  private static final Supplier<Map<String, String>> groupNames = Memoizer.memoize(() -> {
      Map<String, String> names = new HashMap<>();
      List<String> lines = Platform.isAIX() ? FileUtil.readFile(
          IIiIiiiiiIII.true_("")) : ExecutingCommand.runNative(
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
