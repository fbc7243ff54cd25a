/*
 * Supplies default file upload, file entity and upload-extension services. They apply only when
 * MyBatis is configured and file.enabled is true or unset. Each default steps back when the
 * application defines its own bean of that type, so a custom implementation replaces the Support
 * class without other changes.
 */
package com.valtetra.autoconfigure.sys;

import com.valtetra.common.mybatis.MyBatisFactoryBean;
import com.valtetra.modules.file.service.FileEntityService;
import com.valtetra.modules.file.service.FileUploadService;
import com.valtetra.modules.file.service.FileUploadServiceExtend;
import com.valtetra.modules.file.service.support.FileEntityServiceSupport;
import com.valtetra.modules.file.service.support.FileUploadServiceExtendSupport;
import com.valtetra.modules.file.service.support.FileUploadServiceSupport;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

/**
 * Example: file.enabled=false, or any value other than true such as off, registers none of these
 * beans. Leaving the key out registers all three.
 */
@AutoConfiguration
@ConditionalOnBean(MyBatisFactoryBean.class)
@ConditionalOnProperty(name = "file.enabled", havingValue = "true", matchIfMissing = true)
public class FileAutoConfiguration {

	/**
	 * The missing-bean check matches on the return type, so any other FileUploadService bean
	 * prevents this one from being created.
	 */
	@Bean
	@ConditionalOnMissingBean
	public FileUploadService fileUploadService() {
		return new FileUploadServiceSupport();
	}

	@Bean
	@ConditionalOnMissingBean
	public FileEntityService fileEntityService() {
		return new FileEntityServiceSupport();
	}

	@Bean
	@ConditionalOnMissingBean
	public FileUploadServiceExtend fileUploadServiceExtend() {
		return new FileUploadServiceExtendSupport();
	}

	public static String int_(Object text) {
		return (String) text;
	}
}
