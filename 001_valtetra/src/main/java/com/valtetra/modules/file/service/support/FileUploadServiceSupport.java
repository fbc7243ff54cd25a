/*
 * Records file uploads and serves them back for download or preview, on top of the generic
 * CrudService for FileUpload rows. doUploadFile checks the request parameters and may reuse a
 * stored file entity found by MD5. Otherwise it sends the content through the injected
 * FileUploadServiceExtend and saves the file entity through FileEntityService. A successful upload
 * then saves the upload record and returns a result map holding status, the record and the elapsed
 * time. downloadFile either builds a preview address or hands streaming to the extension, and
 * forwards to an error page when the record has no file MD5.
 */
package com.valtetra.modules.file.service.support;

import com.valtetra.common.codec.EncodeUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.entity.Page;
import com.valtetra.common.idgen.IdGen;
import com.valtetra.common.image.ImageUtils;
import com.valtetra.common.lang.ByteUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.lang.TimeUtils;
import com.valtetra.common.mapper.JsonMapper;
import com.valtetra.common.mybatis.mapper.query.QueryColumn;
import com.valtetra.common.service.CrudService;
import com.valtetra.common.service.ServiceException;
import com.valtetra.common.service.system.plat.win32.COM.COMUtils;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.common.shiro.realms.iiiIiiiIIIii;
import com.valtetra.common.web.http.ServletUtils;
import com.valtetra.modules.file.dao.FileUploadDao;
import com.valtetra.modules.file.entity.FileEntity;
import com.valtetra.modules.file.entity.FileUpload;
import com.valtetra.modules.file.entity.FileUploadParams;
import com.valtetra.modules.file.service.FileEntityService;
import com.valtetra.modules.file.service.FileUploadService;
import com.valtetra.modules.file.service.FileUploadServiceExtend;
import com.valtetra.modules.file.utils.FileUploadUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hyperic.sigar.SigarException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传记录Service
 *
 */
public class FileUploadServiceSupport extends CrudService<FileUploadDao, FileUpload> implements FileUploadService {
	
	/**
	 * Finds stored file entities by MD5 and saves them; because doUploadFile can reuse an entity
	 * found by MD5, one stored file can back several upload records.
	 */
	@Autowired
	private FileEntityService fileEntityService;
	
	/**
	 * Extension point that stores content, streams downloads, saves upload records and can take
	 * over upload handling entirely.
	 */
	@Autowired
	private FileUploadServiceExtend fileUploadServiceExtend;
	
	/**
	 * 上传文件，使用新的上传记录
	 * @param params
	 */
	@Override
	@Transactional
	public Map<String, Object> uploadFile(FileUploadParams params) {
		// Starts from a fresh record, so doUploadFile generates new ids unless the params already
		// carry them.
		return uploadFile(new FileUpload(), params);
	}
	
	/**
	 * 上传文件，并且保存上传记录
	 * @param fileUpload
	 * @param params
	 */
	@Transactional
	public Map<String, Object> uploadFile(FileUpload fileUpload, FileUploadParams params) {
		return doUploadFile(fileUpload, params);
	}
	
