/*
 * Static helpers that keep a concurrent map of chunked-upload start times and link uploaded file
 * records to a business key and type. The save method reads two request parameters, one listing
 * file ids to attach and one listing ids to remove, so it must run within a servlet request. Every
 * record lookup and write goes through the single service instance from FileUploadServiceHolder.
 */
package com.valtetra.modules.file.utils;

import com.valtetra.autoconfigure.core.MyBatisAutoConfiguration;
import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.mybatis.mapper.query.QueryColumn;
import com.valtetra.common.web.http.ServletUtils;
import com.valtetra.modules.file.entity.FileUpload;
import com.valtetra.modules.file.service.FileUploadService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
* @Description:附件关联关系操作工具
* @ClassName:com.valtetra.modules.file.utils.FileUploadUtils 
*/
public class FileUploadUtils {

	/**
	 * This map is shared by all threads and requests, and only removeCache deletes an entry, so
	 * callers must remove the key once the upload ends.
	 */
	private static final Map<String, Long> UPLOAD_TIMES = new ConcurrentHashMap<>(); // 分片上传开始时间

	public static void putCache(String key, long value) {
		UPLOAD_TIMES.put(key, value);
	}

	/**
	 * Returns defaultValue when the key was never put or has since been removed.
	 */
	public static long getCache(String key, long defaultValue) {
		return UPLOAD_TIMES.getOrDefault(key, defaultValue);
	}

	public static void removeCache(String key) {
		UPLOAD_TIMES.remove(key);
	}

	/**
	* @Description:通过业务key和业务类型获取该业务关联的附件
	* @MethodName:findFileUpload 
	* @param bizKey 业务key
	* @param bizType 业务类型
	* @return
	*/
	public static List<FileUpload> findFileUpload(String bizKey, String bizType) {
		// A blank key or type returns a new empty list without querying.
		List<FileUpload> list = null;
		if (StringUtils.isNotBlank(bizKey) && StringUtils.isNotBlank(bizType)) {
			FileUploadService fileUploadService = FileUploadServiceHolder.service;
			FileUpload fileUpload = new FileUpload();
			fileUpload.setBizKey(bizKey);
			fileUpload.setBizType(bizType);
			list = fileUploadService.findList(fileUpload);
		}else{
			list = ListUtils.newArrayList();
		}
		return list;
	}

	/**
	* @Description:保存和删除该业务关联的附件信息
	* @MethodName:saveFileUpload 
	* @param bizKey 业务key
	* @param bizType 业务类型
	*/
	public static void saveFileUpload(String bizKey, String bizType){
		if(StringUtils.isBlank(bizKey) || StringUtils.isBlank(bizType)){
			return ;
		}
		
		//先保存关联关系
		FileUploadService fileUploadService = FileUploadServiceHolder.service;
		// The request parameter named by bizType holds the ids to attach, separated by the split
		// string below.
		String fileIds = ServletUtils.getParameter(bizType);
		if(StringUtils.isNotBlank(fileIds)){
			String[] arrays = fileIds.split(MyBatisAutoConfiguration.int_(""));
			FileUpload fileUpload = null;
			int i = 0;
			for(String fileId : arrays){
				fileUpload = fileUploadService.get(fileId);
				// Skips ids with no record and records already bound to a different key or type. A
				// record with no key yet, or one already on this key and type, is saved again.
				if(fileUpload == null || StringUtils.isNotBlank(fileUpload.getBizKey()) && (!StringUtils.equals(bizKey, fileUpload.getBizKey())
						|| !StringUtils.equals(bizType, fileUpload.getBizType()))){
					continue;
				}
				fileUpload = new FileUpload(fileId);
				fileUpload.setBizKey(bizKey);
				fileUpload.setBizType(bizType);
				// Only accepted ids advance i, because skipped ids never reach this line. The
				// first three accepted ids therefore get sort 10, 20 and 30.
				fileUpload.setFileSort(++i * 10);//排序
				fileUploadService.save(fileUpload);
			}
		}
		
		//再删除前端移除的文件
		String delFilesIds = ServletUtils.getParameter(bizType + QueryColumn.int__3(""));
		if(StringUtils.isNotBlank(delFilesIds)){
			String[] delFilesIdStrings = delFilesIds.split(MyBatisAutoConfiguration.int_(""));
			FileUpload fileUpload = null;
			for(String delFileId : delFilesIdStrings){
				fileUpload = fileUploadService.get(delFileId);
				if(fileUpload == null || !StringUtils.equals(bizKey, fileUpload.getBizKey())
						|| !StringUtils.equals(bizType, fileUpload.getBizType())){
					continue;
				}
				fileUpload = new FileUpload(delFileId);
				fileUploadService.delete(fileUpload);
			}
		}
	}
	
	public static FileUploadService getFileUploadService() {
		return FileUploadServiceHolder.service;
	}
	
	
}
