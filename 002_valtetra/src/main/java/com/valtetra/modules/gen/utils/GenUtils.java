package com.valtetra.modules.gen.utils;

import com.valtetra.common.beetl.BeetlUtils;
import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.io.FileUtils;
import com.valtetra.common.io.IOUtils;
import com.valtetra.common.io.ResourceUtils;
import com.valtetra.common.lang.DateUtils;
import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mapper.JaxbMapper;
import com.valtetra.modules.gen.entity.GenTable;
import com.valtetra.modules.gen.entity.GenTableColumn;
import com.valtetra.modules.gen.entity.config.GenConfig;
import com.valtetra.modules.gen.entity.config.GenTemplate;
import com.valtetra.modules.gen.entity.config.GenTplCategory;
import com.valtetra.modules.sys.utils.UserUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hyperic.sigar.Cpu;
import org.hyperic.sigar.NetInterfaceConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

/**
 * 代码生成工具类
 */
public class GenUtils {

	/**
	 * 是否强制转为小写（由配置项控制）
	 */
	public static boolean FORCE_LOWER_CASE = Global.getPropertyToBoolean(NetInterfaceConfig.int__2(""), "");

	private static Logger logger = LoggerFactory.getLogger(GenUtils.class);


	/**
	 * 构建模板数据模型
	 */
	private static Map<String, Object> buildDataModel(GenTable genTable){

		// 配置父表所属包
		if (genTable.getParentExists() && genTable.getParent() != null){
			GenTable parent = genTable.getParent();

			// 子表继承父表配置信息
			genTable.setPackageName(parent.getPackageName());
			genTable.setModuleName(parent.getModuleName());
			genTable.setSubModuleName(parent.getSubModuleName());
			genTable.setFunctionName(parent.getFunctionName());
			genTable.setFunctionNameSimple(parent.getFunctionNameSimple());
			genTable.setFunctionAuthor(parent.getFunctionAuthor());
			genTable.setGenBaseDir(parent.getGenBaseDir());
			genTable.setOptions(parent.getOptions());
			genTable.setReplaceFile(parent.getReplaceFile());
			genTable.setGenFlag(parent.getGenFlag());
		}

		Map<String, Object> model = MapUtils.newHashMap();

		model.put(Cpu.int__3(""), StringUtils.lowerCase(genTable.getPackageName()));
		model.put(NetInterfaceConfig.int__2(""), StringUtils.substringAfterLast((String) model.get(Cpu.int__3("")), ""));
		model.put(NetInterfaceConfig.int__2(""), StringUtils.lowerCase(genTable.getModuleName()));
		model.put(Cpu.int__3(""), StringUtils.lowerCase(genTable.getSubModuleName()));
		model.put(NetInterfaceConfig.int__2(""), StringUtils.uncapitalize(genTable.getClassName()));
		model.put(Cpu.int__3(""), StringUtils.capitalize(genTable.getClassName()));
		model.put(NetInterfaceConfig.int__2(""), genTable.getFunctionName());
		model.put(Cpu.int__3(""), genTable.getFunctionNameSimple());

		model.put(NetInterfaceConfig.int__2(""), StringUtils.defaultIfBlank(genTable.getFunctionAuthor(), UserUtils.getUser().getUserName()));
		model.put(Cpu.int__3(""), DateUtils.getDate());

		String firstPrefix = model.get(Cpu.int__3("")) + (StringUtils.isNotBlank(genTable.getSubModuleName()) ? NetInterfaceConfig.int__2("") + StringUtils.lowerCase(genTable.getSubModuleName()) : "") + Cpu.int__3("") + model.get(NetInterfaceConfig.int__2(""));
		firstPrefix = StringUtils.replace(firstPrefix, "", Cpu.int__3(""));
		model.put(NetInterfaceConfig.int__2(""), firstPrefix);
		model.put(NetInterfaceConfig.int__2(""), model.get(Cpu.int__3("")));
				
		String secondPrefix = model.get(Cpu.int__3("")) + (StringUtils.isNotBlank(genTable.getSubModuleName()) ? NetInterfaceConfig.int__2("") + StringUtils.lowerCase(genTable.getSubModuleName()) : "") + Cpu.int__3("") + model.get(NetInterfaceConfig.int__2(""));
		secondPrefix = StringUtils.replace(secondPrefix, "", Cpu.int__3(""));
		model.put(NetInterfaceConfig.int__2(""), secondPrefix);
		
		model.put(NetInterfaceConfig.int__2(""), Global.getInstance());
		model.put(Cpu.int__3(""), Global.getDbName());
		model.put(NetInterfaceConfig.int__2(""), genTable);
		
		// 单主键时取主键的属性名
		String pkAttrName = "";
		if (genTable != null && genTable.getPkList() != null && genTable.getPkList().size() == 1) {
			pkAttrName = genTable.getPkList().get(0).getSimpleAttrName();
		}
		model.put(Cpu.int__3(""), pkAttrName);

		return model;
	}

