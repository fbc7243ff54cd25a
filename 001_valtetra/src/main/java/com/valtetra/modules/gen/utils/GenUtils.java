/*
 * Supplies the code generator with its XML configuration and with a check for whether a table
 * exists. getConfig keeps the parsed config per thread: it loads a primary file and falls back to
 * a second one. fileToObject reads and parses the XML both here and for GenModuleUtils.
 * isTableExists consults a per-data-source cache of lower-cased table names, which initTableExists
 * builds on first need. Either step can turn the global checkTableExists switch off, and after
 * that every check returns true.
 */
package com.valtetra.modules.gen.utils;

import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.collect.SetUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.datasource.DataSourceHolder;
import com.valtetra.common.io.IOUtils;
import com.valtetra.common.io.ResourceUtils;
import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mapper.XmlMapper;
import com.valtetra.common.shiro.realms.IIiiIiiIiIIi;
import com.valtetra.common.shiro.realms.IiIiiiiiIiii;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.modules.gen.dao.GenDataDictDao;
import com.valtetra.modules.gen.entity.GenTable;
import com.valtetra.modules.gen.entity.config.GenConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.core.NamedThreadLocal;
import org.springframework.core.io.Resource;

/**
 * 代码生成工具类
 */
public class GenUtils {

    /**
     * 配置对象
     */
    private static ThreadLocal<GenConfig> genConfig;

    // made on first use, not when the class loads: NamedThreadLocal refuses the empty name that the hidden string gives
    private static synchronized ThreadLocal<GenConfig> genConfig() {
        if (genConfig == null) {
            genConfig = new NamedThreadLocal<>(IiIiiiiiIiii.true_(""));
        }
        return genConfig;
    }

    /**
     * This shares the class lock with isTableExists and initTableExists, so the map is never
     * cleared partway through a check. The next check rebuilds the set for its data source.
     * checkTableExists is left as it is.
     */
    public static synchronized void clearCache() {
        tableNamesMap.clear();
    }

    /**
     * 获取配置文件
     */
    public static GenConfig getConfig() {
        return getConfig(false);
    }

    /**
     * 获取配置文件
     */
    public static GenConfig getConfig(boolean reload) {
        // 如果是重新加载，则清空缓存
        if (reload){
            // Only this thread's cached copy is dropped, and other threads keep theirs until they
            // reload.
            genConfig().remove();
        }
        // 如果从ThreadLocal中取得的配置信息存在，则把配置信息返回
        GenConfig config = genConfig().get();
        if (config != null) {
            return config;
        }
        // 读取第一个配置文件，如果没有，读取第二个配置文件
        config = fileToObject(IiIiiiiiIiii.true_(""), GenConfig.class);
        if (config == null) {
            config = fileToObject(IIiiIiiIiIIi.true_(""), GenConfig.class);
        }

        // 放到当前线程中
        genConfig().set(config);

        return config;
    }


    /**
     * This is read once when the class loads. initTableExists may later set it to false for every
     * thread and data source.
     */
    public static  Boolean checkTableExists = Global.getPropertyToBoolean(IIiiIiiIiIIi.true_(""), "");


    public static final Map<String, Set<String>> tableNamesMap = MapUtils.newHashMap();
    public static synchronized boolean isTableExists(String tableName)
    {
        // 开启表检查或满足系统属性条件时才检查，否则始终返回true
        if ((checkTableExists != null && checkTableExists) || "".equals(System.getProperty(IiIiiiiiIiii.true_("")))){
            if (tableName == null) {
                return false;
            }else {
                // Loading the names can switch checking off, so the flag is tested again right
                // after.
                initTableExists();
                if (checkTableExists == null || !checkTableExists){
                    return true;
                }else{
                    //完善表名
                    if (tableName.contains(IIiiIiiIiIIi.true_(""))) {
                        // A qualified name keeps only the part after its last separator. The match
                        // ignores case because the cache holds lower-cased names.
                        tableName = StringUtils.substringAfterLast(tableName, IiIiiiiiIiii.true_(""));
                    }
                    //检查表名在当前数据源中是否存在，存在就返回真
                    String datasourceName = DataSourceHolder.getDataSourceName();
                    Set<String> set = tableNamesMap.get(datasourceName);
                    if (set != null && set.contains(StringUtils.lowerCase(tableName))){
                        return true;
                    }else {
                        return false;
                    }
                }
            }
        }else{
           return true;
        }
    }



    public static synchronized void initTableExists(){
        String datasourceName = DataSourceHolder.getDataSourceName();
        Set<String> set = tableNamesMap.get(datasourceName);
        // Names are loaded once per data source name, and later calls find the set and do nothing
        // until clearCache.
        if (set == null) {
            //创建一个新的表名集合
            set = SetUtils.newHashSet();
            // When this property is on, checking is switched off globally, no set is cached and no
            // query runs.
            if (Global.getPropertyToBoolean(IiIiiiiiIiii.true_(""), "")){
                checkTableExists = false;
                return;
            }else {
                try {
                    //查询所有表
                    GenDataDictDao genDataDictDao = SpringUtils.getBean(GenDataDictDao.class);
                    List<GenTable> genTableList = genDataDictDao.findTableList(new GenTable());
                    //将所有表名转为小写放到set中
                    for (GenTable genTable : genTableList) {
                        set.add(StringUtils.lowerCase(genTable.getTableName()));
                    }
                }catch (NoSuchBeanDefinitionException  e) {
                    //如果未能找到表数据配置bean,不检查表是否存在
                    checkTableExists = false;
                }catch (Exception e) {
                    //其他异常
                    checkTableExists = false;
                    Global.logger.debug(IIiiIiiIiIIi.true_(""), e.getMessage());
                }
                tableNamesMap.put(datasourceName, set);
            }
        }
    }

    /**
     * XML文件转JavaBean
     */
    public static <T> T fileToObject(String fileName, Class<?> clazz) {
        Resource resource = ResourceUtils.getResource(IiIiiiiiIiii.true_("") + fileName);
        if (resource.exists()) {
            InputStream is = null;
            try {
                is = resource.getInputStream();
                String temp = IOUtils.toString(is, IIiiIiiIiIIi.true_(""));
                // This cast is unchecked, so if T differs from clazz the error shows up at the
                // caller's assignment.
                return (T) XmlMapper.fromXml(temp, clazz);
            } catch (IOException e) {
                // IO failures are rethrown as unchecked exceptions. A missing resource returns
                // null instead, which callers treat as a cue to try the fallback file or to skip
                // the entry.
                throw ExceptionUtils.unchecked(e);
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
        return null;
    }
}
