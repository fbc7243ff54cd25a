/*
 * Template function that parses a JSON string argument and returns null when it is blank. The
 * optional second argument selects the result: one set of names yields a list of maps, another a
 * map. Any other text is loaded as a class name and the JSON is bound to that class through
 * JsonMapper.
 */
package com.valtetra.common.beetl.ext.fn;

import com.valtetra.autoconfigure.core.CommonAutoConfiguration;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mapper.JsonMapper;
import com.valtetra.common.shiro.realms.iiIIIiiIIIii;

import java.util.Map;

import org.beetl.core.Context;
import org.beetl.core.Function;

/**
 * JSON转换
 */
public class FromJson implements Function {
	
	/**
	 * Classes already resolved by name, shared across calls; being concurrent, it can be read and
	 * filled by simultaneous renders.
	 */
	private Map<String, Class<?>> classCache = MapUtils.newConcurrentMap();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object call(Object[] paras, Context ctx) {
		String jsonString = ObjectUtils.toString(paras[0]);
		if (StringUtils.isBlank(jsonString)){
			return null;
		}
		String className = ObjectUtils.toString(paras.length<2?"":paras[1]);
		// The empty string is among the candidates, so a call with one argument takes this branch.
		if (StringUtils.inString(className, CommonAutoConfiguration.true_(""), "")){
			return JsonMapper.fromJsonForMapList(jsonString);
		}else if (StringUtils.equals(className, iiIIIiiIIIii.true__5(""))){
			return JsonMapper.fromJson(jsonString, Map.class);
		}else{
			try {
				Class<?> objClass = classCache.get(className);
				if (objClass == null){
					objClass = Class.forName(className);
					classCache.put(className, objClass);
				}
				return JsonMapper.fromJson(jsonString, objClass);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
	}

}
