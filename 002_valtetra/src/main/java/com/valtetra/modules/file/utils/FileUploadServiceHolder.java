/*
 * Looks up the FileUploadService bean once, when this class first loads, and keeps it in a static
 * field that all callers share.
 */
package com.valtetra.modules.file.utils;

import com.valtetra.common.utils.SpringUtils;
import com.valtetra.modules.file.service.FileUploadService;

/**
 * FileUploadService Holder
 *
 */
final class FileUploadServiceHolder {
	
	private FileUploadServiceHolder() {
	}

	static final FileUploadService service = SpringUtils.getBean(FileUploadService.class);
	
}
