/*
 * Web endpoints for listing a business's attached files, uploading through the file service, and
 * downloading or previewing one file by id. Upload passes the bound parameters straight to the
 * service and returns its map as the response body. Download ends in one of three ways: a forward
 * to an error view with status attributes, a view string for preview, or whatever the service
 * extension's downFile returns.
 */
package com.valtetra.modules.file.web;

import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mapper.JsonMapper;
import com.valtetra.common.web.BaseController;
import com.valtetra.modules.file.entity.FileUpload;
import com.valtetra.modules.file.entity.FileUploadParams;
import com.valtetra.modules.file.service.FileUploadService;
import com.valtetra.modules.msg.utils.MsgPcPoolUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hyperic.sigar.FileSystemMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
* @Description:附件通用上传和下载controller
* @ClassName:com.valtetra.modules.file.web.FileUploadController 
*/
@Controller
@RequestMapping(value = "${adminPath}/file")
@ConditionalOnProperty(name = { "file.enabled", "web.core.enabled" }, havingValue = "true", matchIfMissing = true)
public class FileUploadController extends BaseController {

	@Autowired
	private FileUploadService fileUploadService;

	/**
	* @Description:已上传文件列表
	* @MethodName:fileList 
	* @param fileUpload
	* @param bizKeyIsLike 是否模糊查询，默认：false
	* @return
	*/
	@RequestMapping(value = "fileList")
	@ResponseBody
	public String fileList(FileUpload fileUpload, Boolean bizKeyIsLike){
		// Both key and type are required, and without them a rendered result is returned and no
		// query runs.
		if(StringUtils.isBlank(fileUpload.getBizKey()) || StringUtils.isBlank(fileUpload.getBizType())){
			return renderResult("", MsgPcPoolUtils.int_(""));
		}
		// A true bizKeyIsLike moves the key into the right-like condition and clears the exact
		// key, so only the right-like match applies.
		if(bizKeyIsLike != null && bizKeyIsLike){//如果需要模糊查询，将bizKey用右模糊的方式查询
			fileUpload.setBizKey_rightLike(fileUpload.getBizKey());
			fileUpload.setBizKey(null);
		}
		List<FileUpload> fileUploadList = fileUploadService.findList(fileUpload);
		// A null or empty result also returns a rendered result rather than an empty JSON array.
		if(fileUploadList == null || fileUploadList.size() <= 0){
			return renderResult("", MsgPcPoolUtils.int_(""));
		}
		return JsonMapper.toJson(fileUploadList);
	}
	
	/**
	* @Description:上传文件
	* @MethodName:upload 
	* @param params
	* @return
	*/
	@RequestMapping(value = "upload")
	@ResponseBody
	public Map<String,Object> upload(FileUploadParams params){
		return fileUploadService.uploadFile(params);
	}
	
	/**
	* @Description:下载文件
	* @MethodName:download 
	* @return
	* @throws ServletException 
	* @throws IOException 
	*/
	@RequestMapping(value = "/download/{fileUploadId}", method = RequestMethod.GET)
	public String download(@PathVariable("fileUploadId") String fileUploadId, String preview, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		FileUpload fileUpload = fileUploadService.get(fileUploadId);
		// A record with no file entity or MD5 has no stored file to serve, so the request is
		// forwarded to the error view.
		if(fileUpload == null || fileUpload.getFileEntity() == null || fileUpload.getFileEntity().getFileMd5() == null){
			request.setAttribute(MsgPcPoolUtils.int_(""), HttpServletResponse.SC_OK);
			request.setAttribute(FileSystemMap.int_(""), text(MsgPcPoolUtils.int_("")));
			request.getRequestDispatcher(FileSystemMap.int_("")).forward(request, response);
			return null;
		}
		
		// Any non-blank preview skips the download. It returns a view made from the file URL, a
		// suffix chosen by whether the URL contains a marker, and the preview value.
		if(StringUtils.isNotBlank(preview)){//文件预览
			String fileUrl = fileUpload.getFileUrl();
			String viewSuffix = StringUtils.contains(fileUrl, FileSystemMap.int_("")) ? MsgPcPoolUtils.int_("") : FileSystemMap.int_("");
			return "" + fileUrl + viewSuffix + MsgPcPoolUtils.int_("") + preview;
		}
		
		// If the extension returns the compared constant, control falls through to the same error
		// forward used for a missing record. Any other non-blank value is returned as the view,
		// and blank returns null.
		String url = fileUploadService.getFileUploadServiceExtend().downFile(fileUpload, request, response);
		if (!FileSystemMap.int_("").equals(url)) {
			if (StringUtils.isNotBlank(url)) {// 跳转链接
				return "" + url;
			}
			return null;
		}
		
		request.setAttribute(MsgPcPoolUtils.int_(""), HttpServletResponse.SC_OK);
		request.setAttribute(FileSystemMap.int_(""), text(MsgPcPoolUtils.int_("")));
		request.getRequestDispatcher(FileSystemMap.int_("")).forward(request, response);
		return null;
	}


}
