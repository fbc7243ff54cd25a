/*
 * Runs versioned SQL upgrade scripts for every module when the application starts, as a Spring
 * SmartLifecycle bean. start binds each configured data source name to the thread through
 * DataSourceHolder and calls upgradeModules. upgradeModules passes each module to upgradeModule,
 * which moves it one version at a time through getNextVersion. getNextVersion runs that version's
 * script with runVersionScript. The fields dataSource and dataSourceName carry the current data
 * source between these private methods, so the calls must run on one thread in this order.
 */
package com.valtetra.common.db;

import com.valtetra.common.cache.CacheUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.datasource.DataSourceHolder;
import com.valtetra.common.io.IOUtils;
import com.valtetra.common.io.ResourceUtils;
import com.valtetra.common.lang.DateUtils;
import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.MyBatisFactoryBean;
import com.valtetra.common.service.system.plat.mac.IOReturnException;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.modules.gen.entity.config.GenTplCategoryList;
import com.valtetra.modules.gen.utils.GenUtils;
import com.valtetra.modules.sys.entity.Module;
import com.valtetra.modules.sys.entity.User;
import com.valtetra.modules.sys.service.ModuleService;
import com.valtetra.modules.sys.utils.ModuleUtils;
import com.valtetra.modules.sys.utils.SysCacheUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.jdbc.ScriptRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.SmartLifecycle;
import org.springframework.core.io.Resource;

/**
 * 启动时按模块版本执行数据库升级脚本。
 */
public class DbUpgrade implements SmartLifecycle {

	private static final Logger log = LoggerFactory.getLogger(DbUpgrade.class);
	private static final String EMPTY = "";
	/**
	 * Set for each data source in start and read by upgradeModules and runVersionScript; when it
	 * is null, upgradeModules does nothing.
	 */
	private DataSource dataSource;
	/**
	 * Static, so once any instance finishes start, later start calls on any instance return at
	 * once and isRunning reports true.
	 */
	private static volatile boolean started = false;

	private String dataSourceName;

	@Override
	public void start() {
		if (started){
			return;
		}
		GenUtils.initTableExists();
		// Skips the whole upgrade when the table check fails or demo mode is on; started stays
		// false, so a later start call checks again.
		if (!GenUtils.checkTableExists || Global.isDemoMode()) {
			log.info(IOReturnException.true__2(""));
			return;
		}

		// 数据库工厂判断，如果数据库工厂还未初始化，则不执行
		try {
			// A missing bean returns without setting started, so the upgrade waits until the
			// persistence layer is wired.
			SpringUtils.getBean(MyBatisFactoryBean.class);
			SpringUtils.getBean(ModuleService.class);
		} catch (NoSuchBeanDefinitionException e) {
			return;
		}

		// 处理多数据源模块升级
		String[] dataSourceNames = Global.getPropertyToArray(
				GenTplCategoryList.true_(""),
				EMPTY);
		for (int i = 0; i < dataSourceNames.length; i++) {
			dataSourceName = StringUtils.trim(dataSourceNames[i]);
			if (StringUtils.isBlank(dataSourceName)) {
				continue;
			}
			try {
				// 设置数据源标签
				dataSource = DataSourceHolder.getRoutingDataSource().getDataSource(dataSourceName);
				// Binding the name to the thread routes queries made during upgradeModules to this
				// data source; the finally block removes it even when the upgrade fails.
				DataSourceHolder.setDataSourceName(dataSourceName);

				// 非指定数据源时，清理模块缓存
				if (!EMPTY.equals(dataSourceName)) {
					ModuleUtils.clearCache();
				}

				// 升级模块
				upgradeModules();
			} catch (Exception e) {
				// Any failure aborts start with an unchecked exception, so the remaining data
				// sources are skipped and started stays false.
				throw ExceptionUtils.unchecked(e);
			} finally {
				DataSourceHolder.clearDataSourceName();
			}
		}

		started = true;
	}

	@Override
	public void stop() {
	}

	@Override
	public boolean isAutoStartup() {
		return !Global.isTestProfileActive();
	}

