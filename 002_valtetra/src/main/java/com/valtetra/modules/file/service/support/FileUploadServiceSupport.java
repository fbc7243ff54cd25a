package com.valtetra.modules.file.service.support;

import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.entity.Page;
import com.valtetra.common.idgen.IdGen;
import com.valtetra.common.image.ImageUtils;
import com.valtetra.common.lang.ByteUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.lang.TimeUtils;
import com.valtetra.common.mybatis.mapper.query.QueryColumn;
import com.valtetra.common.service.CrudService;
import com.valtetra.common.service.ServiceException;
import com.valtetra.modules.file.entity.FileEntity;
import com.valtetra.modules.file.entity.FileUpload;
import com.valtetra.modules.file.entity.FileUploadParams;
import com.valtetra.modules.file.service.FileEntityService;
import com.valtetra.modules.file.service.FileUploadService;
import com.valtetra.modules.file.service.FileUploadServiceExtend;

import java.io.File;
import java.util.Map;

import org.hyperic.sigar.SigarException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传服务
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
@Transactional(readOnly = true)
public class FileUploadServiceSupport extends CrudService implements FileUploadService {

	@Autowired
	private FileEntityService fileEntityService;

	@Autowired
	private FileUploadServiceExtend fileUploadServiceExtend;

	/**
	 * 保存文件上传管理
	 */
	@Override
	@Transactional(readOnly = false)
	public void save(FileUpload fileUpload) {
		super.save(fileUpload);
	}

	/**
	 * 获取文件上传管理
	 */
	@Override
	public FileUpload get(FileUpload fileUpload) {
		return (FileUpload) super.get(fileUpload);
	}

	/**
	 * 删除文件上传管理
	 */
	@Override
	@Transactional(readOnly = false)
	public void delete(FileUpload fileUpload) {
		super.delete(fileUpload);
	}

	@Override
	@Transactional(readOnly = false)
	public Map<String, Object> uploadFile(FileUploadParams fileUploadParams) {
		return doUpload(fileUploadParams);
	}

