/*
 * Serves framework endpoints: language switching that redirects only to a local path, generated
 * JavaScript for the select2 charsets and for global client settings, error view names, the
 * default path, and a POST route that passes an uploaded file to uploadLicense. uploadLicense goes
 * on only when the current user is a super admin or the supplied credentials belong to one. It
 * then calls Global.assertDemoMode, reads one value from the file through MapperHelper.ck and, if
 * that value matches, replaces the file given by SpringUtils.getLicFile. The script endpoints join
 * text from Iiiiiiiiiiii.true__2 and GenDictList.true_ around configuration values read from
 * Global.
 */
package com.valtetra.modules.sys.web;

import com.valtetra.common.codec.EncodeUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.lang.DateUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.mapper.MapperHelper;
import com.valtetra.common.shiro.realm.BaseAuthorizingRealm;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.common.shiro.realms.Iiiiiiiiiiii;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.common.web.BaseController;
import com.valtetra.common.web.http.ServletUtils;
import com.valtetra.modules.gen.entity.config.GenDictList;
import com.valtetra.modules.sys.entity.User;
import com.valtetra.modules.sys.utils.PwdUtils;
import com.valtetra.modules.sys.utils.UserUtils;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.util.JavaScriptUtils;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 静态文件Controller
 *
 */
@Controller
@ApiIgnore
public class StaticController extends BaseController {
	
    /**
     * 多语言设置
     */
	@RequestMapping("lang/{lang}")
	public String lang(@PathVariable String lang, @RequestParam(defaultValue = "${adminPath}/index") String url,
	        HttpServletRequest request, HttpServletResponse response) {
	    // A blank lang keeps the current language; setLang gets both request and response so it
	    // can store the choice.
	    if (StringUtils.isNotBlank(lang)) {
	        Global.setLang(lang, request, response);
	    }
	    // Ajax callers get a rendered result body instead of a redirect view.
	    if (ServletUtils.isAjaxRequest(request)) {
	        return renderResult("", text(Iiiiiiiiiiii.true__2("")));
	    }
	    // The decoded value is both the one checked and the one returned, so an encoded "//host"
	    // cannot slip past isLocalPath.
	    String target = EncodeUtils.decodeUrl2(url);
	    if (!isLocalPath(target)) {
	        target = Global.getAdminPath() + "/index";
	    }
	    return "" + target;
	}

