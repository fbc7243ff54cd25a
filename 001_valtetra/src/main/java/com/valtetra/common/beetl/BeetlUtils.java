/*
 * Renders Beetl templates from strings, from file resources, or as Spring MVC views, building one
 * shared Configuration and two GroupTemplates lazily in static fields. getConfiguration merges the
 * properties files found on the classpath with one extra file, then sets the alternate delimiters
 * and import packages. Both group templates are built on that configuration. View rendering tries
 * a themes resolver and then a default resolver taken from the Spring context, and writes a 500
 * message when neither resolves the view. The getters are synchronized on the class, so concurrent
 * first calls build each object once.
 */
package com.valtetra.common.beetl;

import com.valtetra.common.collect.SetUtils;
import com.valtetra.common.io.PropertiesUtils;
import com.valtetra.common.io.ResourceUtils;
import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.beetl.a.FileResourceLoader;
import com.valtetra.common.shiro.realms.IIiIiiiiiIii;
import com.valtetra.common.shiro.realms.iIIiiiiiiiIi;
import com.valtetra.common.shiro.realms.TemplateResourceLoader;
import com.valtetra.common.beetl.l.BeetlViewResolver;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.common.web.http.ServletUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.beetl.core.Configuration;
import org.beetl.core.GroupTemplate;
import org.beetl.core.Template;
import org.beetl.core.misc.BeetlUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.View;

/**
 * Beetl引擎工具类
 */
public class BeetlUtils {

	private static final Logger logger = LoggerFactory.getLogger(BeetlUtils.class);
	/**
	 * Stays null if loading the properties failed, so every later getConfiguration call retries
	 * the load.
	 */
	private static Configuration configuration;
	private static BeetlViewResolver themesViewResolver;
	private static BeetlViewResolver defaultViewResolver;
	private static GroupTemplate stringGroupTemplate;
	private static GroupTemplate resourceGroupTemplate;

	/**
	 * 渲染视图
	 * @param viewName 视图名称
	 * @param model 模板变量
	 */
	private static void renderView(String viewName, Map<String, ?> model) {
		// The resolvers are looked up without locking, and both are fetched again whenever either
		// one is null.
		if (themesViewResolver == null || defaultViewResolver == null) {
			themesViewResolver = (BeetlViewResolver) SpringUtils.getBean(IIiIiiiiiIii.true_(""));
			defaultViewResolver = (BeetlViewResolver) SpringUtils.getBean(iIIiiiiiiiIi.true_(""));
		}
		try {
			// 根据request计算出locale
			HttpServletRequest request = ServletUtils.getRequest();
			HttpServletResponse response = ServletUtils.getResponse();
			Locale locale = request.getLocale();
			response.setLocale(locale);
			// 渲染视图
			View view = themesViewResolver.resolveViewName(viewName, locale);
			if(view==null){
				view = defaultViewResolver.resolveViewName(viewName, locale);
			}
			// When no view is found, the status is set to 500 and the message wraps viewName in
			// two fixed fragments; AJAX requests get it through renderResult, and others get it as
			// a plain string.
			if (view == null) {
				response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
				if (ServletUtils.isAjaxRequest(request)) {
					ServletUtils.renderResult(response, "", IIiIiiiiiIii.true_("") + viewName + iIIiiiiiiiIi.true_(""));
				}else{
					ServletUtils.renderString(response, IIiIiiiiiIii.true_("") + viewName + iIIiiiiiiiIi.true_(""));
				}
			} else {
				view.render(model, request, response);
			}
		} catch (Exception e) {
			// renderView declares no throws clause, so the value thrown here must be unchecked,
			// and callers never have to catch checked exceptions.
			throw ExceptionUtils.unchecked(e);
		}
	}
	
