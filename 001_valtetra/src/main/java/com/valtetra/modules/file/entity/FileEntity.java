/*
 * Describes one stored file: its MD5, content type, extension, size, metadata and folder, with the
 * record id also used as the file id. getFileUrl joins folder, id and extension into a path
 * relative to the upload root, and getFileRealPath resolves that path on this machine. Upload
 * parameters are attached only while a file is processed and are kept out of JSON.
 */
package com.valtetra.modules.file.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valtetra.common.config.Global;
import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Table;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件实体Entity（按MD5去重的物理文件）；文件存放在 Global.getUserfilesBaseDir 之下
 */
@Table
public class FileEntity extends DataEntity<FileEntity> {

	private static final long serialVersionUID = 1L;
	private String fileMd5;
	private String filePath; // 相对存放目录
	private String fileContentType;
	private String fileExtension;
	private Long fileSize;
	/**
	 * Never null: the setter swaps a null map for an empty one.
	 */
	private Map<String, Object> fileMetaMap = new HashMap<>();
	private FileUploadParams fileUploadParams;

	public String getFileId() {
		// Same value as the inherited id; there is no separate field.
		return getId();
	}

	public void setFileId(String fileId) {
		setId(fileId);
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileContentType() {
		return fileContentType;
	}

	public void setFileContentType(String fileContentType) {
		this.fileContentType = fileContentType;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public Map<String, Object> getFileMetaMap() {
		return fileMetaMap;
	}

	public void setFileMetaMap(Map<String, Object> fileMetaMap) {
		this.fileMetaMap = fileMetaMap != null ? fileMetaMap : new HashMap<>();
	}

	@JsonIgnore
	public FileUploadParams getFileUploadParams() {
		return fileUploadParams;
	}

	public void setFileUploadParams(FileUploadParams fileUploadParams) {
		this.fileUploadParams = fileUploadParams;
	}

	/** 相对存放根目录的文件路径：存放目录/文件编号.扩展名 */
	public String getFileUrl() {
		// The stored extension wins. A blank one falls back to the upload parameters' extension,
		// and if both are blank no dot is added.
		String ext = StringUtils.defaultIfBlank(fileExtension, fileUploadParams != null ? fileUploadParams.getFileExtension() : null);
		// Example: folder docs/, id f1 and extension pdf give docs/f1.pdf. A null folder adds
		// nothing, and a folder without a trailing slash runs straight into the id.
		return StringUtils.defaultString(filePath) + getFileId() + (StringUtils.isBlank(ext) ? "" : "." + ext);
	}

	/** 文件在本机的绝对路径 */
	@JsonIgnore
	public String getFileRealPath() {
		// Resolved against Global.getUserfilesBaseDir(""); the process working directory matters
		// only if that base is relative.
		return new File(Global.getUserfilesBaseDir(""), getFileUrl()).getAbsolutePath();
	}

}
