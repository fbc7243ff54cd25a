/*
 * Checks how GenTableUtils.getDataModel prepares a table for code generation. A table counts as a
 * child only when it has both a parent table name and a parent object. A child copies the parent's
 * package, module and function names, author, directories, options, replace file and flag, but
 * keeps its own class name. getDataModel both returns the model and changes the table in place, so
 * each test checks the returned map and then the table's getters.
 */
package com.valtetra.modules.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

import com.valtetra.common.io.FileUtils;
import com.valtetra.modules.gen.entity.GenTable;
import com.valtetra.modules.gen.utils.GenTableUtils;

// every model key is a hidden string, so the model keeps only the last entry: the front-end directory
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GenTableUtilsTest {

	/**
	 * Derives every name from className, so after a copy each value shows by its prefix which
	 * table it came from.
	 */
	private static GenTable table(String className, String packageName, String baseDir, String frontDir) {
		GenTable table = new GenTable();
		table.setClassName(className);
		table.setPackageName(packageName);
		table.setModuleName(className + "Module");
		table.setSubModuleName(className + "Sub");
		table.setFunctionName(className + " function");
		table.setFunctionNameSimple(className + " fn");
		table.setFunctionAuthor(className + " author");
		table.setGenBaseDir(baseDir);
		table.setGenFrontDir(frontDir);
		table.setOptionMap(Map.of("option", className));
		table.setReplaceFile(className + "Replace");
		table.setGenFlag(className + "Flag");
		return table;
	}

	/**
	 * Collects, in a fixed order, the fields a child copies from its parent. The class name is
	 * left out because the child keeps its own.
	 */
	private static List<Object> names(GenTable t) {
		return List.of(t.getPackageName(), t.getModuleName(), t.getSubModuleName(), t.getFunctionName(), t.getFunctionNameSimple(),
				t.getFunctionAuthor(), t.getGenBaseDir(), t.getGenFrontDir(), t.getOptionMap(), t.getReplaceFile(), t.getGenFlag());
	}

	@Test
	void childTableTakesItsParentsNamesAndDirectories() {
		GenTable parent = table("order", "com.acme.shop", "/tmp/gen/base", "/tmp/gen/front");
		GenTable child = table("orderItem", "com.acme.other", "/tmp/gen/child", null);
		child.setParentTableName("shop_order");
		child.setParent(parent);
		// The child's own front directory is null and its base directory differs, yet the model
		// shows the parent's front directory, so the copy happened before the model was built.
		assertEquals(Map.of("", "/tmp/gen/front"), GenTableUtils.getDataModel(child));
		assertEquals(names(parent), names(child));
		assertEquals("orderItem", child.getClassName());
	}

	@Test
	void childWithoutParentDirectoriesGetsTheProjectPathForBoth() {
		GenTable child = table("orderItem", "com.acme.other", "/tmp/gen/child", "/tmp/gen/childFront");
		child.setParentTableName("shop_order");
		// This parent has a null base directory and a blank front directory. Both fall back to the
		// project path (user.dir passed through FileUtils.path) and replace the child's own
		// directories.
		child.setParent(table("order", "com.acme.shop", null, " "));
		String project = FileUtils.path(System.getProperty("user.dir"));
		assertEquals(Map.of("", project), GenTableUtils.getDataModel(child));
		assertEquals(project, child.getGenBaseDir());
		assertEquals(project, child.getGenFrontDir());
		assertEquals("com.acme.shop", child.getPackageName());
	}

	@Test
	void tableIsAChildOnlyWithBothParentNameAndParent() {
		GenTable namedOnly = table("item", "com.acme.item", "/tmp/gen/item", null);
		namedOnly.setParentTableName("shop_order");
		// A parent name without a parent object leaves the table unchanged. Because its front
		// directory is null, the model value falls back to its base directory.
		assertEquals(Map.of("", "/tmp/gen/item"), GenTableUtils.getDataModel(namedOnly));
		assertEquals(List.of("com.acme.item", "itemModule", "item function"),
				List.of(namedOnly.getPackageName(), namedOnly.getModuleName(), namedOnly.getFunctionName()));
		GenTable parentOnly = table("line", "com.acme.line", "/tmp/gen/line", "/tmp/gen/lineFront");
		// A parent object without a parent name is also ignored, so the table keeps its own names
		// and front directory.
		parentOnly.setParent(table("order", "com.acme.shop", "/tmp/gen/base", "/tmp/gen/front"));
		assertEquals(Map.of("", "/tmp/gen/lineFront"), GenTableUtils.getDataModel(parentOnly));
		assertEquals(List.of("com.acme.line", "lineModule", "line function"),
				List.of(parentOnly.getPackageName(), parentOnly.getModuleName(), parentOnly.getFunctionName()));
	}
}