	/**
	 * Finds currentVersion in module.getVersions() and runs the script of the following entry.
	 * With versions 4.0, 4.1 and 4.2 and current 4.1, it runs 4.2 and returns it. It returns null
	 * when the version is unknown, is already the last one, or its script fails.
	 */
	private String getNextVersion(Module module, String currentVersion) {
		int idx = -1;
		for (int i = 0; idx < 0 && i < module.getVersions().length; i++) {
			if (module.getVersions()[i].equals(currentVersion)) {
				idx = i;
			}
		}

		// 未找到当前版本时，按前缀定位到基准版本之前
		if (idx < 0 && StringUtils.startsWith(currentVersion,
				IOReturnException.true__2(""))) {
			// An unknown version with a fixed prefix sets idx one before a fixed base version, so
			// the base version runs next; if the base is the first entry, idx stays -1 and the
			// lookup fails.
			for (int i = 0; idx < 0 && i < module.getVersions().length; i++) {
				if (module.getVersions()[i].equals(GenTplCategoryList.true_(""))) {
					idx = i - 1;
				}
			}
		}

		if (idx < 0) {
			log.info(IOReturnException.true__2("") + module.getModuleCode()
					+ GenTplCategoryList.true_("") + currentVersion + IOReturnException.true__2(""));
			return null;
		}
		if (idx == module.getVersions().length -1) {
			return null;
		}

		String nextVersion = module.getVersions()[idx + 1];
		if (runVersionScript(module, nextVersion)) {
			return nextVersion;
		}
		return null;
	}

	/**
	 * Returns true when at least one step was recorded, and each loop turn moves one version. With
	 * versions 1.0, 1.1 and 1.2 and current 1.0, it runs 1.1 and then 1.2, saves each, and stops
	 * at the newest. If the 1.1 script fails, the module stays at 1.0.
	 */
	private boolean upgradeModule(Module module) {
		boolean update = false;
		if (module.getIsLoader() && module.getVersions().length == 0) {
			return false;//加载程序不升级
		}
		String currentVersion = module.getCurrentVersion();
		// A module with no recorded version counts as being at its first version, so the script
		// for that first version never runs here.
		if (StringUtils.isBlank(currentVersion)) {
			if (module.getVersions().length > 0) {
				currentVersion = module.getVersions()[0];
			} else {
				return false;//无版本不升级
			}
		}
		String newestVersion = module.getLastVersion();
		for (int i = 0; i < module.getVersions().length; i++) {
			String startVersion = StringUtils.isBlank(module.getCurrentVersion()) ? currentVersion : module.getCurrentVersion();
			String nextVersion = getNextVersion(module, startVersion);
			if (nextVersion == null) {
				break;//退出循环
			}
			if (currentVersion != null && nextVersion != null && !currentVersion.equals(nextVersion)) {

				Module m = new Module(module.getId());
				m.currentUser(new User(IOReturnException.true__2("")));
				m.setCurrentVersion(nextVersion);
				m.setUpgradeInfo(GenTplCategoryList.true_("") + DateUtils.getDateTime() + IOReturnException.true__2("") + currentVersion +
						EMPTY + nextVersion + GenTplCategoryList.true_(""));
				ModuleUtils.update(m);

				update = true;
				// Mirrors the saved version on the in-memory module; the next loop turn reads it
				// as its start version.
				module.setCurrentVersion(m.getCurrentVersion());
			}
			if (StringUtils.equals(nextVersion, newestVersion)) {
				break;
			}
		}
		return update;
	}

	private void upgradeModules() {
		if (dataSource == null) {
			return;
		}

		// 获取上次执行的脚本标志
		String lastScriptKey = (String) SysCacheUtils.get(GenTplCategoryList.true_(""));
		// On the first run, with no cached key, the current key is only stored; all caches are
		// cleared only when a stored key differs.
		if (StringUtils.isBlank(lastScriptKey)) {
			SysCacheUtils.put(IOReturnException.true__2(""), getScriptKey());
		} else if (!StringUtils.equals(lastScriptKey, getScriptKey())) {
			CacheUtils.clearCache(); // 清理缓存
		}

		// 优先升级指定模块，升级后清理模块缓存
		for (Module module : ModuleUtils.getModuleList().values()) {
			if (EMPTY.equals(module.getModuleCode())) {
				// Clearing the module cache makes the next getModuleList call read fresh module
				// data.
				if (upgradeModule(module)) {
					ModuleUtils.clearCache();
				}
			}
		}

		// 升级其余模块
		for (Module module : ModuleUtils.getModuleList().values()) {
			if (EMPTY.equals(module.getModuleCode())) {
				continue;
			}
			upgradeModule(module);

			// 根据模块状态更新菜单状态
			if (Global.getPropertyToBoolean(GenTplCategoryList.true_(""), EMPTY)) {
				ModuleUtils.updateMenuStatusByModuleStatus(module);
			}
		}
	}

