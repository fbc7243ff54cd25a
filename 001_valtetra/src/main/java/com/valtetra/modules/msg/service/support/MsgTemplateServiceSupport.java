package com.valtetra.modules.msg.service.support;

import com.valtetra.modules.msg.service.MsgTemplateService;

/**
 * 消息模板Service（默认实现）
 */
public class MsgTemplateServiceSupport implements MsgTemplateService {

}
