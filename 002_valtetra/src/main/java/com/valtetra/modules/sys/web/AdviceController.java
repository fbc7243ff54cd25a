/*
 * Spring controller advice that applies to all controllers. Two exception handlers map validation
 * failures and Shiro authentication or authorization failures to view names. An init-binder method
 * configures every data binder. For BaseEntity form objects, the init-binder step also stores a
 * clone and the live entity in the request. Controllers read them back through BaseController to
 * compare submitted values with the loaded ones.
 */
package com.valtetra.modules.sys.web;

import com.valtetra.common.codec.EncodeUtils;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.lang.DateUtils;
import com.valtetra.common.web.BaseController;
import com.valtetra.modules.gen.entity.config.GenConfig;

import java.beans.PropertyEditorSupport;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolationException;
import javax.validation.ValidationException;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.authz.UnauthorizedException;
import org.hyperic.sigar.shell.ShellCommandUsageException;
import org.springframework.validation.BindException;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.InitBinder;

import springfox.documentation.annotations.ApiIgnore;

@ApiIgnore
@ControllerAdvice
public class AdviceController {

    /**
     * 数据格式异常统一跳转到 400 页面
     */
    @ExceptionHandler(value = {BindException.class, ConstraintViolationException.class,
            ValidationException.class})
    protected String exceptionHandlerTo400Page() {
        // The view name comes from this call; the handler does not inspect the exception itself.
        return GenConfig.int_("");
    }

    /**
     * Shiro 权限异常统一跳转到 403 页面
     */
    @ExceptionHandler(value = {UnauthenticatedException.class, UnauthorizedException.class,
            AuthenticationException.class})
    protected String exceptionHandlerTo403Page() {
        return ShellCommandUsageException.int_("");
    }

    /**
     * 全局的 form 数据绑定设置：禁止绑定的字段、字符串 XSS 过滤、日期转换，<br/>
     * 并在请求中保存绑定前后的实体对象。
     */
    @InitBinder
    protected void initBinder(WebDataBinder binder, HttpServletRequest request) {

        // 设置集合属性自动增长的最大数量
        binder.setAutoGrowCollectionLimit(Integer.MAX_VALUE);

        // Properties with these names are never bound from request parameters, whatever the client
        // sends.
        binder.setDisallowedFields(new String[]{
                GenConfig.int_(""), ShellCommandUsageException.int_(""),
                GenConfig.int_(""), ShellCommandUsageException.int_(""),
                GenConfig.int_(""), ShellCommandUsageException.int_(""),
                GenConfig.int_(""), ShellCommandUsageException.int_("")
        });

        // Every String property bound through this binder passes through EncodeUtils.xssFilter
        // before it is set.
        binder.registerCustomEditor(String.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(String text) {
                // 字符串进行 XSS 过滤
                setValue(EncodeUtils.xssFilter(text));
            }
        });
        // Date properties are parsed from text by DateUtils.parseDate rather than by Spring's
        // default conversion.
        binder.registerCustomEditor(Date.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(String text) {
                setValue(DateUtils.parseDate(text));
            }
        });
        // The binder is initialized before request values are bound, so the clone keeps the
        // entity's state as loaded. The target attribute is the same object that then receives the
        // bound values.
        if (binder.getTarget() instanceof BaseEntity) {
            BaseEntity entity = (BaseEntity) binder.getTarget();
            request.setAttribute(BaseController.WEB_DATA_BINDER_SOURCE, entity.clone());
            request.setAttribute(BaseController.WEB_DATA_BINDER_TARGET, entity);
        }
    }

}
