package com.valtetra.modules.sys.service;

import com.valtetra.common.service.CrudService;
import com.valtetra.modules.sys.dao.ConfigDao;
import com.valtetra.modules.sys.entity.Config;

import org.springframework.stereotype.Service;

/**
 * 参数配置Service
 */
@Service
public class ConfigService extends CrudService<ConfigDao, Config> {

}
