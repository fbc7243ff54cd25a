/*
 * Unmarshals an XML string into an instance of a given class using JAXB's static helper.
 */
package com.valtetra.common.mapper;

import java.io.StringReader;

import javax.xml.bind.JAXB;

/**
 * XML 转换，基于 JAXB
 */
public class JaxbMapper {

	public static <T> T fromXml(String xml, Class<T> clazz) {
		return JAXB.unmarshal(new StringReader(xml), clazz);
	}

}
