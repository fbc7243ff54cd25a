/*
 * Resolves handler method arguments by borrowing resolvers already registered on Spring's
 * RequestMappingHandlerAdapter bean and passing them to SmartMethodArgumentResolverHelper. The
 * bean is looked up lazily on the first supportsParameter call, through double-checked locking.
 * Its resolver list yields the body processor, the model-attribute processor and every other
 * resolver except instances of this class. resolveArgument loads nothing itself and throws
 * IllegalArgumentException if supportsParameter has not yet filled the three fields.
 */
package com.valtetra.common.web.method;

import com.valtetra.common.config.Global;
import com.valtetra.common.service.system.plat.win32.Netapi32Util;
import com.valtetra.common.shiro.realms.IIiiiiiIiiiI;
import com.valtetra.common.utils.SpringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;
import org.springframework.web.servlet.mvc.method.annotation.ServletModelAttributeMethodProcessor;

/**
 * HandlerMethodArgumentResolver：此接口用于在处理程序方法上，解析特定的、支持的方法参数类型。
 * 
 * 智能参数解析器
 */
public class SmartMethodArgumentResolver implements HandlerMethodArgumentResolver {
	
	/**
	 * Volatile; because it is written after the other fields, a thread that sees it set also sees
	 * them.
	 */
	private volatile RequestMappingHandlerAdapter requestMappingHandlerAdapter;
	private RequestResponseBodyMethodProcessor requestResponseBodyMethodProcessor;
	private ServletModelAttributeMethodProcessor servletModelAttributeMethodProcessor;
	/**
	 * Resolvers from the adapter in their original order, used by the helper as the fallback
	 * chain; rebuilt on each successful load.
	 */
	private final List<HandlerMethodArgumentResolver> defaultResolver =new ArrayList<>();
	
	/**
	 * 功能说明：这个方法的用处是让Spring调用自定义的处理器方法传递的参数做特定的处理。
	 */
	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
		
		if (requestMappingHandlerAdapter == null) {
			throw new IllegalArgumentException(IIiiiiiIiiiI.true__2(""));
		}
		if (requestResponseBodyMethodProcessor == null) {
			throw new IllegalArgumentException(Netapi32Util.true_(""));
		}
		if (servletModelAttributeMethodProcessor == null) {
			throw new IllegalArgumentException(IIiiiiiIiiiI.true__2(""));
		}
		
		return SmartMethodArgumentResolverHelper.resolveArgument(requestMappingHandlerAdapter, requestResponseBodyMethodProcessor, 
				servletModelAttributeMethodProcessor, defaultResolver, parameter, mavContainer, webRequest, binderFactory);
	}
	
	/**
	 * 功能说明： 用来做方法参数是否支持的判断
	 */
	@Override
	public boolean supportsParameter(MethodParameter parameter) {

		// Runs before the null checks so the first call loads the resolvers; if loading fails, the
		// method logs and returns false rather than throwing.
		this.ensureResolvers();
		
		if (requestMappingHandlerAdapter == null) {
			 Global.logger.info(Netapi32Util.true_(""));
			 return false;
		}
		if (requestResponseBodyMethodProcessor == null) {
			Global.logger.info(IIiiiiiIiiiI.true__2(""));
			return false;
		}
		if (servletModelAttributeMethodProcessor == null) {
			Global.logger.info(Netapi32Util.true_(""));
			return false;
		}
		
		return SmartMethodArgumentResolverHelper.supportsParameter(requestMappingHandlerAdapter, requestResponseBodyMethodProcessor, 
				servletModelAttributeMethodProcessor, defaultResolver, parameter);
	}
	
	private void ensureResolvers() {
		
		if (requestMappingHandlerAdapter == null || requestResponseBodyMethodProcessor == null || servletModelAttributeMethodProcessor == null) {
			
			synchronized (this) {

				if (requestMappingHandlerAdapter == null || requestResponseBodyMethodProcessor == null || servletModelAttributeMethodProcessor == null) {

					// 解析器列表填完后才设置 requestMappingHandlerAdapter，其它线程此前不会跳过同步块
					RequestMappingHandlerAdapter adapter = SpringUtils.getBean(RequestMappingHandlerAdapter.class);
					final List<HandlerMethodArgumentResolver> moreResolvers = adapter.getArgumentResolvers();
					if (moreResolvers == null) {
						Global.logger.info(IIiiiiiIiiiI.true__2(""));
						// Leaves all fields as they were, so a later call tries the lookup again.
						return;
					}
					// Cleared so that a retry after an earlier partial load does not add
					// duplicates.
					this.defaultResolver.clear();

					// When several entries match a processor type, the last one in the list is
					// kept.
					for (HandlerMethodArgumentResolver sor : moreResolvers) {

						if (sor instanceof RequestResponseBodyMethodProcessor) {
							this.requestResponseBodyMethodProcessor = (RequestResponseBodyMethodProcessor) sor;
						}

						if (sor instanceof ServletModelAttributeMethodProcessor) {
							this.servletModelAttributeMethodProcessor = (ServletModelAttributeMethodProcessor) sor;
						}

						if (sor instanceof SmartMethodArgumentResolver) {
							// Skipping this class keeps the fallback chain from calling back into
							// it.
							continue;
						}
						this.defaultResolver.add(sor);
					}
					this.requestMappingHandlerAdapter = adapter;
					
				}

			}

		}
		
	}

}
