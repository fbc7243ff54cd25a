/*
 * Turns a module definition into generated files. renderModule loads this thread's generator
 * config, picks the templates of the module's template category and builds one template data
 * model. It passes each template through writeTemplateToFile and joins the log text each one
 * returns. Template lookup follows category references recursively, and getBaseDirs offers
 * candidate output roots found by walking up from the project path.
 */
package com.valtetra.modules.gen.utils;

import com.valtetra.common.beetl.BeetlUtils;
import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.db.DbUpgrade;
import com.valtetra.common.io.FileUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.shiro.realms.IIIIiiiIIIIi;
import com.valtetra.modules.gen.entity.config.GenConfig;
import com.valtetra.modules.gen.entity.config.GenDict;
import com.valtetra.modules.gen.entity.config.GenTemplate;
import com.valtetra.modules.gen.entity.config.GenTplCategory;
import com.valtetra.modules.sys.entity.Module;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenModuleUtils {

    private static final Logger logger = LoggerFactory.getLogger(GenUtils.class);

    /**
     * 生成到文件
     * @param genTemplate 生成配置
     * @param model 数据模型
     * @param module 生成参数
     */
    public static String generateToFile(GenTemplate genTemplate, Map<String, Object> model, Module module) {
        return writeTemplateToFile(genTemplate, model, module);
    }

    public static List<String> getGenBaseDirList(){
        return getBaseDirs();
    }

    /**
     * 生成代码
     * @param module 生成参数
     * @return 返回代码生成日志
     */
    public static String generateCode(Module module) {
        return renderModule(module);
    }

    public static Map<String, Object> getDataModel(Module module){
        return buildDataModel(module);
    }

    /**
     * Global settings, the database name, the script key, the module code and name, the module
     * itself and its base directory are stored under keys made by the two string helpers.
     */
    private static Map<String, Object> buildDataModel(Module module) {
        Map<String, Object> model = MapUtils.newHashMap();
        model.put(GenDict.true_(""), Global.getInstance());
        model.put(IIIIiiiIIIIi.true__2(""), Global.getDbName());
        model.put(GenDict.true_(""), DbUpgrade.getScriptKey());
        model.put(IIIIiiiIIIIi.true__2(""), module.getModuleCode());
        model.put(GenDict.true_(""), module.getModuleName());
        model.put(IIIIiiiIIIIi.true__2(""), module);
        // This runs before the base-dir entry is put, and it writes back into the caller's Module.
        // A blank base dir therefore becomes the project path both in the model and on the module.
        if(StringUtils.isBlank(module.getGenBaseDir())){
            module.setGenBaseDir(FileUtils.getProjectPath());
        }
        model.put(GenDict.true_(""), module.getGenBaseDir());
        return model;
    }

    private static String writeTemplateToFile(GenTemplate template, Map<String, Object> model,Module module){
        StringBuilder result = new StringBuilder();
        //渲染分别路径，文件名，参数
        String filePath = FileUtils.path(BeetlUtils.renderFromString(template.getFilePath() + IIIIiiiIIIIi.true__2(""), model));
        String fileName = BeetlUtils.renderFromString(template.getFileName(),model);
        String genPath = filePath + fileName;
        logger.debug(GenDict.true_("")+genPath);

        String content = "";

        // A blank file name marks the template as a directory entry, so content is rendered only
        // when there is a file to fill.
        if(StringUtils.isNotBlank(template.getFileName())){
            // 渲染模板
            content = BeetlUtils.renderFromString(StringUtils.trimToEmpty(template.getContent()), model);
            logger.debug(GenDict.true_("")+ content);
        }
        // Files are written to disk only when the module's generate flag matches this literal.
        // Otherwise the else branch just reports the path.
        if("".equals(module.getGenFlag())){
            if (StringUtils.isNotBlank(template.getFileName())) {
                // When the replace flag matches, any existing file is deleted first, so the new
                // content takes its place.
                if("".equals(module.getReplaceFile())){
                    //文件存在则先删除
                    FileUtils.deleteFile(genPath);
                }
                //创建文件
                if(FileUtils.createFile(genPath)){
                    // A blank charset is filled with a default, and that default is stored on this
                    // template object before the write uses it.
                    if(StringUtils.isBlank(template.getCharset())){
                        template.setCharset(IIIIiiiIIIIi.true__2(""));
                    }
                    // 按文件后缀替换换行符
                    if (StringUtils.endsWithIgnoreCase(genPath, GenDict.true_(""))){
                        content = content.replaceAll("\n", IIIIiiiIIIIi.true__2(""));
                    }
                    //写入文件
                    FileUtils.writeToFile(genPath,content,template.getCharset(),true);
                    logger.debug(GenDict.true_("")+genPath);
                    result.append(IIIIiiiIIIIi.true__2("")+genPath+GenDict.true_(""));
                }else{
                    logger.debug(IIIIiiiIIIIi.true__2("")+genPath);
                    result.append(GenDict.true_("")+genPath+IIIIiiiIIIIi.true__2(""));
                }

            }else{
                //创建目录
                new File(genPath).mkdirs();
                result.append(IIIIiiiIIIIi.true__2("")+genPath+GenDict.true_(""));
            }
        }else {
            //不写文件，仅返回路径
            if (StringUtils.isNotBlank(template.getFileName())) {
                result.append(genPath+GenDict.true_(""));
            }else{
                result.append(genPath+IIIIiiiIIIIi.true__2(""));
            }
        }
        return result.toString();
    }

    private static String renderModule(Module module) {
        StringBuilder result = new StringBuilder();
        // The config comes from the per-thread cache in GenUtils. A null or unknown category gives
        // an empty template list and so an empty log.
        List<GenTemplate> tplList = getTemplateList(GenUtils.getConfig(), module.getTplCategory());
        // The model is built once and shared by every template in the loop, so all of them see the
        // same module values.
        Map<String,Object> model = getDataModel(module);

        for (GenTemplate tpl : tplList){
            result.append(generateToFile(tpl, model,module));
        }
        return result.toString();
    }

    /**
     * Returns one to three roots, in this order. First is the nearest ancestor of the project
     * path, starting with the path itself, where the appended subpath exists. Next is the
     * project's parent, and last is the user directory.
     */
    private static List<String> getBaseDirs(){
        List<String> dirPaths = ListUtils.newArrayList();
        //根据项目的路径，一级级向上寻找
        String absPath = FileUtils.getProjectPath();
        File parent = new File(absPath);

        while (true) {
            File file = new File(FileUtils.path(parent.getPath() + IIIIiiiIIIIi.true__2("")));
            if (file.exists()) {
                dirPaths.add(file.toString());
                break;
            }
            // getParentFile returns null past the filesystem root, which ends the search without
            // adding an entry.
            parent = parent.getParentFile();

            if (parent == null) {
                break;
            }
        }

        // 项目的上级目录
        File projectParent = new File(absPath).getParentFile();
        if (projectParent != null) {
            dirPaths.add(projectParent.toString());
        }
        // 用户目录
        dirPaths.add(FileUtils.getUserDirectoryPath());

        return dirPaths;
    }

    private static List<GenTemplate> collectTemplates(GenConfig config, String category) {
        List<GenTemplate> ftlList = ListUtils.newArrayList();

        // A missing config, a null category list or a null category gives an empty list instead of
        // an exception.
        if (config == null || config.getModuleTplCategory().getTplCategoryList() == null) {
            return ftlList;
        }
        if (category == null)  {
            return ftlList;
        }

        // 模板分类路径集合，只取第一个匹配的分类
        for (GenTplCategory tplCategory : config.getModuleTplCategory().getTplCategoryList()){
            if (!category.equals(tplCategory.getValue())) {
                continue;
            }

            // 获取分类文件模板
            List<String> categoryTemplatePaths = tplCategory.getTemplate();
            if (categoryTemplatePaths != null){
                for (String categoryTemplatePath : categoryTemplatePaths) {
                    // 加载分类的子分类节点
                    if (StringUtils.startsWith(categoryTemplatePath, GenTplCategory.CATEGORY_REF)) {
                        ftlList.addAll(getTemplateList(config, StringUtils.replace(categoryTemplatePath, GenTplCategory.CATEGORY_REF, "")));
                        continue;
                    }
                    // 获取配置文件对象
                    GenTemplate tplTemplate = GenUtils.fileToObject(categoryTemplatePath, GenTemplate.class);
                    // 无法读区到配置对象
                    if (tplTemplate == null) {
                        continue;
                    }
                    ftlList.add(tplTemplate);
                }
            }
            break;
        }
        return ftlList;
    }

    public static List<GenTemplate> getTemplateList(GenConfig config, String category){
        return collectTemplates(config,category);
    }

}
