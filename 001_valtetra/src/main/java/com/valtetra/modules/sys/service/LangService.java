package com.valtetra.modules.sys.service;

import com.valtetra.common.service.CrudService;
import com.valtetra.modules.sys.dao.LangDao;
import com.valtetra.modules.sys.entity.Lang;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 多语言Service
 */
@Service
@ConditionalOnProperty(name="lang.enabled", havingValue="true", matchIfMissing=true)
public class LangService extends CrudService<LangDao, Lang> {

}