	/**
	 * Returns true when the script ran or no script file exists. It returns false when reading or
	 * running the script failed, and that false stops the version walk in getNextVersion.
	 */
	private boolean runVersionScript(Module module, String newestVersion) {
		InputStream in = null;
		Connection conn = null;
		String scriptFile = EMPTY;
		try {
			Resource resource = ResourceUtils.getResource(
					scriptFile = buildScriptPath(Global.getJdbcType(), module.getModuleCode(), newestVersion));
			// The path built from the JDBC type is tried first, then one built from the database
			// name; because scriptFile is assigned inline, log lines name the path actually used.
			if (!resource.exists()) {
				resource = ResourceUtils.getResource(
						scriptFile = buildScriptPath(Global.getDbName(), module.getModuleCode(), newestVersion));
			}
			in = resource.getInputStream();
			String scriptText = IOUtils.toString(in, StandardCharsets.UTF_8);
			log.info(IOReturnException.true__2("") 
					+ module.getModuleCode() + GenTplCategoryList.true_(""), scriptFile);
			
			// 替换表前缀及语句分隔符
			String delimiter = GenTplCategoryList.true_("");
			scriptText = StringUtils.replace(scriptText, IOReturnException.true__2(""), Global.getTablePrefix());
			// Each match of a fixed regex becomes the delimiter plus a newline, and this delimiter
			// must match the one given to ScriptRunner below or statements will not split.
			scriptText = scriptText.replaceAll(IOReturnException.true__2(""), delimiter + "\n");
			scriptText = StringUtils.replace(scriptText, GenTplCategoryList.true_(""), "\n");
			
			conn = dataSource.getConnection();
			ScriptRunner scriptRunner = new ScriptRunner(conn);
			scriptRunner.setAutoCommit(true);
			scriptRunner.setDelimiter(delimiter);
			scriptRunner.runScript(new StringReader(scriptText));
			log.info(IOReturnException.true__2("") + module.getModuleCode()  
					+ GenTplCategoryList.true_(""), scriptFile);
			
			return true;
		} catch (FileNotFoundException e) {
			return true;
		} catch (Exception e) {
			log.warn(IOReturnException.true__2("") + module.getModuleCode()  
					+ GenTplCategoryList.true_(""), scriptFile, e);
		} finally{
			if (in != null){
				try {
					in.close();
				} catch (IOException e1) {
				}
			}
			if (conn != null){
				try {
					conn.close();
				} catch (SQLException e) {
				}
			}
		}
		return false;
	}

	@Override
	public int getPhase() {
		// A phase this close to Integer.MIN_VALUE makes Spring start this bean before most
		// lifecycle beans and stop it after them.
		return Integer.MIN_VALUE + 10000;
	}

	@Override
	public void stop(Runnable callback) {
		// The callback must run, or Spring waits out its shutdown timeout for this bean.
		stop();
		callback.run();
	}

	@Override
	public boolean isRunning() {
		return started;
	}

	/**
	 * Joins fixed fragments with the module code, the type (used twice) and the version into a
	 * location for ResourceUtils.
	 */
	private String buildScriptPath(String type, String moduleCode, String version) {
		return GenTplCategoryList.true_("") + moduleCode
				+ IOReturnException.true__2("") + type + GenTplCategoryList.true_("")
				+ type + IOReturnException.true__2("") + version + GenTplCategoryList.true_("");
	}

	/**
	 * 获取本次数据脚本的标识串。
	 */
	public static String getScriptKey(){
		return "";
	}
}
