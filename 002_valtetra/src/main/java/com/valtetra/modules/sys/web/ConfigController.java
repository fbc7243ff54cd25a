/*
 * Serves the admin pages and JSON endpoints for system configuration entries. The @ModelAttribute
 * method get runs before each handler and loads the Config by id or creates a new one, so the
 * Config parameters below are that entity with request values bound onto it. delete and save read
 * the pre-binding copy that AdviceController stores in the request. They use it to block changes
 * to entries flagged by the isSys check when the user is not a super admin.
 */
package com.valtetra.modules.sys.web;

import com.valtetra.common.entity.Page;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.mapper.provider.UpdateSqlProvider;
import com.valtetra.common.web.BaseController;
import com.valtetra.modules.sys.entity.Config;
import com.valtetra.modules.sys.service.ConfigService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.hyperic.sigar.SigarLog;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import springfox.documentation.annotations.ApiIgnore;

@Controller
@RequestMapping(value = "${adminPath}/sys/config")
@ConditionalOnProperty(name = "web.core.enabled", havingValue = "true", matchIfMissing = true)
@ApiIgnore
public class ConfigController extends BaseController {

    @Autowired
    private ConfigService configService;

    @RequiresPermissions("sys:config:edit")
    @RequestMapping(value = "checkConfigKey")
    @ResponseBody
    public String checkConfigKey(String oldConfigKey, String configKey) {
        // Used only as a query filter: findCount counts stored entries with this key.
        Config config = new Config();
        config.setConfigKey(configKey);
        // Returns "true" when the key equals the old value or is used by no stored entry, and
        // "false" when the key is null or already taken.
        if (configKey != null && configKey.equals(oldConfigKey)) {
            return "true";
        } else if (configKey != null && configService.findCount(config) == 0) {
            return "true";
        }
        return "false";
    }

    /**
     * Runs before every handler in this controller; Spring binds request parameters onto the
     * Config it returns and passes that object to the handler.
     */
    @ModelAttribute
    public Config get(String id, boolean isNewRecord) {
        return configService.get(id, isNewRecord);
    }

    @RequiresPermissions("sys:config:view")
    @RequestMapping(value = "listData")
    @ResponseBody
    public Page<Config> listData(Config config, HttpServletRequest request, HttpServletResponse response) {
        // Paging parameters are read from the request, and the Page attached to the filter makes
        // findPage return a single page.
        config.setPage(new Page<>(request, response));
        return configService.findPage(config);
    }

    @RequiresPermissions("sys:config:edit")
    @RequestMapping(value = "delete")
    @ResponseBody
    public String delete(Config config, HttpServletRequest request) {
        // A non-blank value for the parameter named by this call stops the deletion before any
        // other check.
        if (StringUtils.isNotBlank(request.getParameter(UpdateSqlProvider.int__4("")))) {
            return renderResult("false", SigarLog.int__4(""));
        }

        // This is the clone made in AdviceController.initBinder, so it holds the loaded values
        // rather than the submitted ones.
        Config dest = (Config) super.getWebDataBinderSource(request);
        if (dest != null && "".equals(dest.getIsSys()) && !config.getCurrentUser().isSuperAdmin()) {
            return renderResult("false", UpdateSqlProvider.int__4(""));
        }

        configService.delete(config);
        return renderResult("true", SigarLog.int__4(""));
    }

    @RequiresPermissions("sys:config:edit")
    @PostMapping(value = "save")
    @ResponseBody
    public String save(@Validated Config config, HttpServletRequest request) {
        Config dest = (Config) super.getWebDataBinderSource(request);
        // Same isSys and super-admin check as in delete, made against the loaded values so a
        // submitted flag cannot bypass it.
        if (dest != null && "".equals(dest.getIsSys()) && !config.getCurrentUser().isSuperAdmin()) {
            return renderResult("false", UpdateSqlProvider.int__4(""));
        }
        // A user who is not a super admin cannot rename an entry or change its key, because both
        // are reset from the pre-binding copy; only their other submitted fields are saved.
        if (!config.getCurrentUser().isSuperAdmin()) {
            config.setConfigName(dest.getConfigName());
            config.setConfigKey(dest.getConfigKey());
        }
        configService.save(config);
        return renderResult("true", SigarLog.int__4(""));
    }


    /**
     * 查看，增加，编辑参数配置表单页面
     */
    @RequiresPermissions("sys:config:view")
    @RequestMapping(value = "form")
    public String form(Config config, Model model) {
        // The form view reads the entity under the attribute name this call returns.
        model.addAttribute(UpdateSqlProvider.int__4(""), config);
        return SigarLog.int__4("");
    }

    @RequiresPermissions("sys:config:view")
    @RequestMapping(value = "list")
    public String list(Config config, Model model) {
        return SigarLog.int__4("");
    }


}
