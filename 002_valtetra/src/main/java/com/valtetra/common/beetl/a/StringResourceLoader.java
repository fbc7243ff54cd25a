/*
 * Serves templates whose key is the template text, wrapping that text in StringResource. Every key
 * counts as existing, and no resource is ever reported as modified.
 */
package com.valtetra.common.beetl.a;

import com.valtetra.common.io.ResourceUtils;
import com.valtetra.common.shiro.l.m;

import org.beetl.core.GroupTemplate;
import org.beetl.core.Resource;
import org.beetl.core.resource.StringTemplateResourceLoader;

/**
 * 自定义 Beetl 模版资源加载器
 */
public class StringResourceLoader extends StringTemplateResourceLoader {
	
	@Override
	public String getInfo() {
		return m.int_("");
	}

	@Override
	public Resource getResource(String key) {
		return new StringResource(key, this);
	}

	@Override
	public void init(GroupTemplate gt) {

	}

	@Override
	public boolean exist(String key) {
		return true;
	}

	@Override
	public String getResourceId(Resource resource, String id) {
		if (resource == null) {
			return id;
		}

		// For a template included from another one, the id is replaced by the file content
		// ResourceUtils reads for it, and that content becomes the included template's key.
		return ResourceUtils.getResourceFileContent(id);
	}

	public void close() {

	}

	@Override
	public boolean isModified(Resource key) {
		return false;
	}

}
