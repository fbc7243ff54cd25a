package com.valtetra.modules.sys.service;

import com.valtetra.common.service.CrudService;
import com.valtetra.modules.sys.dao.ModuleDao;
import com.valtetra.modules.sys.entity.Module;

import org.springframework.stereotype.Service;

/**
 * 模块Service
 */
@Service
public class ModuleService extends CrudService<ModuleDao, Module> {

}
