/*
 * Supplies Beetl templates from the location formed by root plus key, opened through ResourceUtils
 * as UTF-8 text. When the resource resolves to a file URL, openReader also records the backing
 * file and its modification time. isModified compares against that recorded time, so change
 * detection works only after a successful read of a plain file. Resources with any other URL
 * protocol are never reported as modified.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.io.ResourceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.beetl.core.Resource;
import org.beetl.core.ResourceLoader;
import org.beetl.core.exception.BeetlException;

public class TemplateFileResource extends Resource<String> {

	private String path = null;
	private File file = null;
		// 如果是file,则判断上次修改时间
	private long lastModified = 0;

	public TemplateFileResource(String root, String key, ResourceLoader<String> resourceLoader) {
		super(key, resourceLoader);
		// The key is appended directly, so root must end with any needed separator; for example,
		// templates/ and a.html give templates/a.html.
		path = root + key;
	}

	/**
	 * @see org.beetl.core.Resource#isModified()
	 */
	@Override
	public boolean isModified() {
		if (this.file != null) {
			// Any difference in modification time, earlier or later, counts as modified.
			if (file.lastModified() != this.lastModified) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * @see org.beetl.core.Resource#openReader()
	 */
	@Override
	public Reader openReader() {
		Reader textReader = null;

		try {
			org.springframework.core.io.Resource resource = ResourceUtils.getResource(path);
			if (resource.exists()) {
				InputStream inputStream = resource.getInputStream();
				textReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

				URL url = resource.getURL();
				if ("file".equals(url.getProtocol())) {
					this.file = resource.getFile();
					this.lastModified = this.file.lastModified();
				}
			}
			else {
				// A missing resource reads as an empty template rather than failing.
				textReader = new StringReader("");
			}
		}
		catch (Exception e1) {
			// Any failure while resolving or opening the resource is wrapped in a BeetlException
			// that carries this resource.
			BeetlException exception = new BeetlException(IIiiIiiIIiII.true_(""), e1);
			exception.resource = TemplateFileResource.this;
			throw exception;
		}

		return textReader;
	}

	@Override
	public String getId() {
		return this.id;
	}
}