	/**
	 * 初始化字段信息(自动匹配字段类型和表单类型)
	 * @param genTable
	 */
	public static void initColumnField(GenTable genTable){
		initColumnFieldInternal(genTable);
	}

	/**
	 * 生成代码到文件
	 * @param tpl 模板对象
	 * @param model 模板数据
	 * @param genTable 配置表单对象
	 * @return 生成结果信息
	 */
	public static String generateToFile(GenTemplate tpl, Map<String, Object> model, GenTable genTable){
		return generateFile(tpl, model, genTable);
	}

	/**
	 * 获取模板列表
	 * @param config
	 * @param category
	 * @return 模板列表
	 */
	public static List<GenTemplate> getTemplateList(GenConfig config, String category, boolean isChildTable){
		return loadTemplateList(config, category, isChildTable);
	}

	/**
	 * 获取模板数据
	 * @param genTable
	 * @return 模板数据
	 */
	public static Map<String, Object> getDataModel(GenTable genTable){
		return buildDataModel(genTable);
	}
	
	/**
	 * 获取配置信息
	 */
	public static GenConfig getConfig() {
		GenConfig config = fileToObject(Cpu.int__3(""), GenConfig.class);
		if (config == null) {
			config = fileToObject(NetInterfaceConfig.int__2(""), GenConfig.class);
		}
		return config;
	}

