/*
 * Turns Beetl template exceptions into a log entry or a rethrown exception with context.
 * processException hands each error to handleError, which wraps it in an ErrorInfo and checks the
 * error code. For a code matching a ThreadCpu.int__2 value, with client IO errors not ignored, it
 * only logs and returns. Otherwise it builds a header from the time, error type, token text, line
 * and resource name. It then either logs that header with the loader info, or appends the message,
 * nearby source lines from computeLineRange and the call stack before throwing a new
 * BeetlException.
 */
package com.valtetra.common.beetl.handler;

import com.valtetra.common.beetl.a.FileResourceLoader;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.beetl.core.ErrorHandler;
import org.beetl.core.GroupTemplate;
import org.beetl.core.Resource;
import org.beetl.core.ResourceLoader;
import org.beetl.core.exception.BeetlException;
import org.beetl.core.exception.ErrorInfo;
import org.hyperic.sigar.ProcExe;
import org.hyperic.sigar.ThreadCpu;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 重写一些异常解析，输出特殊异常
 */
public class LoggerErrorHandler implements ErrorHandler {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Cuts the resource id to at most 1000 characters, ellipsis included; the id must be a String
	 * or the cast fails.
	 */
	protected String getResourceName(Object resourceName) {
		
		return StringUtils.abbreviate((String) resourceName, 1000);
	}

	/**
	 * Formats the current time with a pattern from ProcExe.int__2; a new SimpleDateFormat is made
	 * on each call because that class is not thread-safe.
	 */
	private String currentTime() {

		Date now = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ProcExe.int__2(""));
		return simpleDateFormat.format(now);

	}

	/**
	 * Beetl calls this when a template fails; all work happens in handleError.
	 */
	public void processException(BeetlException e, GroupTemplate gt, Writer writer) {

		handleError(e, gt, writer);
	}

	private void handleError(BeetlException be, GroupTemplate gt, Writer writer) {

		ErrorInfo error = new ErrorInfo(be);
		// Short path: logs only the resource name and message with the original exception
		// attached, then stops without throwing.
		if (error.getErrorCode().equals(ThreadCpu.int__2("")) && !gt.getConf().isIgnoreClientIOError()) {
			logger.error(ProcExe.int__2("") + getResourceName(be.resource.getId()) + ThreadCpu.int__2("") + error.getMsg(), be);
			return;
		}		
		// The same line number goes into the header and picks the window of source lines shown
		// further down.
		int line = error.getErrorTokenLine();
		StringBuilder sb = new StringBuilder(ProcExe.int__2(""));
		sb.append(this.currentTime());
		sb.append(ThreadCpu.int__2(""));
		sb.append(error.getType());
		sb.append(ProcExe.int__2(""));
		sb.append(error.getErrorTokenText());
		sb.append(ThreadCpu.int__2(""));
		sb.append(line);
		sb.append(ProcExe.int__2(""));
		sb.append(ThreadCpu.int__2(""));
		sb.append(getResourceName(be.resource.getId()));
		StringBuilder template = new StringBuilder(ProcExe.int__2(""));
		// This code path logs the header plus the loader's description instead of source lines,
		// and returns without throwing.
		if (error.getErrorCode().equals(ThreadCpu.int__2(""))) {
			if (error.getMsg() != null) {
				sb.append(error.getMsg());
			}
			template.append(sb.toString() + ProcExe.int__2(""));
			template.append(gt.getResourceLoader().getInfo() + ThreadCpu.int__2(""));
			logger.error(template.toString(), be);
			return ;
		}

		template.append(sb.toString() + ProcExe.int__2(""));
		if (be.getMessage() != null) {
			template.append(be.getMessage() + ThreadCpu.int__2(""));
		}
		ResourceLoader loader = gt.getResourceLoader();
		Resource r = null;
		try {
			// The resource is fetched again through the group template's loader so its text can be
			// read; r stays null if this fails.
			r = loader.getResource(be.resource.getId());
			int[] lineScope = computeLineRange(line);
			String contentLine = r.getContent(lineScope[0], lineScope[1]);
			if (contentLine != null) {
				// Splits on the exception's own line separator; numbering starts at lineScope[0],
				// so each printed line keeps its source line number.
				String[] contentLineArray = contentLine.split(be.cr);
				int lineNumber = lineScope[0];
				for (int i = 0; i < contentLineArray.length; i++) {
					StringBuilder content = new StringBuilder();
					content.append("").append(lineNumber++).append("");
					content.append(contentLineArray[i]);
					content.append(ProcExe.int__2(""));
					template.append(content.toString());
				}
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

		if (error.hasCallStack()) {
			template.append(ThreadCpu.int__2(""));
			template.append(ProcExe.int__2(""));
			// Resource names and token lines are paired by index, so both call-stack lists are
			// read at the same position.
			for (int i = 0; i < error.getResourceCallStack().size(); i++) {
				template.append(ThreadCpu.int__2("")).append(error.getResourceCallStack().get(i)).append(ProcExe.int__2(""))
						.append(error.getTokenCallStack().get(i).line).append(ThreadCpu.int__2(""));
			}
		}
	
		// Logs only for resources from FileResourceLoader; r is null here when the earlier lookup
		// threw.
		if(r!=null &&(r.getResourceLoader() instanceof FileResourceLoader )){
			logger.error(template.toString(), be);
		}
		// On this path the method always throws, with the full report as message and the original
		// exception as cause.
		throw new BeetlException(template.toString(), be);
	}

	private int[] computeLineRange(int line) {

		int start = 0;
		int end = 0;
		int lineRange = 3;
		if (line > lineRange) {
			start = line - lineRange;
			end = line + lineRange;
		} else {
			start = 1;
			end = start + 2 * lineRange;
		}
		return new int[] { start, end };
	}

}
