/*
 * Extends Shiro's web subject context with a host lookup that tries sources in a fixed order: the
 * explicitly set host, a host-aware authentication token, the session, then the servlet request.
 * Each later source is consulted only while the host is still null.
 */
package com.valtetra.common.shiro.web;

import com.valtetra.common.network.IpUtils;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.HostAuthenticationToken;
import org.apache.shiro.session.Session;
import org.apache.shiro.web.subject.support.DefaultWebSubjectContext;

/**
 * Web主体相关上下文
 */
public class WebSubjectContext extends DefaultWebSubjectContext {

	private static final long serialVersionUID = 1L;
	
    /**
     * An HTTP request returns IpUtils.getRemoteAddr's result directly, even if null. Other
     * requests fall back to getRemoteHost, and null comes back when no source yields a host.
     */
    public String resolveHost() {
        String host = getHost();
        if (host == null) {
            AuthenticationToken token = getAuthenticationToken();
            if (token instanceof HostAuthenticationToken) {
                host = ((HostAuthenticationToken) token).getHost();
            }
        }
        if (host == null) {
            Session session = resolveSession();
            if (session != null) {
                host = session.getHost();
            }
        }
        if (host == null) {
            ServletRequest request = resolveServletRequest();
            if (request != null) {
    			if (request instanceof HttpServletRequest) {
    	    		return IpUtils.getRemoteAddr((HttpServletRequest)request);
    	    	} else {
    	    		host = request.getRemoteHost();
    	    	}
            }
        }
        return host;
    }

    public WebSubjectContext() {
        super();
    }

    /**
     * Builds on an existing Shiro web subject context by handing it to the parent constructor.
     */
    public WebSubjectContext(org.apache.shiro.web.subject.WebSubjectContext context) {
        super(context);
    }

}
