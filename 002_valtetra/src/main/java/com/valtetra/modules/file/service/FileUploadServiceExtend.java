package com.valtetra.modules.file.service;

import com.valtetra.modules.file.entity.FileEntity;
import com.valtetra.modules.file.entity.FileUpload;
import com.valtetra.modules.file.entity.FileUploadParams;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件上传服务扩展接口
 *
 */
public interface FileUploadServiceExtend {

	/**
	 * 获取文件上传路径
	 */
	public String getFileUrl(FileUpload fileUpload);

	/**
	 * 上传文件
	 */
	public Map<String, Object> uploadFile(FileEntity fileEntity, FileUploadParams fileUploadParams);

	/**
	 * 上传文件
	 */
	public void uploadFile(FileEntity fileEntity);

	/**
	 * 保存上传文件信息
	 */
	public void saveUploadFile(FileUpload fileUpload);

	/**
	 * 判断文件是否存在
	 */
	public boolean fileExists(FileEntity fileEntity);

	/**
	 * 下载文件
	 */
	public String downFile(FileUpload fileUpload, HttpServletRequest request, HttpServletResponse response);

	/**
	 * 获取已上传的分片字节数（用于续传）
	 */
	public Long getUploadInfo(FileEntity fileEntity, FileUploadParams fileUploadParams);

}
