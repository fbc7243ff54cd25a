/*
 * Serves Beetl templates straight from strings. getResource wraps the given text in a
 * StringResource tied to this loader, every key counts as existing, and no resource is ever
 * reported as modified, so nothing is reloaded.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.io.ResourceUtils;
import com.valtetra.common.mybatis.mapper.provider.InsertSqlProvider;

import org.beetl.core.GroupTemplate;
import org.beetl.core.Resource;
import org.beetl.core.resource.StringTemplateResourceLoader;

public class TemplateResourceLoader
  extends StringTemplateResourceLoader
{
  public void init(GroupTemplate gt) {}
  
  public boolean isModified(Resource key) {
    return false;
  }

  public String getInfo() {
    return InsertSqlProvider.true_("");
  }

  public boolean exist(String key) {
    return true;
  }

  public void close() {
  }
  
  public String getResourceId(Resource resource, String id) {
    // With no parent resource the id is kept as is; otherwise it is replaced by the content
    // ResourceUtils reads for that id.
    return resource == null ? id : ResourceUtils.getResourceFileContent(id);
  }

  public Resource<String> getResource(String template) {
    return new com.valtetra.common.beetl.a.StringResource(template, this);
  }
}
