/*
 * A template resource whose content is the given string itself, built by Beetl's
 * StringTemplateResource.
 */
package com.valtetra.common.beetl.a;

import org.beetl.core.ResourceLoader;
import org.beetl.core.resource.StringTemplateResource;

public class StringResource extends StringTemplateResource {

	public StringResource(String template, ResourceLoader resourceLoader) {
		super(template, resourceLoader);
	}

}
