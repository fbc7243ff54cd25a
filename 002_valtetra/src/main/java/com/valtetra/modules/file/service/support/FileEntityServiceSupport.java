/*
 * Backs FileEntity persistence with CrudService and the FileEntityDao. By default every method
 * runs in a read-only transaction, and the write operations open writable ones. The MD5 lookup
 * asks the DAO-backed paging for one match, then uses the injected storage helper to check whether
 * that record's file still exists on disk before choosing its status.
 */
package com.valtetra.modules.file.service.support;

import com.valtetra.common.entity.Page;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.service.CrudService;
import com.valtetra.modules.file.dao.FileEntityDao;
import com.valtetra.modules.file.entity.FileEntity;
import com.valtetra.modules.file.service.FileEntityService;
import com.valtetra.modules.file.service.FileUploadServiceExtend;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 文件上传实体Service实现
 * 
 */
@Transactional(readOnly=true)
public class FileEntityServiceSupport extends CrudService<FileEntityDao, FileEntity> implements FileEntityService {
	
	/**
	 * Used only by getByMd5 to test whether a record's physical file is present.
	 */
	@Autowired
	private FileUploadServiceExtend fileUploadServiceExtend;

	/**
	 * 分页查询文件上传实体
	 */
	@Override
	public Page<FileEntity> findPage(FileEntity fileEntity) {
		return super.findPage(fileEntity);
	}
	
	/**
	 * 更新文件上传实体
	 */
	@Override
	@Transactional(readOnly=false)
	public void updateStatus(FileEntity fileEntity) {
		// Needs its own writable transaction because the class-level default is read-only; the
		// same holds for delete and save.
		super.updateStatus(fileEntity);
	}
	
	/**
	 * 删除文件上传实体
	 */
	@Override
	@Transactional(readOnly=false)
	public void delete(FileEntity fileEntity) {
		super.delete(fileEntity);
	}
	
	/**
	 * 保存文件上传实体
	 */
	@Override
	@Transactional(readOnly=false)
	public void save(FileEntity fileEntity) {
		super.save(fileEntity);
	}

	/**
	 * 获取文件上传实体
	 */
	@Override
	public FileEntity get(FileEntity fileEntity) {
		return super.get(fileEntity);
	}

	@Override
	public FileEntity getByMd5(FileEntity fileEntity) {
		// Queries with a fresh entity that carries only the MD5, so other fields on the caller's
		// object do not narrow the search.
		FileEntity queryEntity = new FileEntity();
		queryEntity.setFileMd5(fileEntity.getFileMd5());
		if (StringUtils.isNotBlank(queryEntity.getFileMd5())) {
			// Requests page 1 with one row, since only the first match is used.
			queryEntity.setPage(new Page<>(1, 1, -1));
			Page<FileEntity> page = findPage(queryEntity);
			if (page.getList().size() > 0) {
				// On a match, the stored record replaces the argument. With a blank MD5 or no
				// match, the caller's own object is returned, and it is modified below.
				fileEntity = page.getList().get(0);
			}
		}

		// 判断文件状态，如果不存在，则状态标识为：新上传文件
		fileEntity.setStatus("1");

		// 判断文件物理存储位置
		if (StringUtils.isNotBlank(fileEntity.getFileId()) && fileUploadServiceExtend.fileExists(fileEntity)) {
			// Both conditions are needed: a record found by MD5 whose file was removed from disk
			// keeps status "1".
			fileEntity.setStatus(FileEntity.STATUS_NORMAL);
		}

		return fileEntity;
	}
}