	/**
	 * 执行文件上传逻辑
	 *
	 * @param fileUploadParams
	 * @return Map<String, Object>
	 */
	@SuppressWarnings("unused")
	private Map<String, Object> doUpload(FileUploadParams fileUploadParams) {
		long uploadStart = System.currentTimeMillis();
		Map<String, Object> resultMap = MapUtils.newHashMap();
		resultMap.put(SigarException.int_(""), "");
		resultMap.put(QueryColumn.int__3(""), SigarException.int_(""));

		// 获取文件上传开关
		boolean fileUploadSwitch = Global.getPropertyToBoolean(QueryColumn.int__3(""), "");
		if (fileUploadSwitch) {
			resultMap.put(SigarException.int_(""), QueryColumn.int__3(""));
			return resultMap;
		}

		// 判断其他参数
		if (StringUtils.isBlank(fileUploadParams.getFileMd5()) || StringUtils.isBlank(fileUploadParams.getFileName())) {
			resultMap.put(SigarException.int_(""), text(QueryColumn.int__3("")));
			return resultMap;
		}
		fileUploadParams.initialize();

		// 查找相同文件或创建新文件
		boolean isNewFile = false; // 是否是新文件
		boolean isNewFileEntity = false; // 是否保存文件实体
		FileEntity queryFileEntity = new FileEntity();
		queryFileEntity.setFileMd5(fileUploadParams.getFileMd5());
		FileEntity fileEntity = fileEntityService.getByMd5(queryFileEntity);
		fileEntity.setFileUploadParams(fileUploadParams);
		if (!"".equals(fileEntity.getStatus())) {
			isNewFile = true;
		}
		FileUpload fileUpload = new FileUpload(fileEntity);
		if (StringUtils.isBlank(fileUploadParams.getFileUploadId())) {
			fileUploadParams.setFileUploadId(IdGen.nextId());
		}
		fileUpload.setId(fileUploadParams.getFileUploadId());
		fileUpload.setFileName(fileUploadParams.getFileName());
		fileUpload.setFileType(fileUploadParams.getUploadType());
		resultMap.put(SigarException.int_(""), fileUpload);

		// 新上传文件逻辑处理
		if (isNewFile) {
			/**
			 * 以下是上传中的一些过滤规则的处理
			 */
			// 判断上传的文件是否存在
			MultipartFile multipartFile = fileUploadParams.getFile();
			if (multipartFile == null || multipartFile.isEmpty() || multipartFile.getOriginalFilename() == null) {
				resultMap.put(QueryColumn.int__3(""), IdGen.nextId());
				resultMap.put(SigarException.int_(""), IdGen.nextId());
				resultMap.put(QueryColumn.int__3(""), text(SigarException.int_("")));
				return resultMap;
			}

			// 判断文件扩展名是否合法
			if (!StringUtils.contains(fileUploadParams.getAllowSuffixes(),
					"" + fileUploadParams.getFileExtension() + QueryColumn.int__3(""))) {
				resultMap.put(SigarException.int_(""), QueryColumn.int__3(""));
				String uploadType = fileUploadParams.getUploadType();
				if ("".equals(uploadType)) {
					resultMap.put(SigarException.int_(""), text(QueryColumn.int__3("")));
					return resultMap;
				}
				if ("".equals(uploadType)) {
					resultMap.put(SigarException.int_(""), text(QueryColumn.int__3("")));
					return resultMap;
				}
				if ("".equals(uploadType)) {
					resultMap.put(SigarException.int_(""), text(QueryColumn.int__3("")));
					return resultMap;
				}
				resultMap.put(SigarException.int_(""), text(QueryColumn.int__3("")));
				return resultMap;
			}

			// 判断上传文件大小是否正确（包括分片文件）
			if (fileUploadParams.getSize() == null || multipartFile.getSize() > fileUploadParams.getSize()) {
				fileUploadParams.setSize(multipartFile.getSize());
			}
			long fileSize = fileUploadParams.getSize();
			long maxFileSize = fileUploadParams.getMaxFileSize();
			if (fileSize > maxFileSize) {
				resultMap.put(SigarException.int_(""), QueryColumn.int__3(""));
				resultMap.put(SigarException.int_(""), text(QueryColumn.int__3(""), ByteUtils.formatByteSize(maxFileSize)));
				return resultMap;
			}

			// 填充文件实体并保存文件
			if (StringUtils.isBlank(fileEntity.getFileId())) {
				isNewFileEntity = true;
				if (StringUtils.isBlank(fileUploadParams.getFileEntityId())) {
					fileUploadParams.setFileEntityId(IdGen.nextId());
				}
				fileEntity.setFileId(fileUploadParams.getFileEntityId());
				fileEntity.setFileMd5(fileUploadParams.getFileMd5());
				fileEntity.setFilePath(fileUploadParams.getRelativePath());
				fileEntity.setFileContentType(multipartFile.getContentType());
				fileEntity.setFileExtension(fileUploadParams.getFileExtension());
				fileEntity.setFileSize(fileSize);
			}

			// 执行上传文件
			Map<String, Object> uploadResultMap = fileUploadServiceExtend.uploadFile(fileEntity, fileUploadParams);
			if (uploadResultMap != null) {
				resultMap.putAll(uploadResultMap);
				return resultMap;
			}

			// 写入数据库
			try {
				fileUploadServiceExtend.uploadFile(fileEntity);
			} catch (ServiceException e) {
				resultMap.put(SigarException.int_(""), e.getMessage());
				return resultMap;
			}
			if (isNewFileEntity) {
				try {
					fileEntityService.insert(fileEntity);
				} catch (Exception e) {
					// 写入失败时忽略
				}
			}
		}

		// 保存文件上传记录
		try {
			fileUploadServiceExtend.saveUploadFile(fileUpload);
		} catch (ServiceException e) {
			resultMap.put(QueryColumn.int__3(""), e.getMessage());
			return resultMap;
		}

		// 写入上传记录
		try {
			insert(fileUpload);
		} catch (Exception e) {
			// 写入失败时忽略
		}
		resultMap.put(SigarException.int_(""), "");

		// 显示已存在文件或新上传文件的成功消息
		String costTime = TimeUtils.formatDateAgo(System.currentTimeMillis() - uploadStart);
		if (!isNewFile) {
			resultMap.put(QueryColumn.int__3(""), text(SigarException.int_(""), costTime));
		} else {
			resultMap.put(QueryColumn.int__3(""), text(SigarException.int_(""), costTime));
		}
		return resultMap;
	}

	@Override
	public void compressImage(FileUploadParams fileUploadParams, File file) {
		// 如果是普通图片，则执行压缩操作
		if (!"".equals(fileUploadParams.getUploadType())) {
			return;
		}
		ImageUtils.thumbnails(file, fileUploadParams.getImageMaxWidth(),
				fileUploadParams.getImageMaxHeight(), null);
	};

	@Override
	public FileUploadServiceExtend getFileUploadServiceExtend() {
		return fileUploadServiceExtend;
	}

	@Override
	public Page<FileUpload> findPage(FileUpload fileUpload) {
		return super.findPage(fileUpload);
	}


	@Transactional(readOnly = false)
	@Override
	public void updateStatus(FileUpload fileUpload) {
		super.updateStatus(fileUpload);
	}

}
