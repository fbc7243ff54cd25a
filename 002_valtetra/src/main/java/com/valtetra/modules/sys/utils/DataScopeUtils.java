/*
 * Looks up data-scope rows for a user or a set of roles through the DAO beans, and resolves
 * extended role scopes from configuration. The user lookups build a UserDataScope from the user
 * code, control type and permission and pass it as the query example, counting or listing the
 * matches. The role lookup runs the same kind of query once per role code and appends the results.
 * The extended scope map names a bean and a method, and the two-argument getRoleExtendDataScopes
 * calls that method reflectively with the entity.
 */
package com.valtetra.modules.sys.utils;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mapper.JsonMapper;
import com.valtetra.common.reflect.ReflectUtils;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.modules.sys.dao.RoleDataScopeDao;
import com.valtetra.modules.sys.dao.UserDataScopeDao;
import com.valtetra.modules.sys.entity.RoleDataScope;
import com.valtetra.modules.sys.entity.User;
import com.valtetra.modules.sys.entity.UserDataScope;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据权限工具类
 */
public class DataScopeUtils {

	public static Long getUserDataScopeCount(User user, String ctrlType, String ctrlPermi) {
		return SpringUtils.getBean(UserDataScopeDao.class).findCount(new UserDataScope(user.getUserCode(), ctrlType, ctrlPermi));
	}

	public static List<UserDataScope> getUserDataScopeList(User user, String ctrlType, String ctrlPermi) {
		return SpringUtils.getBean(UserDataScopeDao.class).findList(new UserDataScope(user.getUserCode(), ctrlType, ctrlPermi));
	}

	public static List<RoleDataScope> getRoleDataScopeList(Set<String> roleCodes, String ctrlType, String ctrlPermi) {
		List<RoleDataScope> list = ListUtils.newArrayList();
		// Runs one DAO query per role code, so n codes cost n calls. An empty set gives an empty
		// list, and rows are appended in the set's iteration order.
		for (String roleCode : roleCodes) {
			list.addAll(SpringUtils.getBean(RoleDataScopeDao.class).findList(new RoleDataScope(roleCode, ctrlType, ctrlPermi)));
		}
		return list;
	}

	/**
	 * 角色扩展数据范围：设置 role.extendDataScopes 的 JSON，数据范围 → 控制类型 → {bean, method}
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getRoleExtendDataScopes() {
		String json = Global.getProperty("role.extendDataScopes");
		// A blank or missing setting yields an empty map rather than null. Otherwise the JSON is
		// parsed untyped, so the nested values are plain maps and strings.
		return StringUtils.isBlank(json) ? MapUtils.newHashMap() : JsonMapper.fromJson(json, Map.class);
	}

	/**
	 * 按扩展数据范围的 bean 方法取实体的过滤条件，null 为不过滤
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getRoleExtendDataScopes(BaseEntity<?> entity, Map<String, Object> ctrlTypeMap) {
		// ctrlTypeMap must hold "bean" and "method" as strings. The named method must accept one
		// BaseEntity, and its return value is cast to Map without a check.
		Object bean = SpringUtils.getBean((String) ctrlTypeMap.get("bean"));
		return (Map<String, Object>) ReflectUtils.invokeMethod(bean, (String) ctrlTypeMap.get("method"),
				new Class[] { BaseEntity.class }, new Object[] { entity });
	}
}
