/*
 * Puts a context path into the model before each render, then hands rendering to the Beetl Spring
 * view. The path starts as the servlet context path. It is extended by the admin path when the
 * request URI starts with context plus admin path, or else by the front path on a matching prefix.
 * The overridden render method routes through this, so every render gets the value.
 */
package com.valtetra.common.beetl.l;

import com.valtetra.autoconfigure.core.DataSourceAutoConfiguration;
import com.valtetra.common.config.Global;
import com.valtetra.common.shiro.i.A;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.beetl.ext.spring.BeetlSpringView;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;

/**
 * 渲染前按请求路径向模型中放入上下文路径的Beetl视图
 */
public class BeetlContextView extends BeetlSpringView {

	private void renderWithContext(Map<String, Object> model, HttpServletRequest request, HttpServletResponse response) throws NoSuchBeanDefinitionException, NoUniqueBeanDefinitionException {
		String requestURI = request.getRequestURI();
		String ctx = request.getContextPath();
		// 根据请求路径属于后台或前台，确定上下文路径
		if (StringUtils.startsWith(requestURI, ctx + Global.getAdminPath())) {
			ctx += Global.getAdminPath();
			// Each branch uses the same key; for example context "/app", admin path "/a" and URI
			// "/app/a/list" store "/app/a".
			model.put(A.int_(""), ctx);
		}else if (StringUtils.startsWith(requestURI, ctx + Global.getFrontPath())) {
			ctx += Global.getFrontPath();				
			model.put(A.int_(""), ctx);
		}else{
			model.put(A.int_(""), ctx);
		}
		try{
			super.renderMergedTemplateModel(model, request, response);			
		}catch(IllegalStateException e){
			// 异常信息匹配时忽略，否则继续抛出
			if(StringUtils.contains(e.getMessage(),DataSourceAutoConfiguration.int_(""))){
				// The render then ends without output from this call, and no exception reaches the
				// caller.
				return;
			}
			throw e;
		}
	}
	@Override
	protected void renderMergedTemplateModel(Map<String, Object> model,
			HttpServletRequest request, HttpServletResponse response) throws NoSuchBeanDefinitionException, NoUniqueBeanDefinitionException {
		renderWithContext(model, request, response);
	}
}
