/*
 * Derives the key that the Spring superclass maps to a response media type. It takes the first
 * non-null of three sources in a fixed order: the lowercased file extension of the lookup path,
 * then a request parameter, then a request header, each tried only when its ServletUtils flag is
 * on. The constructor reads the key-to-media-type map from the configurer by reflection, using the
 * field name returned by IIIiiiiiIIIi.true__2, and hands it to the superclass.
 */
package com.valtetra.common.web.accept;

import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.reflect.ReflectUtils;
import com.valtetra.common.shiro.realms.IIIiiiiiIIIi;
import com.valtetra.common.web.http.ServletUtils;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.lang.Nullable;
import org.springframework.util.StringUtils;
import org.springframework.web.accept.AbstractMappingContentNegotiationStrategy;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.util.UriUtils;
import org.springframework.web.util.UrlPathHelper;

/**
 * 内容谈判处理策略（获取请求自适应的数据类型）
 */
public class JeeSiteContentNegotiationStrategy extends AbstractMappingContentNegotiationStrategy  {
	
	/**
	 * Request attribute that, when ObjectUtils.toBoolean reads it as true, makes getFavorMediaType
	 * return null, so no key is chosen for that request.
	 */
	public static final String NO_FAVOR_VIEW = "__noFavorView";
	
	private UrlPathHelper urlPathHelper = new UrlPathHelper();
	
	public JeeSiteContentNegotiationStrategy(ContentNegotiationConfigurer configurer) {
		super((Map) ReflectUtils.getFieldValue(configurer, IIIiiiiiIIIi.true__2("")));
		this.urlPathHelper.setUrlDecode(false);
	}
	
	@Override
	@Nullable
	protected String getMediaTypeKey(NativeWebRequest webRequest) {
		return getFavorMediaType(webRequest);
	}

	@Nullable
	private String getFavorMediaType(NativeWebRequest webRequest) {
		HttpServletRequest request = webRequest.getNativeRequest(HttpServletRequest.class);
		if (request == null) { // 请求对象为 null
			return null; 
		}
		
		if (ObjectUtils.toBoolean(request.getAttribute(NO_FAVOR_VIEW))) { // 不产生倾向
			return null;
		}
		
		String extension = null; 
		// 根据路径中扩展扩展名，确定响应数据类型
		if (ServletUtils.FAVOR_PATH_EXTENSION) {
			String path = this.urlPathHelper.getLookupPathForRequest(request);
			extension = UriUtils.extractFileExtension(path);
			// An empty extension becomes null so the parameter and header are still tried; for a
			// path ending in "list.JSON" the key is "json".
			extension = StringUtils.hasText(extension) ? extension.toLowerCase(Locale.ENGLISH) : null;
		}
		// 根据请求参数中类型设置响应数据类型
		if (ServletUtils.FAVOR_PARAMETER) {
			if (extension == null) {
				extension = request.getParameter(ServletUtils.AJAX_PARAM_NAME);
			}
		}
		// 根据请求头类型设置响应数据类型
		if (ServletUtils.FAVOR_HEADER) {
			if (extension == null) {
				extension = request.getHeader(ServletUtils.AJAX_HEADER_NAME);
			}
		}
		return extension;
	}

}
