/*
 * Declares the service for upload records, meaning the links between an uploaded file and what
 * uses it. Besides the CRUD and paging operations from CrudServiceApi, it accepts upload request
 * parameters and answers with a result map. It also offers image compression and hands out the
 * FileUploadServiceExtend that does the physical storage work.
 */
package com.valtetra.modules.file.service;

import com.valtetra.common.entity.Page;
import com.valtetra.common.service.api.CrudServiceApi;
import com.valtetra.modules.file.entity.FileUpload;
import com.valtetra.modules.file.entity.FileUploadParams;

import java.io.File;
import java.util.Map;

/**
 * 文件上传管理Service接口
 */
public interface FileUploadService extends CrudServiceApi<FileUpload> {

	/**
	 * Takes the whole request, including the multipart data and any chunk numbers, and answers
	 * with a map of result entries.
	 */
	public Map<String, Object> uploadFile(FileUploadParams fileUploadParams);

	public void compressImage(FileUploadParams fileUploadParams, File file);

	@Override
	public void save(FileUpload fileUpload);

	@Override
	public Page<FileUpload> findPage(FileUpload fileUpload);

	@Override
	public FileUpload get(FileUpload fileUpload);

	@Override
	public void delete(FileUpload fileUpload);

	/**
	 * Exposes the storage helper so callers can reach file-level operations such as download or
	 * resume queries.
	 */
	public FileUploadServiceExtend getFileUploadServiceExtend();

	@Override
	public void updateStatus(FileUpload fileUpload);

}
