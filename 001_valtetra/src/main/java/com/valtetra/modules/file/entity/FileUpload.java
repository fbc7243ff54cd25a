/*
 * Links business data, named by bizKey and bizType, to a stored file entity, together with the
 * display name, file type and sort order. The URL comes from the file entity, which is created
 * empty on first access, so callers never get a null entity.
 */
package com.valtetra.modules.file.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.mybatis.annotation.Table;

/**
 * 文件上传记录Entity（业务数据与文件实体的关联）
 */
@Table
public class FileUpload extends DataEntity<FileUpload> {

	private static final long serialVersionUID = 1L;
	private FileEntity fileEntity;
	private String bizKey;
	private String bizKey_rightLike; // 业务主键右模糊查询条件
	private String bizType;
	private String fileName;
	private String fileType;
	private Integer fileSort;
	private boolean previewFileUrl;

	public FileUpload() {
		super();
	}

	public FileUpload(String id) {
		super(id);
	}

	public FileUpload(FileEntity fileEntity) {
		super();
		this.fileEntity = fileEntity;
	}

	public FileEntity getFileEntity() {
		// Creating the entity lazily means a getter call changes this object; the new entity has
		// every field unset.
		if (fileEntity == null) {
			fileEntity = new FileEntity();
		}
		return fileEntity;
	}

	public void setFileEntity(FileEntity fileEntity) {
		this.fileEntity = fileEntity;
	}

	public String getBizKey() {
		return bizKey;
	}

	public void setBizKey(String bizKey) {
		this.bizKey = bizKey;
	}

	@JsonIgnore
	public String getBizKey_rightLike() {
		return bizKey_rightLike;
	}

	public void setBizKey_rightLike(String bizKey_rightLike) {
		this.bizKey_rightLike = bizKey_rightLike;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public Integer getFileSort() {
		return fileSort;
	}

	public void setFileSort(Integer fileSort) {
		this.fileSort = fileSort;
	}

	@JsonIgnore
	public boolean isPreviewFileUrl() {
		return previewFileUrl;
	}

	public void setPreviewFileUrl(boolean previewFileUrl) {
		this.previewFileUrl = previewFileUrl;
	}

	public String getFileUrl() {
		// Goes through getFileEntity, so it may create an empty entity as a side effect.
		return getFileEntity().getFileUrl();
	}

}
