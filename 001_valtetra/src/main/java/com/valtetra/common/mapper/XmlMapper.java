/*
 * Wraps Jackson's XML mapper so that XML text can be read into a given class through one shared
 * instance. Unknown elements are ignored instead of failing the read, and read errors are rethrown
 * as unchecked exceptions.
 */
package com.valtetra.common.mapper;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.valtetra.common.lang.ExceptionUtils;

/**
 * XML 转换，基于 Jackson 的 XmlMapper
 */
public class XmlMapper extends com.fasterxml.jackson.dataformat.xml.XmlMapper {

	private static final long serialVersionUID = 1L;

	private static final XmlMapper instance = new XmlMapper();

	public XmlMapper() {
		configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static <T> T fromXml(String xml, Class<T> clazz) {
		try {
			return instance.readValue(xml, clazz);
		} catch (IOException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

}