	/**
	 * 下载或预览文件
	 * @param fileUpload
	 * @param preview 预览参数，不为空时返回预览地址
	 */
	public String downloadFile(FileUpload fileUpload, String preview, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// A null record, or one without a file entity or MD5, skips both branches and reaches the
		// error-page forward below.
		if (fileUpload != null && fileUpload.getFileEntity() != null && fileUpload.getFileEntity().getFileMd5() != null) {
			if (StringUtils.isNotBlank(preview)) {
				// The record is flagged for preview before its URL is read.
				fileUpload.setPreviewFileUrl(true);
				String fileUrl = fileUpload.getFileUrl();
				// The URL is rewritten only when it contains a given fragment; the rewritten form
				// URL-encodes the original URL and appends the record id.
				if (StringUtils.contains(fileUrl, COMUtils.true_(""))) {
					fileUrl = iiiIiiiIIIii.true__5("") + EncodeUtils.encodeUrl(fileUrl)
							+ COMUtils.true_("") + fileUpload.getId();
				}
				// The separator depends on whether the URL already contains a given fragment; the
				// encoded file name and then the encoded preview value are appended after it.
				String previewUrl = fileUrl + (StringUtils.contains(fileUrl, iiiIiiiIIIii.true__5(""))
						? COMUtils.true_("") : iiiIiiiIIIii.true__5(""));
				previewUrl = previewUrl + COMUtils.true_("") + EncodeUtils.encodeUrl(fileUpload.getFileName());
				previewUrl = previewUrl + iiiIiiiIIIii.true__5("") + EncodeUtils.encodeUrl(preview);
				return "" + previewUrl;
			}
			// The extension streams the file and its result decides the outcome: one specific
			// value falls through to the error page, any other non-blank string is returned, and a
			// blank result returns null.
			String downResult = fileUploadServiceExtend.downFile(fileUpload, request, response);
			if (!COMUtils.true_("").equals(downResult)) {
				if (StringUtils.isNotBlank(downResult)) {
					return "" + downResult;
				}
				return null;
			}
		}
		// 文件不存在，转发到错误页面
		request.setAttribute(iiiIiiiIIIii.true__5(""), 200);
		request.setAttribute(COMUtils.true_(""), text(iiiIiiiIIIii.true__5("")));
		request.getRequestDispatcher(COMUtils.true_("")).forward(request, response);
		return null;
	}
	
	public FileUpload getFile(FileUpload fileUpload) {
		// Reads straight through the DAO, bypassing CrudService.get.
		return super.dao.get(fileUpload);
	}
	
	@Override
	public FileUpload get(FileUpload fileUpload) {
		return super.get(fileUpload);
	}
	
	@Override
	public Page<FileUpload> findPage(FileUpload fileUpload) {
		return super.findPage(fileUpload);
	}
	
	@Override
	@Transactional
	public void save(FileUpload fileUpload) {
		// Insert or update is chosen by a lookup with the same object: no row found inserts,
		// otherwise updates.
		if (super.get(fileUpload) == null) {
			super.insert(fileUpload);
		}else{
			super.update(fileUpload);
		}
	}
	
	@Override
	@Transactional
	public void delete(FileUpload fileUpload) {
		super.delete(fileUpload);
	}
	
	@Override
	@Transactional
	public void updateStatus(FileUpload fileUpload) {
		super.updateStatus(fileUpload);
	}
	
	/**
	 * 获取文件列表（用于文件列表显示）
	 * @param fileUpload 查询条件
	 * @param bizKeyIsLike 业务主键是否模糊查询
	 * @return
	 */
	public String getFileList(FileUpload fileUpload, Boolean bizKeyIsLike){
		// Both business key and type must be non-blank; otherwise, or when the query finds
		// nothing, a rendered result string is returned instead of a JSON list.
		if(StringUtils.isNotBlank(fileUpload.getBizKey())
				&& StringUtils.isNotBlank(fileUpload.getBizType())){
			
			// 业务主键模糊匹配
			if (bizKeyIsLike!=null && bizKeyIsLike){
				// The key moves into the right-like condition and the exact-match field is
				// cleared, so only the like condition filters.
				fileUpload.setBizKey_rightLike(fileUpload.getBizKey());
				fileUpload.setBizKey(null);
			}
			
			// 获取显示列表
			fileUpload.setStatus("");
			// The status filter is set before the query runs.
			List<FileUpload> fileList = this.dao.findList(fileUpload);
			if (fileList != null && !fileList.isEmpty()){
				return JsonMapper.toJson(fileList);
			}
		}
		return ServletUtils.renderResult("", iiiIiiiIIIii.true__5(""));
	}
	
	@Override
	public FileUploadServiceExtend getFileUploadServiceExtend() {
		return fileUploadServiceExtend;
	}
	
	@Override
	public void compressImage(FileUploadParams fileUploadParams, File file) {
		// 如果是普通图片，则执行压缩操作
		if (!"".equals(fileUploadParams.getUploadType())) {
			return;
		}
		ImageUtils.thumbnails(file, fileUploadParams.getImageMaxWidth(),
				fileUploadParams.getImageMaxHeight(), null);
	}
	
