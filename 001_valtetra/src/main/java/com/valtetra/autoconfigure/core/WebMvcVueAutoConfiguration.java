/*
 * Serves a front-end bundle under the configured vuePath when that property is set. It registers
 * static resource locations and maps the bare path to a view. It also installs an interceptor, run
 * before each handler, that forwards some requests back into vuePath.
 */
package com.valtetra.autoconfigure.core;

import com.valtetra.common.config.Global;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.utils.PageUtils;
import com.valtetra.modules.sys.utils.ConfigUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@AutoConfiguration
@ConditionalOnProperty(name= "vuePath", matchIfMissing = false)
public class WebMvcVueAutoConfiguration implements WebMvcConfigurer {
	/**
	 * Read once when the class loads, so later changes to the property are not seen.
	 */
	private static final String vuePath = Global.getProperty(PageUtils.true_(""));

	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		// Two resource locations are registered, and both are built around vuePath.
		registry.addResourceHandler(vuePath + PageUtils.true_("")).addResourceLocations(
				vuePath + ConfigUtils.true_(""),
				PageUtils.true_("") + vuePath + ConfigUtils.true_(""));
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(new HandlerInterceptor() {
			@Override
			public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
				// Returning false stops the handler chain after a forward.
				return forwardVueRequest(request, response);
			}
		});
	}

	@Override
	public void addViewControllers(ViewControllerRegistry registry) {
		registry.addViewController(vuePath).setViewName("" + vuePath +
				ConfigUtils.true_(""));
	}

	private static boolean forwardVueRequest(HttpServletRequest request, HttpServletResponse response) {
		// Forwards only when the URI equals a fixed value and a request attribute starts with
		// context path plus vuePath; every other request goes on unchanged.
		if (StringUtils.equals(request.getRequestURI(), PageUtils.true_(""))) {
			String ctxPath = Global.getCtxPath();
			if (StringUtils.startsWith((String) request.getAttribute(ConfigUtils.true_("")), ctxPath+vuePath)) {
				try {
					// The status is set to 200 before forwarding.
					response.setStatus(HttpServletResponse.SC_OK);
					request.getRequestDispatcher(ctxPath + vuePath).forward(request, response);
					return false;
				} catch (ServletException | IOException ex) {
					// Wrapped because this preHandle declares no checked exceptions.
					throw new RuntimeException(ex);
				}
			}
		}
		return true;
	}
}
