/*
 * Shrinks an image file in place so it fits a maximum width and height, keeping its aspect ratio.
 */
package com.valtetra.common.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;

import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.common.lang.StringUtils;

/**
 * 图片工具类
 */
public class ImageUtils {

	/**
	 * 按最大宽高等比缩小图片并写回原文件，非图片或不超过最大宽高时不处理
	 * @param maxWidth 最大宽度，null 或小于 1 为不限
	 * @param maxHeight 最大高度，null 或小于 1 为不限
	 * @param outputFormat 输出格式，为空时取文件扩展名
	 * @return 是否做了缩小
	 */
	public static boolean thumbnails(File file, Integer maxWidth, Integer maxHeight, String outputFormat) {
		try {
			BufferedImage image = ImageIO.read(file);
			// ImageIO returns null when no reader handles the file, so non-images are left
			// untouched.
			if (image == null) {
				return false;
			}
			int w = image.getWidth(), h = image.getHeight();
			// The smaller ratio wins. A 4000x3000 image with maxWidth 1000 and no height limit
			// gives scale min(0.25, 1) = 0.25 and a 1000x750 result.
			double scale = Math.min(maxWidth == null || maxWidth < 1 ? 1 : (double) maxWidth / w,
					maxHeight == null || maxHeight < 1 ? 1 : (double) maxHeight / h);
			if (scale >= 1) {
				return false;
			}
			// Each side is kept to at least 1 pixel, since a very thin image would otherwise
			// truncate to 0.
			int tw = Math.max(1, (int) (w * scale)), th = Math.max(1, (int) (h * scale));
			BufferedImage thumb = new BufferedImage(tw, th,
					image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			Graphics2D g = thumb.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, tw, th, null);
			g.dispose();
			String format = StringUtils.defaultIfBlank(outputFormat, FilenameUtils.getExtension(file.getName()));
			// Overwrites the source file; returns false when ImageIO has no writer for the format.
			return ImageIO.write(thumb, format, file);
		} catch (IOException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

}