	/**
	 * Accepts only paths rooted at a single slash: null, relative paths, "//x" and "/\x" fail, as
	 * does any control character such as CR or LF; "/a/index" passes, "//evil" fails.
	 */
	private static boolean isLocalPath(String path) {
		if (path == null || !path.startsWith("/") || path.startsWith("//") || path.startsWith("/\\")) {
			return false;
		}
		for (int i = 0; i < path.length(); i++) {
			if (Character.isISOControl(path.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * select2字符集脚本
	 */
	@RequestMapping(value = "/static/select2/4.0/charsets.js")
	@ResponseBody
	@ApiIgnore
	public String charsets(String ctx, HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("");
		StringBuilder sb = new StringBuilder("");
		sb.append(GenDictList.true_(""));
		// The middle of the script is one entry taken from the map that LicenseChecker.getInfo
		// returns.
		sb.append(LicenseChecker.getInfo().get(Iiiiiiiiiiii.true__2("")));
		sb.append(GenDictList.true_(""));
		return sb.toString();
	}
	
	/**
	 * 上传授权
	 */
	private String uploadLicense(String loginCode, String password, MultipartFile file, HttpServletRequest request){
		// Super admins skip the credential check completely.
		if (!UserUtils.getUser().isSuperAdmin()){
			// Missing credentials return four request attributes in a map instead of an error, so
			// nothing is written.
			if (StringUtils.isBlank(loginCode) || StringUtils.isBlank(password)){
				Map<String, Object> map = MapUtils.newHashMap();
				map.put(Iiiiiiiiiiii.true__2(""), request.getAttribute(GenDictList.true_("")));
				map.put(Iiiiiiiiiiii.true__2(""), request.getAttribute(GenDictList.true_("")));
				map.put(Iiiiiiiiiiii.true__2(""), request.getAttribute(GenDictList.true_("")));
				map.put(Iiiiiiiiiiii.true__2(""), request.getAttribute(GenDictList.true_("")));
				return renderResult("", Iiiiiiiiiiii.true__2(""), map);
			}
			User user = UserUtils.getByLoginCode(loginCode);
			// Fails when no user exists, the user is not a super admin, or the password does not
			// validate against the stored hash.
			if (user == null || (user != null && (!user.isSuperAdmin()
					|| !PwdUtils.validatePassword(password, user.getPassword())))){
				// The result of isValidCodeLogin for this login code picks which of two messages
				// is returned.
				if (user != null && BaseAuthorizingRealm.isValidCodeLogin(user.getLoginCode(), null, GenDictList.true_(""))){
					return renderResult("", Iiiiiiiiiiii.true__2(""));
				}else{
					return renderResult("", GenDictList.true_(""));
				}
			}
			// After a successful check the same call is made with another argument, and its result
			// is ignored.
			BaseAuthorizingRealm.isValidCodeLogin(user.getLoginCode(), null, Iiiiiiiiiiii.true__2(""));
		}
		
		try {
			// assertDemoMode is inside the try, so an exception from it is logged and ends at the
			// final result line.
			Global.assertDemoMode();
			// ck reads the uploaded stream; one value from the map it returns must equal one of
			// three strings.
			if (StringUtils.inString((String) MapperHelper.ck(file.getInputStream()).get(GenDictList.true_("")), new String[]{"", "", ""})){
				File licFile = SpringUtils.getLicFile(Iiiiiiiiiiii.true__2(""));
				if (!licFile.getParentFile().exists()){
					licFile.mkdirs();
				}
				// Any existing file is deleted before transferTo writes the upload in its place.
				if (licFile.exists()){
					licFile.delete();
				}
				file.transferTo(licFile);
				return renderResult("", GenDictList.true_(""));
			}
		} catch (Exception e) {
			// Only a message is logged; the exception itself is dropped and control falls through.
			logger.error(Iiiiiiiiiiii.true__2(""));
		}
		// Reached by any upload whose value does not match and by any failure.
		return renderResult("", GenDictList.true_(""));
	}

    /**
     * 全局静态脚本JS
     */
    @GetMapping("/global.min.js")
    @ResponseBody
    public String globalJs(String ctx, HttpServletResponse response){
        response.setContentType("");
        StringBuilder sb = new StringBuilder();
        String ctxPath = Global.getCtxPath();
        sb.append(GenDictList.true_("") + Global.getLang() + Iiiiiiiiiiii.true__2(""));
        // Only ctx is escaped for JavaScript, and it falls back to the context path when blank;
        // the other values are appended as they are.
        sb.append(GenDictList.true_("") + JavaScriptUtils.javaScriptEscape(StringUtils.defaultIfBlank(ctx, ctxPath)) + Iiiiiiiiiiii.true__2(""));
        sb.append(GenDictList.true_("") + ctxPath + Iiiiiiiiiiii.true__2(""));
        sb.append(GenDictList.true_("") + ctxPath + Global.getAdminPath() + Iiiiiiiiiiii.true__2(""));
        sb.append(GenDictList.true_("") + ctxPath + Global.getFrontPath() + Iiiiiiiiiiii.true__2(""));
        sb.append(GenDictList.true_("") + Global.getCtxStatic() + Iiiiiiiiiiii.true__2(""));
        sb.append(GenDictList.true_("") + ServletUtils.AJAX_PARAM_NAME + Iiiiiiiiiiii.true__2(""));
        sb.append(GenDictList.true_("") + ServletUtils.AJAX_HEADER_NAME + Iiiiiiiiiiii.true__2(""));
        // The server start date is formatted for the uptime part of the script.
        String upTime = DateUtils.formatDate(DateUtils.getServerStartDate(), GenDictList.true_(""));
        sb.append(Iiiiiiiiiiii.true__2("") + Global.getProperty(GenDictList.true_("")) + Iiiiiiiiiiii.true__2("") + upTime + GenDictList.true_(""));
        sb.append(Iiiiiiiiiiii.true__2("") + Global.getConst(GenDictList.true_("")) + Iiiiiiiiiiii.true__2(""));
        // The tail is appended only when this property reads true.
        if (Global.getPropertyToBoolean(GenDictList.true_(""), "")){
            sb.append(Iiiiiiiiiiii.true__2(""));
        }
        return sb.toString();
    }
	
	/**
     * 错误页面
     * @param errorCode 错误代码
     */
    @RequestMapping(value = "error/{errorCode}")
    public String error(@PathVariable String errorCode) {
    	// The attribute is set on the current request before the error view renders.
    	ServletUtils.getRequest().setAttribute("", true);
        // The view name is a fixed prefix followed directly by the errorCode path variable.
        return GenDictList.true_("") + errorCode;
    }
    
    /**
     * 默认路径
     */
    @RequestMapping(value = "")
    public String defaultPath() {
    	// The root mapping returns a view taken from a configuration property.
    	return "" + Global.getProperty(Iiiiiiiiiiii.true__2(""));
    }

    /**
     * 保存授权文件
     */
    @PostMapping(value = "glob/sava")
    @ResponseBody
    @ApiIgnore
    public String abcdefg(String u, String p, MultipartFile f, HttpServletRequest request) {
        // This is the only route into uploadLicense; u, p and f become loginCode, password and
        // file.
        return uploadLicense(u, p, f, request);
    }

}
