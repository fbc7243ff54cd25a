/*
 * A Jackson ObjectMapper that ignores unknown JSON properties and has a shared static instance.
 * Its helpers map blank input to null and rethrow IOException unchecked.
 */
package com.valtetra.common.mapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.common.lang.StringUtils;

/**
 * JSON 转换，基于 Jackson 的 ObjectMapper
 */
public class JsonMapper extends ObjectMapper {

	private static final long serialVersionUID = 1L;

	private static final JsonMapper instance = new JsonMapper();

	public JsonMapper() {
		// Configured in the constructor, so the shared instance is fully set up before first use
		// and can then be used from many threads.
		configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static JsonMapper getInstance() {
		return instance;
	}

	public String toJsonString(Object object) {
		try {
			// JsonProcessingException extends IOException, so serialization errors land here.
			return writeValueAsString(object);
		} catch (IOException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

	/**
	 * JSON 字符串转为对象，空字符串为 null
	 */
	public <T> T fromJsonString(String jsonString, Class<T> clazz) {
		if (StringUtils.isBlank(jsonString)) {
			return null;
		}
		try {
			return readValue(jsonString, clazz);
		} catch (IOException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

	public static String toJson(Object object) {
		return instance.toJsonString(object);
	}

	public static <T> T fromJson(String jsonString, Class<T> clazz) {
		return instance.fromJsonString(jsonString, clazz);
	}

	public static List<Map<String, Object>> fromJsonForMapList(String jsonString) {
		if (StringUtils.isBlank(jsonString)) {
			return null;
		}
		try {
			// The anonymous TypeReference keeps the full generic type, so Jackson reads a list of
			// maps.
			return instance.readValue(jsonString, new TypeReference<List<Map<String, Object>>>() {});
		} catch (IOException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

}
