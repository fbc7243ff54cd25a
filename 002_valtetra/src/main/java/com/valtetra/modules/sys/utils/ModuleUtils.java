/*
 * Keeps every module in one system-cache entry keyed by module code, and keeps that entry in step
 * with module updates. On a cache miss, getModuleList fills the map from ModuleService. update
 * writes through the service and then evicts the entry so the next read reloads it.
 * updateMenuStatusByModuleStatus copies a module's status onto the menus of that module.
 */
package com.valtetra.modules.sys.utils;

import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.modules.sys.dao.MenuDao;
import com.valtetra.modules.sys.entity.Menu;
import com.valtetra.modules.sys.entity.Module;
import com.valtetra.modules.sys.service.ModuleService;

import java.util.Map;

public class ModuleUtils {

	/**
	 * Returns its argument cast to String.
	 */
	public static String int_(Object text) {
		return (String) text;
	}

	private static final String CACHE_MODULE_MAP = "moduleMap";

	/**
	 * 全部模块，按模块编码，带缓存
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Module> getModuleList() {
		Map<String, Module> moduleMap = (Map<String, Module>) SysCacheUtils.get(CACHE_MODULE_MAP);
		if (moduleMap == null) {
			// A linked map keeps the service's list order. A duplicate module code keeps the last
			// row's value in the first row's position.
			moduleMap = MapUtils.newLinkedHashMap();
			for (Module module : SpringUtils.getBean(ModuleService.class).findList(new Module())) {
				moduleMap.put(module.getModuleCode(), module);
			}
			SysCacheUtils.put(CACHE_MODULE_MAP, moduleMap);
		}
		return moduleMap;
	}

	public static void clearCache() {
		SysCacheUtils.remove(CACHE_MODULE_MAP);
	}

	public static void update(Module module) {
		SpringUtils.getBean(ModuleService.class).update(module);
		// Eviction comes after the write, so the next getModuleList reloads the changed module.
		clearCache();
	}

	/**
	 * 模块的菜单状态跟随模块状态
	 */
	public static void updateMenuStatusByModuleStatus(Module module) {
		// menu carries the new values and where selects the rows by module code. Only status is
		// set on menu, so status is the value being written.
		Menu menu = new Menu();
		menu.setStatus(module.getStatus());
		Menu where = new Menu();
		where.setModuleCodes(module.getModuleCode());
		SpringUtils.getBean(MenuDao.class).updateStatusByEntity(menu, where);
	}
}