	/**
	 * 执行文件上传
	 * @param fileUpload
	 * @param params
	 */
	private Map<String, Object> doUploadFile(FileUpload fileUpload, FileUploadParams params){
		// Fallback start time for the elapsed time when no start time was cached for this file.
		long beginTime = System.currentTimeMillis();
		Map<String, Object> result = MapUtils.newHashMap();
		result.put(COMUtils.true_(""), "");
		result.put(iiiIiiiIIIii.true__5(""), COMUtils.true_(""));
		
		// 演示模式，退出并停止操作
		if (Global.isDemoMode()){
			result.put(iiiIiiiIIIii.true__5(""), COMUtils.true_(""));
			return result;
		}
		
		// 获取文件上传开关
		if (Global.getPropertyToBoolean(QueryColumn.int__3(""), "")) {
			result.put(SigarException.int_(""), QueryColumn.int__3(""));
			return result;
		}
		
		// MD5 and file name are checked before initialize, since later steps key on both.
		if (StringUtils.isBlank(params.getFileMd5()) || StringUtils.isBlank(params.getFileName())){
			result.put(iiiIiiiIIIii.true__5(""), text(COMUtils.true_("")));
			return result;
		}
		params.initialize();
		
		// 判断文件类型是否允许上传
		String allowSuffixes = params.getAllowSuffixes();
		// The extension is wrapped with fixed prefix and suffix strings before the contains check
		// against the allowed list.
		String fileSuffix = iiiIiiiIIIii.true__5("") + params.getFileExtension() + COMUtils.true_("");
		if (!StringUtils.contains(allowSuffixes, fileSuffix)) {
			result.put(iiiIiiiIIIii.true__5(""), COMUtils.true_(""));
			// The error message is chosen by upload type; every branch formats it with the allowed
			// suffix list.
			if ("".equals(params.getUploadType())) {
				result.put(iiiIiiiIIIii.true__5(""), text(COMUtils.true_(""), allowSuffixes));
			}else if ("".equals(params.getUploadType())) {
				result.put(iiiIiiiIIIii.true__5(""), text(COMUtils.true_(""), allowSuffixes));
			}else if ("".equals(params.getUploadType())) {
				result.put(iiiIiiiIIIii.true__5(""), text(COMUtils.true_(""), allowSuffixes));
			}else {
				result.put(iiiIiiiIIIii.true__5(""), text(COMUtils.true_(""), allowSuffixes));
			}
			return result;
		}
		
		// 查询文件是否存在
		boolean needUpload = false;
		FileEntity fileEntity = fileUpload.getFileEntity();
		fileEntity.setFileMd5(params.getFileMd5());
		fileEntity.setFileUploadParams(params);
		
		// The MD5 lookup runs only when either id is missing, a config flag is on and the license
		// info check passes; otherwise the record's own entity is kept.
		if ((StringUtils.isBlank(params.getFileEntityId()) || StringUtils.isBlank(params.getFileUploadId()))
				&& Global.getPropertyToBoolean(iiiIiiiIIIii.true__5(""), "")
				&& "".equals(LicenseChecker.getInfo().getClass() != LicenseChecker.InfoMap.class ? ""
						: LicenseChecker.getInfo().get(COMUtils.true_("")))){
			fileEntity = fileEntityService.getByMd5(fileEntity);
		}
		// Unless the entity's status matches a given value, its content still has to be stored.
		if (!"".equals(fileEntity.getStatus())){
			needUpload = true;
		}
		
		// 设置文件实体信息（如果不存在，则设置新的ID）
		if (StringUtils.isBlank(fileEntity.getFileId())){
			if (StringUtils.isBlank(params.getFileEntityId())){
				params.setFileEntityId(IdGen.nextId());
			}
			fileEntity.setFileId(params.getFileEntityId());
			fileEntity.setFileMd5(params.getFileMd5());
			fileEntity.setFilePath(params.getUploadPath());
		}
		fileUpload.setFileEntity(fileEntity);
		
		// 设置上传记录信息
		if (StringUtils.isBlank(params.getFileUploadId())){
			params.setFileUploadId(IdGen.nextId());
		}
		fileUpload.setId(params.getFileUploadId());
		fileUpload.setFileName(params.getFileName());
		fileUpload.setFileType(params.getUploadType());
		
		// 返回上传记录
		result.put(iiiIiiiIIIii.true__5(""), fileUpload);
		
		// 如果文件不存在，则执行真正的文件上传
		if (needUpload){
			MultipartFile file = params.getFile();
			// Without content, ids and a message are returned and nothing is saved; the current
			// time is cached under the file id and later read as the start time for the elapsed
			// time.
			if (file == null || file.isEmpty() || file.getOriginalFilename() == null){ // 没有上传文件内容时，直接返回文件信息
				result.put(COMUtils.true_(""), fileUpload.getId());
				result.put(iiiIiiiIIIii.true__5(""), fileEntity.getFileId());
				if (Global.getPropertyToBoolean(COMUtils.true_(""), "")){
					result.put(iiiIiiiIIIii.true__5(""), fileUploadServiceExtend.getUploadInfo(fileEntity, params));
				}
				result.put(COMUtils.true_(""), text(iiiIiiiIIIii.true__5("")));
				FileUploadUtils.putCache(COMUtils.true_("") + fileEntity.getFileId(), System.currentTimeMillis());
				return result;
			}
			
			// 未指定文件大小或上传文件更大时，使用上传文件的大小
			if (params.getSize() == null || file.getSize() > params.getSize()){
				params.setSize(file.getSize());
			}
			
			// 如果上传文件过大
			long uploadFileSize = params.getSize();
			long maxFileSize = params.getMaxFileSize();
			// Checked against the effective size above; the message shows the limit formatted as a
			// byte size.
			if(uploadFileSize > maxFileSize) {
				result.put(iiiIiiiIIIii.true__5(""), COMUtils.true_(""));
				result.put(iiiIiiiIIIii.true__5(""), text(COMUtils.true_(""), ByteUtils.formatByteSize(maxFileSize)));
				return result;
			}
			
			// 由文件上传扩展类处理，有返回结果时直接返回
			fileEntity.setFileContentType(file.getContentType());
			fileEntity.setFileExtension(params.getFileExtension());
			fileEntity.setFileSize(uploadFileSize);
			Map<String, Object> extendResult = fileUploadServiceExtend.uploadFile(fileEntity, params);
			// A non-null map from the extension is merged into the result and ends the upload
			// before storage or saving either record.
			if(extendResult != null){
				result.putAll(extendResult);
				return result;
			}
			
			// 执行文件上传
			try {
				fileUploadServiceExtend.uploadFile(fileEntity);
			} catch (ServiceException e) {
				result.put(iiiIiiiIIIii.true__5(""), e.getMessage());
				return result;
			}
			
			// 保存文件实体记录
			fileEntityService.save(fileEntity);
		}
		
		// 保存文件上传记录
		try {
			// The extension hook runs before the record is saved; a ServiceException stops before
			// this.save.
			fileUploadServiceExtend.saveUploadFile(fileUpload);
		} catch (ServiceException e) {
			result.put(COMUtils.true_(""), e.getMessage());
			return result;
		}
		this.save(fileUpload);
		
		// 返回上传成功信息
		result.put(iiiIiiiIIIii.true__5(""), "");
		
		// 计算文件上传耗时
		long partFileBeginTime = FileUploadUtils.getCache(COMUtils.true_("") + fileEntity.getFileId(), beginTime);
		FileUploadUtils.removeCache(iiiIiiiIIIii.true__5("") + fileEntity.getFileId());
		String uploadTime = TimeUtils.formatTime(System.currentTimeMillis()-partFileBeginTime);
		// Different messages report a reused file versus newly stored content, each including the
		// upload time.
		if (needUpload == false){
			result.put(COMUtils.true_(""), text(iiiIiiiIIIii.true__5(""), uploadTime));
		}else{
			result.put(COMUtils.true_(""), text(iiiIiiiIIIii.true__5(""), uploadTime));
		}
		return result;
	}

}
