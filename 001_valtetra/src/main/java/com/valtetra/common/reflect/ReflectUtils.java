/*
 * Reflection helpers built on Spring's ReflectionUtils. invokeGetter walks dotted paths, and
 * invokeSetter uses it to reach the object that owns the last segment.
 */
package com.valtetra.common.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.springframework.beans.SimpleTypeConverter;
import org.springframework.util.ReflectionUtils;

import com.valtetra.common.lang.StringUtils;

/**
 * 反射工具类，属性名支持“.”分隔的多级属性；找不到的方法或属性返回 null
 */
public class ReflectUtils {

	/**
	 * 调用 Getter 方法（Map 取键值）
	 */
	public static Object invokeGetter(Object obj, String propertyName) {
		Object object = obj;
		// Example: user.office.name calls getUser(), getOffice() and getName() in turn, using
		// get(name) on any Map met along the way. A null part or a missing getter ends the walk
		// with null.
		for (String name : StringUtils.split(propertyName, '.')) {
			if (object == null) {
				return null;
			}
			object = object instanceof Map ? ((Map<?, ?>) object).get(name)
					: invokeMethod(object, "get" + StringUtils.capitalize(name), new Class[0], null);
		}
		return object;
	}

	/**
	 * 调用 Setter 方法，值按参数类型转换
	 */
	public static void invokeSetter(Object obj, String propertyName, Object value) {
		Object target = propertyName.contains(".")
				? invokeGetter(obj, StringUtils.substringBeforeLast(propertyName, ".")) : obj;
		// Putting a dot in front makes substringAfterLast return the whole name when there is no
		// dot, so name gives setName.
		String setterName = "set" + StringUtils.capitalize(StringUtils.substringAfterLast("." + propertyName, "."));
		if (target == null) {
			return;
		}
		for (Method method : target.getClass().getMethods()) {
			// The first public one-argument method with that name wins, in getMethods order. Its
			// argument is converted with SimpleTypeConverter, and if nothing matches the call does
			// nothing.
			if (method.getName().equals(setterName) && method.getParameterCount() == 1) {
				Object arg = new SimpleTypeConverter().convertIfNecessary(value, method.getParameterTypes()[0]);
				ReflectionUtils.invokeMethod(method, target, arg);
				return;
			}
		}
	}

	/**
	 * 调用方法，parameterTypes 为 null 时按方法名匹配
	 */
	public static Object invokeMethod(Object obj, String methodName, Class<?>[] parameterTypes, Object[] args) {
		Method method = ReflectionUtils.findMethod(obj.getClass(), methodName, parameterTypes);
		if (method == null) {
			return null;
		}
		ReflectionUtils.makeAccessible(method);
		return ReflectionUtils.invokeMethod(method, obj, args);
	}

	/**
	 * 直接读取字段值（含私有字段）
	 */
	public static Object getFieldValue(Object obj, String fieldName) {
		Field field = ReflectionUtils.findField(obj.getClass(), fieldName);
		if (field == null) {
			return null;
		}
		ReflectionUtils.makeAccessible(field);
		return ReflectionUtils.getField(field, obj);
	}

}
