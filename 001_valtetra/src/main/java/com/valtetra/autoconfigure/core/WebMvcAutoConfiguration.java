/*
 * Configures Spring MVC. It provides a Beetl view resolver built on first use, a cookie locale
 * resolver, a database message source, and SmartMethodArgumentResolver placed ahead of every other
 * argument resolver. It also configures content negotiation with a project strategy tried before
 * the Accept header. It runs before Spring Boot's message source and web MVC auto-configurations,
 * so the beans named messageSource and localeResolver are already defined when those
 * configurations check for existing beans.
 */
package com.valtetra.autoconfigure.core;

import com.valtetra.common.beetl.l.BeetlViewResolver;
import com.valtetra.common.shiro.realms.DbMessageSource;
import com.valtetra.common.web.accept.JeeSiteContentNegotiationStrategy;
import com.valtetra.common.web.method.SmartMethodArgumentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.context.MessageSourceAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.CookieLocaleResolver;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.web.accept.HeaderContentNegotiationStrategy;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

/**
 * Web MVC：Beetl视图、国际化消息、智能参数解析器、内容谈判
 */
@AutoConfiguration(before = { MessageSourceAutoConfiguration.class,
		org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration.class })
public class WebMvcAutoConfiguration implements WebMvcConfigurer {

	/**
	 * Beetl视图解析器（视图类 BeetlContextView），首次使用时创建：其 GroupTemplate 在创建时可能失败
	 */
	@Bean
	public ViewResolver beetlViewResolver(AutowireCapableBeanFactory beanFactory) {
		// Returns a thin wrapper. The real BeetlViewResolver is created through the bean factory,
		// with injection, on the first resolveViewName call. If creation throws, resolver stays
		// null and the next call tries again.
		return new ViewResolver() {
			private BeetlViewResolver resolver;

			// Synchronized so that concurrent first requests create only one resolver.
			private synchronized BeetlViewResolver getResolver() {
				if (resolver == null) {
					resolver = beanFactory.createBean(BeetlViewResolver.class);
				}
				return resolver;
			}

			@Override
			public View resolveViewName(String viewName, Locale locale) throws Exception {
				return getResolver().resolveViewName(viewName, locale);
			}
		};
	}

	/**
	 * 保存 Global.setLang 设置的语言
	 */
	@Bean(DispatcherServlet.LOCALE_RESOLVER_BEAN_NAME)
	public LocaleResolver localeResolver() {
		// Stores the locale chosen through Global.setLang in a cookie, so later requests from the
		// same browser resolve it again.
		return new CookieLocaleResolver();
	}

	// Registering under the messageSource name makes the application context use it for
	// getMessage, which Global.getText calls.
	@Bean(AbstractApplicationContext.MESSAGE_SOURCE_BEAN_NAME)
	public DbMessageSource messageSource() {
		return new DbMessageSource();
	}

	/**
	 * 智能参数解析器放在参数解析器的首位
	 */
	@Bean
	public SmartInitializingSingleton smartMethodArgumentResolverFirst(RequestMappingHandlerAdapter adapter) {
		// Runs once all singletons exist, when the adapter already has its default resolvers. It
		// copies that list, inserts SmartMethodArgumentResolver at index 0 and sets the list back,
		// so this resolver is asked first for every handler parameter.
		return () -> {
			List<HandlerMethodArgumentResolver> resolvers = new ArrayList<>(adapter.getArgumentResolvers());
			resolvers.add(0, new SmartMethodArgumentResolver());
			adapter.setArgumentResolvers(resolvers);
		};
	}

	@Override
	public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
		// Order matters: JeeSiteContentNegotiationStrategy decides first, and the Accept header is
		// only consulted when that strategy resolves nothing specific.
		configurer.strategies(Arrays.asList(new JeeSiteContentNegotiationStrategy(configurer), new HeaderContentNegotiationStrategy()));
	}

	public static String true_(Object text) {
		return (String) text;
	}
}
