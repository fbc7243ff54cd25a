package com.valtetra.modules.file.service.support;

import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.entity.Page;
import com.valtetra.common.image.ImageUtils;
import com.valtetra.common.io.FileUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.modules.file.entity.FileEntity;
import com.valtetra.modules.file.entity.FileUpload;
import com.valtetra.modules.file.entity.FileUploadParams;
import com.valtetra.modules.file.service.FileUploadServiceExtend;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hyperic.sigar.ptql.QueryLoadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传服务扩展
 * 
 */
@SuppressWarnings("rawtypes")
public class FileUploadServiceExtendSupport implements FileUploadServiceExtend {

	/**
	 * Logs under the interface's name, not this class's.
	 */
	protected static Logger logger = LoggerFactory.getLogger(FileUploadServiceExtend.class);

	/**
	 * 上传文件
	 */
	@Override
	public Map<String, Object> uploadFile(FileEntity fileEntity, FileUploadParams fileUploadParams) {
		// Storage work happens in doUploadFile; this method only forwards to it.
		return doUploadFile(fileEntity, fileUploadParams);
	}

	/**
	 * 上传文件
	 */
	@Override
	public void uploadFile(FileEntity fileEntity) {
		
	}

	/**
	 * 保存上传文件信息
	 */
	@Override
	public void saveUploadFile(FileUpload fileUpload) {
		
	}

	/**
	 * 获取文件上传路径
	 */
	@Override
	public String getFileUrl(FileUpload fileUpload) {
		FileEntity fileEntity = fileUpload.getFileEntity();
		return fileEntity.getFileUrl();
	}

	/**
	 * 判断文件是否存在
	 */
	@Override
	public boolean fileExists(FileEntity fileEntity) {
		// Any path present on disk counts, whether it is a file or a directory.
		String fileRealPath = fileEntity.getFileRealPath();
		File file = new File(fileRealPath);
		return file.exists();
	}

	/**
	 * 下载文件
	 */
	@Override
	public String downFile(FileUpload fileUpload, HttpServletRequest request, HttpServletResponse response) {
		FileEntity fileEntity = fileUpload.getFileEntity();
		File file = new File(fileEntity.getFileRealPath());
		if (file.exists()) {
			FileUtils.downFile(file, request, response, fileUpload.getFileName());
			// A null result means the file was streamed to the response; a missing file yields a
			// message string instead.
			return null;
		} else {
			return QueryLoadException.int_("");
		}
	}
	
	@Override
	public Long getUploadInfo(FileEntity fileEntity, FileUploadParams fileUploadParams) {
		// Reports the length of the temporary chunk file for this upload id, the same name
		// doUploadFile builds. File.length gives 0 when that file does not exist yet.
		return new File(fileEntity.getFileRealPath() + Page.int_("") + fileUploadParams.getFileUploadId()).length();
	}

