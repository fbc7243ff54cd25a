/*
 * Declares the service contract for stored file records: the shared CRUD and paging operations
 * inherited from CrudServiceApi, plus a lookup by content hash.
 */
package com.valtetra.modules.file.service;

import com.valtetra.common.entity.Page;
import com.valtetra.common.service.api.CrudServiceApi;
import com.valtetra.modules.file.entity.FileEntity;

/**
 * 文件上传实体Service接口
 */
public interface FileEntityService extends CrudServiceApi<FileEntity> {

	@Override
	public void delete(FileEntity fileEntity);

	@Override
	public void save(FileEntity fileEntity);

	@Override
	public Page<FileEntity> findPage(FileEntity fileEntity);

	@Override
	public void updateStatus(FileEntity fileEntity);

	@Override
	public FileEntity get(FileEntity fileEntity);

	/**
	 * Looks up a record by the MD5 carried in the argument; the implementation also sets the
	 * returned record's status from whether its file is still on disk.
	 */
	public FileEntity getByMd5(FileEntity fileEntity);

}
