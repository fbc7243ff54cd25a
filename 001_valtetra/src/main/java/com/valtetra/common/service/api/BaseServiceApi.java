package com.valtetra.common.service.api;

/**
 * 业务接口
 */
public interface BaseServiceApi {

	/**
	 * 国际化文本
	 */
	String text(String code, String... params);

}
