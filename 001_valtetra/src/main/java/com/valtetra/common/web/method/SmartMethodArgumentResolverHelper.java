/*
 * Binds one handler argument by looking at the prefix of a request header named by
 * IOReturnException.true__2. One set of prefixes sends it to model-attribute binding. Another
 * sends it to request-body binding, followed by filling primary keys from request parameters.
 * Anything else falls to the first default resolver that supports the parameter. supportsParameter
 * accepts only parameters that the model-attribute or body processor supports, so the fallback
 * chain serves only those parameters.
 */
package com.valtetra.common.web.method;

import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.mybatis.mapper.MapperHelper;
import com.valtetra.common.reflect.ReflectUtils;
import com.valtetra.common.service.system.plat.mac.IOReturnException;
import com.valtetra.common.shiro.realms.iIIiiiiiIiII;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;
import org.springframework.web.servlet.mvc.method.annotation.ServletModelAttributeMethodProcessor;

/**
 * 智能参数解析器的解析逻辑
 */
class SmartMethodArgumentResolverHelper {
	
	private SmartMethodArgumentResolverHelper() {};
	
	/**
	 * 功能说明：按请求头选择解析器来解析方法参数
	 */
	static Object resolveArgument(RequestMappingHandlerAdapter requestMappingHandlerAdapter, RequestResponseBodyMethodProcessor requestResponseBodyMethodProcessor, 
			ServletModelAttributeMethodProcessor servletModelAttributeMethodProcessor, List<HandlerMethodArgumentResolver> defaultResolver, 
			MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
		
		HttpServletRequest request = (HttpServletRequest) webRequest.getNativeRequest();
		String headerValue = request.getHeader(IOReturnException.true__2(""));
		
		// 使用模型属性解析器绑定参数
		if (StringUtils.startsWithAny(headerValue, iIIiiiiiIiII.true__2(""), IOReturnException.true__2(""))) {
			return servletModelAttributeMethodProcessor.resolveArgument(parameter, mavContainer, webRequest, binderFactory);
		}
		
		// 使用请求体解析器绑定参数
		if (StringUtils.startsWith(headerValue, iIIiiiiiIiII.true__2(""))) {
			
			Object target = requestResponseBodyMethodProcessor.resolveArgument(parameter, mavContainer, webRequest, binderFactory);
			if (target == null) {// 参数为空直接返回
				return target;
			}
			
			// 获取实体对应的表信息
			Table table = MapperHelper.getTableCache(target.getClass());
			// Classes without cached table metadata are returned as read from the body, with no
			// key or flag handling.
			if (table == null) { // 获取不到就不用往下了。
				return target;
			}
			
			// 主键赋值
			for (final Column key : MapperHelper.getPk(target.getClass(), table)) {
				String value = webRequest.getParameter(key.attrName());
				if (value != null) {
					ReflectUtils.invokeSetter(target, key.attrName(), value);
				}
			}
			
			if (target instanceof BaseEntity) {
				String flag = webRequest.getParameter(IOReturnException.true__2(""));
				// Marks the entity as new only when the flag parameter reads as true, and never
				// clears the mark.
				if(ObjectUtils.toBoolean(flag)) {
					((BaseEntity<?>) target).setIsNewRecord(true);
				}
			}
			
			return target;
		}

		// 通过参数类型处理数据
		for (HandlerMethodArgumentResolver sor : defaultResolver) {
			if (sor.supportsParameter(parameter)) {
				return sor.resolveArgument(parameter, mavContainer, webRequest, binderFactory);
			}
		}
		
		// No resolver in the list supported the parameter; the message includes the parameter's
		// type name.
		throw new IllegalArgumentException(iIIiiiiiIiII.true__2("") + parameter.getParameterType().getName() + IOReturnException.true__2(""));
	}
	
	/**
	 * 功能说明： 用来做方法参数是否支持的判断
	 */
	static boolean supportsParameter(RequestMappingHandlerAdapter requestMappingHandlerAdapter, RequestResponseBodyMethodProcessor requestResponseBodyMethodProcessor, 
			ServletModelAttributeMethodProcessor servletModelAttributeMethodProcessor, List<HandlerMethodArgumentResolver> defaultResolver, 
			MethodParameter parameter) {
	
		if (servletModelAttributeMethodProcessor.supportsParameter(parameter) || requestResponseBodyMethodProcessor.supportsParameter(parameter)) {
			return true;
		}
		
		return false;
	}

}