	/**
	 * 渲染模板
	 * @param tplString 模板字符串
	 * @param data 模板变量
	 * @return 渲染结果
	 */
	public static String renderFromString(String tplString, Map<String, ?> data) {
        try {
        	GroupTemplate groupTemplate = getStringGroupTemplate();
        	// The template text itself is passed as the key to the group template, whose loader is
        	// a TemplateResourceLoader.
        	Template template = groupTemplate.getTemplate(tplString);
        	template.binding(data);  
        	return template.render();
		} catch (Exception e) {
			throw ExceptionUtils.unchecked(e);
		}
	}
	
	/**
	 * 获取Beetl配置
	 */
	public static synchronized Configuration getConfiguration() {
		if (configuration == null) {
			try {
				// 增加自己的标签方法
				Set<String> loadFile = SetUtils.newLinkedHashSet();
				for (Resource res : ResourceUtils.getResources(iIIiiiiiiiIi.true_(""))) {
					loadFile.add(IIiIiiiiiIii.true_("") + res.getFilename());
				}
				// 增加用户自定义的方法
				loadFile.add(iIIiiiiiiiIi.true_(""));
				logger.debug(IIiIiiiiiIii.true_(""), loadFile);
				// 构造参数
				PropertiesUtils propertiesUtils = new PropertiesUtils(loadFile.toArray(new String[loadFile.size()]));
				configuration = new Configuration(propertiesUtils.getProperties());
				configuration.setPlaceholderStart2(iIIiiiiiiiIi.true_("")); 
				configuration.setPlaceholderEnd2(IIiIiiiiiIii.true_(""));
				configuration.setStatementStart2(iIIiiiiiiiIi.true_(""));
				// A null end makes the second statement form end at the line break in Beetl.
				configuration.setStatementEnd2(null);
				// For keys matching the prefix case-insensitively with a non-blank value, each
				// non-blank piece of the split value is added to the configuration's import
				// package list.
				for (Map.Entry<Object, Object> entry : propertiesUtils.getProperties().entrySet()) {
					String key = (String) entry.getKey();
					String value = (String) entry.getValue();
					if (StringUtils.startsWithIgnoreCase(key, IIiIiiiiiIii.true_("")) && StringUtils.isNotBlank(value)) {
						for (String pkgName : value.split("")) {
							if (StringUtils.isNotBlank(pkgName)) {
								configuration.getPkgList().add(pkgName);
							}
						}
					}
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
		return configuration;
	}
	
	/**
	 * 渲染Beetl视图
	 * @param viewName 视图名称
	 * @param model 模板变量
	 */
	public static void renderFromView(String viewName, Map<String, ?> model) {
		renderView(viewName, model);
	}
	
	/**
	 * 获取字符串模板的GroupTemplate
	 */
	public static synchronized GroupTemplate getStringGroupTemplate() {
		if (stringGroupTemplate == null){
			TemplateResourceLoader loader = new TemplateResourceLoader();
			// getConfiguration locks the same class monitor, so this nested call re-enters the
			// lock instead of blocking.
			stringGroupTemplate = new GroupTemplate(loader, getConfiguration());
		}
		return stringGroupTemplate;
	}
	
	/**
	 * 渲染模板（资源模板）
	 * @param resourcePath 资源路径
	 * @param data 模板变量
	 * @return 渲染结果
	 */
	public static String renderFromResource(String resourcePath, Map<String, ?> data) {
        try {
        	GroupTemplate groupTemplate = getResourceGroupTemplate();
        	Template template = groupTemplate.getTemplate(resourcePath);
        	template.binding(data);  
        	return template.render();
		} catch (Exception e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

	
	/**
	 * 获取资源模板的GroupTemplate
	 */
	public static synchronized GroupTemplate getResourceGroupTemplate() {
		if (resourceGroupTemplate == null){
			// 未设置Beetl根路径时，从系统属性中设置
			try {
				// The web root is taken from a system property only when this probe throws.
				BeetlUtil.getWebRoot();
			} catch (Exception e) {
				BeetlUtil.setWebroot(System.getProperty(iIIiiiiiiiIi.true_("")));
			}
			FileResourceLoader loader = new FileResourceLoader();
			resourceGroupTemplate = new GroupTemplate(loader, getConfiguration());
		}
		return resourceGroupTemplate;
	}
	
}
