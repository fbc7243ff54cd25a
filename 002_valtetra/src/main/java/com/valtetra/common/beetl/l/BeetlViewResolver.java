/*
 * Resolves view names to BeetlContextView instances that share one GroupTemplate. After Spring
 * sets properties, afterPropertiesSet fills that template's shared variables: the context, admin,
 * front and static-resource paths, plus a text holding the server start date. It also defaults the
 * content type from the template charset. buildView goes through buildBeetlView, which gives each
 * view the template and may rewrite its URL for a two-part name.
 */
package com.valtetra.common.beetl.l;

import com.valtetra.common.beetl.BeetlUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.lang.DateUtils;
import com.valtetra.common.lang.StringUtils;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.beetl.core.GroupTemplate;
import org.beetl.ext.spring.BeetlSpringView;
import org.hyperic.sigar.ProcUtil;
import org.hyperic.sigar.ResourceLimit;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.web.servlet.view.AbstractTemplateViewResolver;
import org.springframework.web.servlet.view.AbstractUrlBasedView;

/**
 * Beetl视图解析器
 * 初始化页面共享变量，并支持由两段组成的视图名
 */
public class BeetlViewResolver extends AbstractTemplateViewResolver implements InitializingBean, BeanNameAware {
	protected final Log log=LogFactory.getLog(getClass());
    private GroupTemplate groupTemplate;
    private String beanName;

    public BeetlViewResolver() {
        super();
        setViewClass(BeetlContextView.class);
    }

    @Override
    protected Class<BeetlSpringView> requiredViewClass() {
        // Spring checks the configured view class against this type, so BeetlContextView, set in
        // the constructor, is accepted as a subclass.
        return BeetlSpringView.class;
    }

    @Override
    public void afterPropertiesSet() throws NoSuchBeanDefinitionException, NoUniqueBeanDefinitionException, SecurityException, NoSuchFieldException {
        initSharedVars();
    }

    /**
     * 初始化通用变量，这些变量在beetl中所有的页面都可以随时拿来使用的
     * @throws NoUniqueBeanDefinitionException
     * @throws NoSuchBeanDefinitionException
     */
	@SuppressWarnings("unchecked")
	public void initSharedVars() throws NoSuchBeanDefinitionException, NoUniqueBeanDefinitionException, SecurityException, NoSuchFieldException {
		// This replaces any template given through setGroupTemplate, because this runs after
		// property injection.
		groupTemplate=BeetlUtils.getResourceGroupTemplate();
        Map<String, Object> sharedVars =groupTemplate.getSharedVars();
        // A missing map is replaced by a new one, which the setSharedVars call below stores on the
        // template.
        if (sharedVars == null) {
            sharedVars = MapUtils.newHashMap();
        }
        String contextPath=getServletContext().getContextPath();
        // 添加系统简介变量
        String startDate = DateUtils.formatDate(DateUtils.getServerStartDate(), ProcUtil.int_(""));
        sharedVars.put(ResourceLimit.int__3(""), Global.getProperty(ProcUtil.int_("")) + ResourceLimit.int__3("") + startDate);
        sharedVars.put(ProcUtil.int_(""), contextPath);
        sharedVars.put(ResourceLimit.int__3(""), contextPath + Global.getAdminPath());
        sharedVars.put(ProcUtil.int_(""), contextPath + Global.getFrontPath());
		// 静态资源路径：匹配时直接使用配置值，否则加上contextPath
		String resources= Global.getProperty(ResourceLimit.int__3(""), ProcUtil.int_(""));
		// When the configured value contains the marker text it is used as is. Otherwise it is
		// prefixed, e.g. context "/app" and "/static" give "/app/static".
		if(StringUtils.containsIgnoreCase(resources, ResourceLimit.int__3(""))){
			sharedVars.put(ProcUtil.int_(""),resources);
		}else{
	        sharedVars.put(ResourceLimit.int__3(""), contextPath + resources);
		}
        this.groupTemplate.setSharedVars(sharedVars);
        // An explicitly configured content type is kept; only a missing one is built from the
        // template charset.
        if (getContentType() == null) {
            String charset=groupTemplate.getConf().getCharset();
            setContentType(ProcUtil.int_("")+charset);
        }
    }
    @Override
    protected AbstractUrlBasedView buildView(String viewName) throws Exception {
        return this.buildBeetlView(viewName);
    }
	@Override
	public void setBeanName(String name) {
		this.beanName=name;
	}
	/**
	 * 创建视图；视图名由两段组成时，按 前缀+第一段+后缀+分隔符+第二段 重新设置URL
	 * @param viewName
	 * @return
	 * @throws Exception
	 */
    private AbstractUrlBasedView buildBeetlView(String viewName) throws Exception {
        // The parent builds an instance of the view class whose URL is prefix, view name and
        // suffix.
        BeetlSpringView view = (BeetlSpringView) super.buildView(viewName);
        view.setGroupTemplate(this.groupTemplate);
        String suffix=this.getSuffix();
        // A name is rewritten only when there is a non-empty suffix and the name contains the
        // marker.
        if(suffix!=null && suffix.length()!=0 && viewName.contains(ResourceLimit.int__3(""))){
        	String[] parts=viewName.split(ProcUtil.int_(""));
        	if(parts.length>2) throw new Exception(ResourceLimit.int__3("")+viewName);
        	// For example prefix "/views/", suffix ".html" and parts "user" and "list" give
        	// "/views/user.html", then the separator, then "list".
        	viewName=getPrefix()+parts[0]+this.getSuffix()+ProcUtil.int_("")+parts[1];
	        view.setUrl(viewName);	
        }
        return view;
    }

	/**
	 * A template set here is overwritten when initSharedVars runs.
	 */
	public void setGroupTemplate(GroupTemplate groupTemplate) {
		this.groupTemplate = groupTemplate;
	}

	@Override
	public void setPrefix(String prefix){
		super.setPrefix(prefix);
	}
	public String getBeanName() {
		return beanName;
	}
}
