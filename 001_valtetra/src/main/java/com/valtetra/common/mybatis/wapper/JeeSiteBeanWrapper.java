/*
 * Wraps a MyBatis BeanWrapper so that every property lookup and write goes to the delegate, except
 * reads in get. When get sees one of the names returned by IIiIiiiiiIII.true_ or
 * iIIiiiiiIiII.true__2, it answers with the Global instance, or with the sqlMap or currentUser of
 * a wrapped BaseEntity. Any other name falls through to the standard bean lookup.
 */
package com.valtetra.common.mybatis.wapper;

import com.valtetra.common.config.Global;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.shiro.realms.IIiIiiiiiIII;
import com.valtetra.common.shiro.realms.iIIiiiiiIiII;

import java.util.List;

import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.factory.ObjectFactory;
import org.apache.ibatis.reflection.property.PropertyTokenizer;
import org.apache.ibatis.reflection.wrapper.BeanWrapper;
import org.apache.ibatis.reflection.wrapper.ObjectWrapper;

public class JeeSiteBeanWrapper implements ObjectWrapper {

    /**
     * Receives every call that get does not intercept, so this wrapper adds no reflection logic of
     * its own.
     */
    private BeanWrapper delegate;
    /**
     * Only get reads this, through the instanceof BaseEntity checks; setters and type lookups
     * never consult it.
     */
    private Object object;

    public JeeSiteBeanWrapper(BeanWrapper delegate, Object object) { // NOSONAR
        this.delegate = delegate;
        this.object = object;
    }
    
	@Override
	public Class<?> getGetterType(String name) {
		return delegate.getGetterType(name);
	}

	@Override
	public String findProperty(String name, boolean useCamelCaseMapping) {
		return delegate.findProperty(name, useCamelCaseMapping);
	}

	@Override
	public MetaObject instantiatePropertyValue(String name, PropertyTokenizer prop, ObjectFactory objectFactory) {
		return delegate.instantiatePropertyValue(name, prop, objectFactory);
	}

	@Override
	public boolean hasGetter(String name) {
		return delegate.hasGetter(name);
	}

	@Override
	public Class<?> getSetterType(String name) {
		return delegate.getSetterType(name);
	}

	@Override
	public Object get(PropertyTokenizer prop)  {
        // This branch is tested first and has no type check, so a matching name gives the Global
        // singleton whatever object is wrapped.
        if (IIiIiiiiiIII.true_("").equals(prop.getName())) {
            return Global.getInstance();
        }else if(StringUtils.equals(prop.getName(), iIIiiiiiIiII.true__2(""))
                && this.object instanceof BaseEntity) {
            return ((BaseEntity<?>)this.object).sqlMap();
        }else if(StringUtils.equals(prop.getName(), IIiIiiiiiIII.true_(""))
                && this.object instanceof BaseEntity) {
            return ((BaseEntity<?>)this.object).currentUser();
        }
        // All remaining names, including ones not matched because the object is not a BaseEntity,
        // are resolved by the plain BeanWrapper.
        return delegate.get(prop);
	}

	@Override
	public String[] getSetterNames() {
		return delegate.getSetterNames();
	}

	@Override
	public <E> void addAll(List<E> element) {
		delegate.addAll(element);
	}

	@Override
	public boolean hasSetter(String name) {
		return delegate.hasSetter(name);
	}

	@Override
	public void add(Object element) {
		delegate.add(element);
	}

	@Override
	public String[] getGetterNames() {
		return delegate.getGetterNames();
	}

	@Override
	public boolean isCollection() {
		return delegate.isCollection();
	}

	@Override
	public void set(PropertyTokenizer prop, Object value) {
		delegate.set(prop, value);
	}
}
