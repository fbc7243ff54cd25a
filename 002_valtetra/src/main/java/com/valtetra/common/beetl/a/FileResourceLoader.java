/*
 * Loads Beetl templates from paths built as basePath plus key, and registers template files as
 * Beetl functions when initialized. init reads the GroupTemplate's resource map: it may extend
 * basePath with a configured root, sets autoCheck, then lists a function directory through MyBatis
 * VFS and registers matching files by file name. getResource hands each key to a
 * FileTemplateResource, and isModified asks that resource only while autoCheck is on. init must
 * run before getResource, because each new resource fixes its path from basePath when it is built.
 */
package com.valtetra.common.beetl.a;

import com.valtetra.common.io.FileUtils;
import com.valtetra.common.io.ResourceUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.i.a.k;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.io.VFS;
import org.beetl.core.GroupTemplate;
import org.beetl.core.Resource;
import org.beetl.core.ResourceLoader;
import org.beetl.core.fun.FileFunctionWrapper;
import org.beetl.core.misc.BeetlUtil;
import org.hyperic.sigar.ProcUtil;

/**
 * 自定义 Beetl 模版资源加载器, 开启自动更新检查
 */
public class FileResourceLoader implements ResourceLoader<String> {
    /**
     * Prefix joined to every key; it starts empty and only loadResourceConfig extends it.
     */
    private String basePath = "";

    private boolean autoCheck = true;

    public boolean isAutoCheck() {
        return autoCheck;
    }

    /**
     * Resolves the same full path that getResource uses and reports whether that resource exists.
     */
    public boolean exist(String key) {
        String fullPath = basePath + key;
        org.springframework.core.io.Resource res = ResourceUtils.getResource(fullPath);
        return res.exists();
    }

    /**
     * An included id is resolved relative to the template that includes it; with no current
     * resource the id is returned unchanged.
     */
    public String getResourceId(Resource resource, String id) {
        if (resource == null) {
            return id;
        }
        String currentId = (String) resource.getId();
        return BeetlUtil.getRelPath(currentId, id);
    }

    @Override
    public void init(GroupTemplate gt) {
        loadResourceConfig(gt);

    }

    private void loadResourceConfig(GroupTemplate gt) {

        Map<String, String> resCfg = gt.getConf().getResourceMap();

        String root = resCfg.get(ProcUtil.int_(""));
        // The configured root is appended only when the checked entries are present and the root
        // is non-empty and differs from the compared string; the joining string is added only if
        // basePath does not already end with it.
        if (!(resCfg.get(k.int_("")) == null || root.equals(k.int_("")) || root.length() == 0)) {
            if (basePath.endsWith(ProcUtil.int_(""))) {
                basePath += resCfg.get(k.int_(""));
            } else {
                basePath += ProcUtil.int_("") + resCfg.get(k.int_(""));
            }
        }
        // Boolean.parseBoolean gives false for a missing or unrecognized value, so reload checks
        // stay off unless the entry reads "true" in any case.
        this.autoCheck = Boolean.parseBoolean(resCfg.get(ProcUtil.int_("")));
        String functionRoot = resCfg.get(k.int_(""));
        String pre = resCfg.get(ProcUtil.int_(""));
        String localPath = basePath + k.int_("") + functionRoot;
        try {
            // When localPath starts with the checked string, its first character is dropped before
            // the path is handed to VFS.
            if (localPath.startsWith(ProcUtil.int_("")))
                localPath = localPath.substring(1);

            List<String> list = VFS.getInstance().list(localPath);

            for (String file : list) {
                // For each matching file, url is cut to the part after basePath, and name to the
                // part after functionRoot; the extension and one further string are then removed
                // from name.
                if (file.endsWith("" + pre)) {
                    String url = k.int_("") + file;
                    url = StringUtils.substringAfter(url, basePath);
                    String name = StringUtils.substringAfter(url, functionRoot + ProcUtil.int_(""));
                    name = FileUtils.getFileNameWithoutExtension(name);
                    name = StringUtils.replace(name, k.int_(""), "");
                    gt.registerFunction(name, new FileFunctionWrapper(url));
                }
            }

        } catch (IOException e) {

            // A listing failure is only printed, so init still returns, with basePath and
            // autoCheck already set and no further functions registered.
            e.printStackTrace();
        }

    }

    @Override
    public void close() {

    }

    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }

    @Override
    public boolean isModified(Resource key) {
        // With autoCheck off every resource reports unchanged, so Beetl keeps serving the template
        // it already loaded.
        if (autoCheck) {
            return key.isModified();
        } else {
            return false;
        }

    }

    @Override
    public String getInfo() {
        return ProcUtil.int_("");
    }

    @Override
    public Resource getResource(String key) {
        // A new resource is created on each call, with its path taken from basePath at that
        // moment.
        return new FileTemplateResource(basePath, key, this);
    }


}
