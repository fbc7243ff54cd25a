/*
 * Serves an admin page and JSON endpoints that report host and JVM state through
 * StateServerService, registered only when state.enabled is "true" or absent and guarded by one
 * Shiro permission. index puts system info and the file-system list into the model for the
 * returned view. rtInfo gathers memory, JVM memory and CPU readings into one map returned as JSON.
 * gc asks the service to run a garbage collection.
 */
package com.valtetra.modules.i.i;

import com.valtetra.autoconfigure.core.SessionAutoConfiguration;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.web.BaseController;
import com.valtetra.modules.i.l.StateServerService;

import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.hyperic.sigar.Uptime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller("stateServerController")
@RequestMapping({"${adminPath}/state/server"})
@ConditionalOnProperty(name={"state.enabled"}, havingValue="true", matchIfMissing=true)
public class StateServerController
  extends BaseController
{
  @Autowired
  private StateServerService serverService;
  
  @RequiresPermissions({"sys:state:server"})
  @RequestMapping({"index"})
  public String index(Model model)
  {
    model.addAttribute(Uptime.int__3(""), this.serverService.getSystemInfo());
    model.addAttribute(SessionAutoConfiguration.int_(""), this.serverService.getFileSystemList());
    return Uptime.int__3("");
  }
  
  @RequiresPermissions({"sys:state:server"})
  @RequestMapping({"rtInfo"})
  @ResponseBody
  public Map<String, Object> rtInfo(Model model)
  {
    // A LinkedHashMap keeps keys in first-insertion order, and the JSON output follows that order.
    Map<String, Object> info = MapUtils.newLinkedHashMap();
    info.put(SessionAutoConfiguration.int_(""), this.serverService.getMemInfo());
    info.put(Uptime.int__3(""), this.serverService.getJvmMemInfo());
    info.put(SessionAutoConfiguration.int_(""), this.serverService.getCpuInfo());
    return info;
  }
  
  @RequiresPermissions({"sys:state:server"})
  @RequestMapping({"gc"})
  @ResponseBody
  public String gc(Model model)
  {
    // The collection request goes to the service before the result message is rendered, and the
    // Model parameter is never read.
    this.serverService.gc();
    return renderResult("", Uptime.int__3(""));
  }
}