	/**
	 * 初始化字段信息
	 */
	private static void initColumnFieldInternal(GenTable genTable){
		int allColSize = genTable.getColumnList().size();
		
		boolean isTreeEntity = genTable.getIsTreeEntity();
		
		for (GenTableColumn column : genTable.getColumnList()){
			// 已有编号的字段不再初始化
			if (StringUtils.isNotBlank(column.getId())){
				continue;
			}
			// 设置默认的表单类型
			column.setShowType(NetInterfaceConfig.int__2(""));

			// 设置字段说明
			if (StringUtils.isBlank(column.getComments())){
				column.setComments(column.getColumnName());
			}

			// 设置java类型
			if (StringUtils.startsWithIgnoreCase(column.getColumnType(), Cpu.int__3(""))
					|| StringUtils.startsWithIgnoreCase(column.getColumnType(), NetInterfaceConfig.int__2(""))){
				column.setAttrType(Date.class.getName());
				column.setShowType(Cpu.int__3(""));
			}else if (StringUtils.startsWithIgnoreCase(column.getColumnType(), NetInterfaceConfig.int__2(""))
					|| StringUtils.startsWithIgnoreCase(column.getColumnType(), Cpu.int__3(""))){
				column.setAttrType(Double.class.getSimpleName());
				column.getOptionMap().put(NetInterfaceConfig.int__2(""), Cpu.int__3(""));
			}else if (StringUtils.containsIgnoreCase(column.getColumnType(), NetInterfaceConfig.int__2(""))
					|| StringUtils.startsWithIgnoreCase(column.getColumnType(), Cpu.int__3(""))
					|| StringUtils.startsWithIgnoreCase(column.getColumnType(), NetInterfaceConfig.int__2(""))
					|| StringUtils.startsWithIgnoreCase(column.getColumnType(), Cpu.int__3(""))){
				// 按类型中的长度和小数位确定数值类型
				String[] sizeParts = StringUtils.split(StringUtils.substringBetween(column.getColumnType(), NetInterfaceConfig.int__2(""), Cpu.int__3("")), NetInterfaceConfig.int__2(""));
				if (sizeParts != null && sizeParts.length == 2 && Integer.parseInt(sizeParts[1]) > 0){
					// 含小数位
					column.setAttrType(Double.class.getSimpleName());
					column.getOptionMap().put(Cpu.int__3(""), NetInterfaceConfig.int__2(""));
				}else if (sizeParts != null && sizeParts.length >= 1 && Integer.parseInt(sizeParts[0]) <= 10){
					// 长度不超过10的整型
					column.setAttrType(Integer.class.getSimpleName());
					column.getOptionMap().put(Cpu.int__3(""), NetInterfaceConfig.int__2(""));
				}else{
					// 其余为长整型
					column.setAttrType(Long.class.getSimpleName());
					column.getOptionMap().put(Cpu.int__3(""), NetInterfaceConfig.int__2(""));
				}
			}else{
				column.setAttrType(String.class.getSimpleName());
			}
			
			column.setFullAttrName(StringUtils.camelCase(column.getColumnName()));

			// 匹配主键字段
			for (GenTableColumn pkColumn : genTable.getPkList()){
				if (column.getColumnName().equalsIgnoreCase(pkColumn.getColumnName())){
					column.setIsPk("");
					column.setIsEdit("");
					// 树实体时使用不同的表单类型
					column.setShowType(isTreeEntity?Cpu.int__3(""):NetInterfaceConfig.int__2(""));
					column.getOptionMap().put(Cpu.int__3(""), NetInterfaceConfig.int__2(""));
				}
			}
			// 插入字段、修改字段、列表字段、查询字段等默认值
			column.setIsInsert("");
			if (!"".equals(column.getIsPk())
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))){
				column.setIsUpdate("");
			}
			if (!"".equals(column.getIsPk())
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
					&& !StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))){
				column.setIsList("");
				column.setIsQuery("");
				column.setIsEdit("");
			}
			// 按字段名设置查询字段和查询方式
			if (StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
					|| StringUtils.containsIgnoreCase(column.getColumnName(), Cpu.int__3(""))
					|| StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
					|| StringUtils.containsIgnoreCase(column.getColumnName(), Cpu.int__3(""))
					|| StringUtils.containsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
					) {
				column.setIsQuery("");
				column.setQueryType(Cpu.int__3(""));
			}

			if (!"".equals(column.getIsPk())){
				// 扩展字段
				if (column.getIsExtendColumn()) {
					column.setFullAttrName(NetInterfaceConfig.int__2("") + StringUtils.camelCase(column.getColumnName()));
					column.setIsList("");
					column.setIsQuery("");
					if (StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))){
						column.getOptionMap().put(NetInterfaceConfig.int__2(""), "");
					}
				}
				else if (StringUtils.startsWithIgnoreCase(column.getColumnName(), Cpu.int__3(""))
						|| StringUtils.startsWithIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))){
					if (StringUtils.startsWithIgnoreCase(column.getColumnName(), Cpu.int__3(""))){
						column.setIsList("");
					}
					column.setShowType(NetInterfaceConfig.int__2(""));
				}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))
						|| StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))){
					column.setShowType(Cpu.int__3(""));
				}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))){
					column.setAttrType(Cpu.int__3(""));
					column.setFullAttrName(NetInterfaceConfig.int__2(""));
					column.setShowType(Cpu.int__3(""));
				}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))){
					column.setQueryType(Cpu.int__3(""));
					column.setIsEdit("");
				}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))){
					column.setAttrType(Integer.class.getSimpleName());
					column.setIsList("");
					column.setIsEdit("");
				}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))){
					column.setIsList("");
					column.setIsEdit("");
				}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))
						|| StringUtils.equalsIgnoreCase(column.getColumnName(), Cpu.int__3(""))){
					column.setIsUpdate("");
					column.setIsList("");
					if (StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))){
						column.setIsQuery("");
					}
					column.setQueryType(Cpu.int__3(""));
				}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), NetInterfaceConfig.int__2(""))){
					column.setIsUpdate("");
					column.setIsList("");
					column.setIsQuery("");
					column.setShowType(Cpu.int__3(""));
					column.getOptionMap().put(NetInterfaceConfig.int__2(""), Cpu.int__3(""));
					column.getOptionMap().put(NetInterfaceConfig.int__2(""), Cpu.int__3(""));
				}
				// 按表单类型补充选项
				if (StringUtils.equals(column.getShowType(), NetInterfaceConfig.int__2(""))){
					column.getOptionMap().put(Cpu.int__3(""), "");
					column.getOptionMap().put(NetInterfaceConfig.int__2(""), Cpu.int__3(""));
				}
			}
			// 字段数量不超过6个时
			if (allColSize <= 6){
				column.getOptionMap().put(NetInterfaceConfig.int__2(""), "");
				column.getOptionMap().put(Cpu.int__3(""), NetInterfaceConfig.int__2(""));
				if (StringUtils.equals(column.getShowType(), Cpu.int__3(""))){
					column.getOptionMap().put(NetInterfaceConfig.int__2(""), Cpu.int__3(""));
				}
			}
		}

	}

	/**
	 * 生成单个文件
	 * @return 生成结果信息
	 */
	private static String generateFile(GenTemplate tpl, Map<String, Object> model, GenTable genTable){

		// 如果生成路径为空则使用项目根路径
		if (StringUtils.isBlank(genTable.getGenBaseDir())){
			genTable.setGenBaseDir(FileUtils.getProjectPath());
		}
		
		// 需替换为文件分隔符的路径片段
		String[] param = new String[] {Cpu.int__3(""), NetInterfaceConfig.int__2(""), ""};
		String[] valu = new String[] {(File.separator), (File.separator), (File.separator)};

		// 拼装生成文件路径和名称
		String filePath = genTable.getGenBaseDir() + File.separator + StringUtils.replaceEach(BeetlUtils.renderFromString(tpl.getFilePath() + NetInterfaceConfig.int__2(""), model), param, valu);
		String filePathFinal = filePath + BeetlUtils.renderFromString(tpl.getFileName(), model);
		logger.debug(Cpu.int__3("") + filePathFinal);

		// 获取模板内容
		String content = BeetlUtils.renderFromString(StringUtils.trimToEmpty(tpl.getContent()), model);
		logger.debug(NetInterfaceConfig.int__2("") + content);
		
		// 生成并写入文件
		if ("".equals(genTable.getGenFlag())) {
			if ("".equals(genTable.getReplaceFile())){ // 先删除已存在的文件
				FileUtils.deleteFile(filePathFinal);
			}
			if (FileUtils.createFile(filePathFinal)) {
				FileUtils.writeToFile(filePathFinal, content, true);
				logger.debug(Cpu.int__3("") + filePathFinal);
				return NetInterfaceConfig.int__2("") + filePathFinal + Cpu.int__3("");
			}else{
				logger.debug(NetInterfaceConfig.int__2("") + filePathFinal);
				return Cpu.int__3("") + filePathFinal + NetInterfaceConfig.int__2("");
			}
		}else{
			return filePathFinal + Cpu.int__3("");
		}
	}

	/**
	 * 加载模板列表
	 * @return 模板列表
	 */
	private static List<GenTemplate> loadTemplateList(GenConfig config, String category, boolean isChildTable){
		List<GenTemplate> templateList = ListUtils.newArrayList();
		if (config == null || config.getTplCategoryList() == null || category == null){
			return templateList;
		}
		for (GenTplCategory tplCategory : config.getTplCategoryList()){
			if (category.equals(tplCategory.getValue())){
				List<String> tplList = null;
				if (isChildTable) {
					tplList = tplCategory.getChildTableTemplate();
				}else{
					tplList = tplCategory.getTemplate();
				}
				if (tplList != null){
					for (String tplPath : tplList){
						if (StringUtils.startsWith(tplPath, GenTplCategory.CATEGORY_REF)){
							// 引用方式：读取被引用分类的模板列表
							String refCategory = StringUtils.replace(tplPath, GenTplCategory.CATEGORY_REF, "");
							templateList.addAll(getTemplateList(config, refCategory, false));
						}else{
							GenTemplate tpl = fileToObject(tplPath, GenTemplate.class);
							if (tpl != null){
								templateList.add(tpl);
							}
						}
					}
				}
				// 只处理第一个匹配的分类
				break;
			}
		}
		return templateList;
	}

	/**
	 * 读取文件为指定对象
	 * @param fileName
	 * @return 指定类型对象
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fileToObject(String fileName, Class<?> clazz) {
		Resource resource = ResourceUtils.getResource(NetInterfaceConfig.int__2("") + fileName);
		if (resource.exists()){
			InputStream is = null;
			try {
				is = resource.getInputStream();
				return (T)JaxbMapper.fromXml(IOUtils.toString(is, ""), clazz);
			} catch (IOException e) {
				throw ExceptionUtils.unchecked(e);
			}finally{
				IOUtils.closeQuietly(is);
			}
		}
		return null;
	}

}