	/**
	 * 具体执行上传文件操作
	 */
	private Map<String, Object> doUploadFile(FileEntity fileEntity, FileUploadParams fileUploadParams) {
		Map<String, Object> resultMap = MapUtils.newHashMap();

		// 分片处理逻辑
		File file = new File(fileEntity.getFileRealPath());
		if (!file.getParentFile().exists()) {
			// Missing directories are created first so that transferTo or the chunk file creation
			// does not fail.
			file.getParentFile().mkdirs();
		}
		try {
			Long chunks = fileUploadParams.getChunks(), chunk = fileUploadParams.getChunk(), 
					chunkSize = fileUploadParams.getChunkSize(), size = fileUploadParams.getSize();
			MultipartFile multipartFile = fileUploadParams.getFile();
			if (chunks != null && chunk != null && chunkSize != null && size != null) {
				// An upload sent as a single chunk goes straight to the target path, with no
				// temporary file.
				if (chunks == 1 && chunk == 0) {
					multipartFile.transferTo(file);
				} else {
					byte[] chunkBytes = multipartFile.getBytes();
					// The chunkSize check comes before the division, so size / chunkSize never
					// divides by zero. Example: size 10 and chunkSize 4 accept chunk 2 with 2
					// bytes, because 2 ≤ 10/4 = 2 and 8 + 2 ≤ 10; chunk 3 is rejected.
					if (chunk < 0 || chunkSize <= 0 || chunk > size / chunkSize
							|| chunk * chunkSize + chunkBytes.length > size) {
						throw new IOException("Chunk range exceeds file size: chunk=" + chunk
								+ ", chunkSize=" + chunkSize + ", size=" + size);
					}
					// Chunks accumulate in a sibling file named by the target path and the upload
					// id, so separate uploads to one path do not share bytes.
					File chunkFile = new File(file.getAbsolutePath() + Page.int_("") + fileUploadParams.getFileUploadId());
					if (!chunkFile.exists()) {
						chunkFile.createNewFile();
					}
					try (RandomAccessFile raf = new RandomAccessFile(chunkFile, QueryLoadException.int_(""))) {
						// Each chunk is written at its own offset, chunk × chunkSize, so chunks
						// are not required to arrive in order.
						raf.seek(chunk * chunkSize);
						raf.write(chunkBytes);
					}
					// The upload counts as finished once the temporary file's length equals the
					// declared size. Any older target is deleted first so the rename does not meet
					// an existing file.
					if (chunkFile.length() == size && chunkFile.exists()) {
						if (file.exists()) {
							file.delete();
						}
						chunkFile.renameTo(file);
					} else {
						// For a partial upload the map reports progress as chunk+1 of chunks, for
						// example "1" and "3" after chunk 0 of 3, and the method returns before
						// filtering.
						resultMap.put(Page.int_(""), Global.getText(QueryLoadException.int_(""), String.valueOf(chunk + 1), String.valueOf(chunks)));
						resultMap.put(Page.int_(""), "");
						return resultMap;
					}
				}
			} else {
				// Without complete chunk parameters, the whole multipart body is written to the
				// target in one step.
				multipartFile.transferTo(file);
			}
		} catch (IOException e) {
			logger.error(QueryLoadException.int_("") + file.getAbsolutePath(), e);
			// IO failures, including the range check above, are logged and returned as map entries
			// rather than thrown.
			resultMap.put(Page.int_(""), QueryLoadException.int_(""));
			resultMap.put(Page.int_(""), e.getMessage());
			return resultMap;
		}
		
		// 文件类型过滤
		String fileExtensionFilter = Global.getConfig(Page.int_(""));
		// With a blank filter setting, every type is accepted. The check runs only on the fully
		// stored file, so a chunked upload is checked after its last chunk.
		if (StringUtils.isNotBlank(fileExtensionFilter)) {
			String fileRealType = FileUtils.getRealContentType(file);
			if (!StringUtils.inString(fileRealType, fileExtensionFilter.split(QueryLoadException.int_("")))) {
				// A rejected file has already been written, so it is removed before the error map
				// is returned.
				file.delete(); // 删除文件
				resultMap.put(Page.int_(""), QueryLoadException.int_(""));
				resultMap.put(Page.int_(""), Global.getText(QueryLoadException.int_("")));
				return resultMap;
			}
		}
		
		// 如果是普通图片，则执行压缩操作
		if ("".equals(fileUploadParams.getUploadType())) {
			ImageUtils.thumbnails(file, fileUploadParams.getImageMaxWidth(),
					fileUploadParams.getImageMaxHeight(), null);
		}

		// 如果是图片类型，写入图片尺寸到元数据
		if (StringUtils.inString(fileEntity.getFileExtension(),
				new String[]{Page.int_(""), QueryLoadException.int_(""), 
						Page.int_(""), QueryLoadException.int_(""),
						Page.int_(""), QueryLoadException.int_("")})) {
			// Any read failure is only logged, and the upload still succeeds. This includes
			// ImageIO.read returning null for an unreadable image, which then fails at getWidth.
			try {
				BufferedImage image = ImageIO.read(new File(fileEntity.getFileRealPath()));
				Map<String, Object> fileMetaMap = fileEntity.getFileMetaMap();
				fileMetaMap.put(Page.int_(""), image.getWidth());
				fileMetaMap.put(QueryLoadException.int_(""), image.getHeight());
			} catch (Exception e) {
				logger.error(Page.int_(""), e);
			}
		}
		// Once the file is stored and every check passes, callers get null. A map is returned only
		// for partial progress or an error.
		return null;
	}

}
