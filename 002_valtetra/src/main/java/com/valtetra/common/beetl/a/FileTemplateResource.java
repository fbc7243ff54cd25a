/*
 * Reads one template from basePath plus key through a Spring resource lookup and keeps its file's
 * modification time for reload checks. When the full path starts with any of the listed prefixes,
 * the content is AES-decoded with a hex-decoded key before it is read. Only openFileReader sets
 * the file and timestamp, so isModified returns false until a read has taken place. main runs
 * encryptResources, which overwrites every resource matching each prefix pattern with its
 * AES-encoded bytes, the counterpart of the decoding path.
 */
package com.valtetra.common.beetl.a;

import com.valtetra.autoconfigure.core.SessionAutoConfiguration;
import com.valtetra.common.codec.AesUtils;
import com.valtetra.common.codec.EncodeUtils;
import com.valtetra.common.io.FileUtils;
import com.valtetra.common.io.IOUtils;
import com.valtetra.common.io.ResourceUtils;
import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.modules.file.entity.FileUploadParams;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.beetl.core.Resource;
import org.beetl.core.ResourceLoader;
import org.beetl.core.exception.BeetlException;

public class FileTemplateResource extends Resource {
	
	/**
	 * Set only for resources whose URL protocol matches the check in openFileReader; while null,
	 * isModified returns false.
	 */
	private File file;
	private long lastModified = 0;

	private static String charset = "";
	/**
	 * 需要解密的路径前缀
	 */
	private static String[] encryptedPrefixes = {
			FileUploadParams.int__2(""), 
			SessionAutoConfiguration.int_(""),
			FileUploadParams.int__2(""),
			SessionAutoConfiguration.int_("")
	};
	
	/**
	 * Fixed at construction and used both for the lookup and for prefix matching.
	 */
	private String fullPath = null;
	
	public FileTemplateResource(String root, String key, ResourceLoader resourceLoader) {
		super(key, resourceLoader);
		fullPath = root + key;
	}

	/** 获取模板 */
	@Override
	public Reader openReader() {
		return openFileReader();
	}

	private Reader openFileReader() {
		Reader reader = null;
		try {
			org.springframework.core.io.Resource res = ResourceUtils.getResource(fullPath);
			// A missing resource yields an empty template rather than an error.
			if(res.exists()) {
				boolean needDecrypt = false;
				for(String e : encryptedPrefixes) {
					if(StringUtils.startsWith(fullPath, e)) {
						needDecrypt = true;
						break;
					}
				}
				if(needDecrypt) { // 解密
					// The whole content is read into memory, since AesUtils.decode works on a
					// complete byte array.
					byte[] data = IOUtils.toByteArray(res.getInputStream());
					try {
						data = AesUtils.decode(data, EncodeUtils.decodeHex(SessionAutoConfiguration.int_("")));
					} catch(Exception e) {}
					reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), charset));
				} else {
					reader = new BufferedReader(new InputStreamReader(res.getInputStream(), charset));
				}

				if ("".equals(res.getURL().getProtocol())) {
					this.file = res.getFile();
					// The timestamp is refreshed on every read, so isModified turns true after a
					// file change and false again once the template is re-read.
					this.lastModified = this.file.lastModified();
				}
			} else {
				reader = new StringReader("");
			}
		} catch (Exception e) {
			// Any failure during lookup, decoding setup or opening is rethrown as a BeetlException
			// tied to this resource.
			BeetlException be = new BeetlException(FileUploadParams.int__2(""), e);
			be.resource = this;
			throw be;
		}

		return reader;
	}

	@Override
	public String getId() {
		// The id is the key given to the constructor, not fullPath.
		return (String) this.id;
	}

	@Override
	public boolean isModified() {
		if (this.file != null) {
			return this.file.lastModified() != this.lastModified;
		} else {
			return false;
		}
	}
	
	public static void main(String[] args) throws IOException {
		// The arguments are passed on, but encryptResources never reads them.
		encryptResources(args);
	}

	private static void encryptResources(String[] args) throws IOException {
		byte[] key = EncodeUtils.decodeHex(SessionAutoConfiguration.int_(""));
		for (String p : encryptedPrefixes) {
			// Each prefix is placed between two fixed strings to form a pattern for
			// ResourceUtils.getResources.
			String pathPattern = FileUploadParams.int__2("") + p + SessionAutoConfiguration.int_("");
			for (org.springframework.core.io.Resource res : ResourceUtils.getResources(pathPattern)) {
				try (InputStream input = res.getInputStream()) {
					byte[] data = IOUtils.toByteArray(input);
					byte[] ret = AesUtils.encode(data, key);
					// The file is overwritten in place, so each run encodes whatever the file
					// holds at that time.
					FileUtils.writeByteArrayToFile(res.getFile(), ret);
					System.out.println(FileUploadParams.int__2("") + res.getURL() + SessionAutoConfiguration.int_(""));
				} catch (IOException e) {
					System.err.println(FileUploadParams.int__2("") + res.getURL() + SessionAutoConfiguration.int_(""));
					// The first failure ends the whole run, so resources after it are left as they
					// were.
					throw ExceptionUtils.unchecked(e);
				}
			}
		}
	}
}
