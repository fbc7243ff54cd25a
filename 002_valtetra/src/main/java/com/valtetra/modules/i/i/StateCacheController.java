/*
 * Exposes an admin view and JSON endpoints for inspecting and clearing cache entries, each guarded
 * by the same Shiro permission and registered only when the state.enabled property is "true" or
 * absent. Each JSON handler passes its request parameters straight to StateCacheService and
 * returns that service's result, so listing, lookup and removal behaviour is decided there. The
 * endpoints narrow step by step: cache names, then keys under one cacheName, then one value or one
 * removal by cacheName and key.
 */
package com.valtetra.modules.i.i;

import com.valtetra.common.web.BaseController;
import com.valtetra.modules.i.l.StateCacheService;
import com.valtetra.modules.sys.utils.ValidCodeUtils;

import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.hyperic.sigar.DiskUsage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller("stateCacheController")
@RequestMapping({"${adminPath}/state/cache"})
@ConditionalOnProperty(name={"state.enabled"}, havingValue="true", matchIfMissing=true)
public class StateCacheController
  extends BaseController
{
  // Spring injects this public field, and every JSON handler delegates to it.
  @Autowired
  public StateCacheService cacheService;
  
  @RequiresPermissions({"sys:stste:cache"})
  @RequestMapping({"index"})
  public String index(Model model)
  {
    return ValidCodeUtils.int_("");
  }
  
  @RequiresPermissions({"sys:stste:cache"})
  @RequestMapping({"cacheNameList"})
  @ResponseBody
  public List<Map<String, String>> cacheNameList()
  {
    return this.cacheService.getCacheNames();
  }
  
  @RequiresPermissions({"sys:stste:cache"})
  @RequestMapping({"cacheKeyList"})
  @ResponseBody
  public List<Map<String, String>> cacheKeyList(@RequestParam(value="cacheName", required=false) String cacheName)
  {
    return this.cacheService.getCacheKeys(cacheName);
  }
  
  @RequiresPermissions({"sys:stste:cache"})
  @RequestMapping({"cacheValue"})
  @ResponseBody
  public Map<String, String> cacheValue(@RequestParam(value="cacheName", required=false) String cacheName, @RequestParam(value="key", required=false) String key)
  {
    return this.cacheService.getCacheValue(cacheName, key);
  }
  
  @RequiresPermissions({"sys:stste:cache"})
  @RequestMapping({"clearCache"})
  @ResponseBody
  public String clearCache(@RequestParam(value="cacheName", required=false) String cacheName, @RequestParam(value="key", required=false) String key)
  {
    // Removal runs before the result is rendered, so if the service throws, renderResult is never
    // reached and no success response is built.
    this.cacheService.removeCacheValue(cacheName, key);
    return renderResult("", DiskUsage.int_(""));
  }
}
