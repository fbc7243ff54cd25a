/*
 * Recursively renders the differences between two map trees into markup appended to a builder.
 * Keys of both maps are visited in sorted order; when the key matching IIiiIiiIiiIi.true__3 is
 * reached, its value is taken as a class name whose column and ApiModelProperty labels are loaded
 * into the shared DiffDataUtils cache and used for the keys after it. Differing scalars become
 * rows, short ones as an escaped before/after pair and long ones as a DiffMatchPatch HTML diff.
 * Lists are paired item by item by an identifier and nested maps recurse, with wrapper rows
 * emitted only around nonempty content.
 */
package com.valtetra.common.utils;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.collect.SetUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.mybatis.mapper.MapperHelper;
import com.valtetra.common.shiro.realms.IIiiIiiIiiIi;
import com.valtetra.common.shiro.realms.iiiiIiiIiIII;

import io.swagger.annotations.ApiModelProperty;

import org.apache.commons.lang3.StringEscapeUtils;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据比较对象
 */
class DiffTableWriter {
	
	/**
	 * A null side is treated as empty, so every field of the other side is reported as added or
	 * removed.
	 */
	static String appendDiff(StringBuilder builder, Map<String, Object> before, Map<String, Object> after, DiffDataUtils.DiffOptions options) {
		if (before == null) {
			before = MapUtils.newHashMap();
		}
		if (after == null) {
			after = MapUtils.newHashMap();
		}
		StringBuilder content = new StringBuilder();
		// A sorted set gives a deduplicated union of both key sets in a stable order.
		Set<String> keys = SetUtils.newTreeSet();
		keys.addAll(before.keySet());
		keys.addAll(after.keySet());
		// Set once the class key is handled and kept for the remaining keys; keys sorting before
		// it are labelled with their raw names.
		String labelName = null;
		for (String key : keys) {
			if (StringUtils.equals(key, IIiiIiiIiiIi.true__3(""))) {
				// Any failure, such as an unknown class name or a non-string value, skips only
				// this key; labelName may already be set, and then later keys fall back to raw
				// names.
				try {
					String beforeClsName = (String) before.get(key);
					String afterClsName = (String) after.get(key);
					// The after side's class name is preferred; the before side is used only when
					// the after one is blank.
					if (StringUtils.isNotBlank(afterClsName)) {
						labelName = StringUtils.split(afterClsName, iiiiIiiIiIII.true__2(""))[0];
					}else if(StringUtils.isNotBlank(beforeClsName)) {
						labelName = StringUtils.split(beforeClsName, IIiiIiiIiiIi.true__3(""))[0];
					}
					// Labels are loaded once per class name and reused on later calls.
					if (DiffDataUtils.getLabels().get(labelName) == null) {
						Map<String, String> labelMap = MapUtils.newHashMap();
						Class<?> clazz = Class.forName(labelName);
						Table table = MapperHelper.getTable(clazz);
						List<Column> columns = MapperHelper.getColumns(clazz, table);
						for (Column column : columns) {
							String attrName = MapperHelper.getAttrName(column);
							// For column attribute names containing the separator, only the part
							// after its last occurrence becomes the key.
							if (StringUtils.contains(attrName, iiiiIiiIiIII.true__2(""))) {
								labelMap.put(StringUtils.substringAfterLast(attrName, IIiiIiiIiiIi.true__3("")), column.label());
							} else {
								labelMap.put(attrName, column.label());
							}
						}
						// Matching methods with a nonblank ApiModelProperty value override column
						// labels of the same name; the first three characters are dropped and the
						// next one lower-cased, so a name shaped xxxUserName gives userName.
						for (Method method : clazz.getMethods()) {
							if (method.getName().startsWith(iiiiIiiIiIII.true__2(""))) {
								ApiModelProperty annotation = method.getAnnotation(ApiModelProperty.class);
								if (annotation != null && StringUtils.isNotBlank(annotation.value())) {
									labelMap.put(StringUtils.uncap(method.getName().substring(3)), annotation.value());
								}
							}
						}
						labelMap.put(IIiiIiiIiiIi.true__3(""), table.label());
						DiffDataUtils.getLabels().put(labelName, labelMap);
					}
				} catch (Exception e) {
					// 类型或标签解析失败时跳过该属性
					continue;
				}
			}
			// Include rules are tested first so they win over exclude rules; the empty branch just
			// lets the key go on to comparison.
			if (StringUtils.equals(key, iiiiIiiIiIII.true__2("")) || StringUtils.inString(key, options.getIncludeAttrs())
					|| StringUtils.containsAnyIgnoreCase(key, options.getIncludeFuzzyAttrs())) {
				// Contain include attrs.
			} else if (StringUtils.inString(key, options.getExcludeAttrs())
					|| StringUtils.containsAnyIgnoreCase(key, options.getExcludeContainsAttrs())) {
				continue;
			}
			Object beforeObj = before.get(key);
			Object afterObj = after.get(key);
			String fieldLabel = key;
			// Null when no class key was seen or loading failed; the raw key is then the label.
			Map<String, String> labels = (Map<String, String>) DiffDataUtils.getLabels().get(labelName);
			if (labels != null) {
				fieldLabel = labels.get(key);
				if (beforeObj instanceof List || afterObj instanceof List) {
					fieldLabel = labels.get(IIiiIiiIiiIi.true__3(""));
				} else if (beforeObj instanceof Map || afterObj instanceof Map) {
					fieldLabel = labels.get(iiiiIiiIiIII.true__2(""));
				}
				// A blank looked-up label falls back to either a localized text or the raw key,
				// chosen by comparing it with a fixed value.
				fieldLabel = StringUtils.isNotBlank(fieldLabel) ? fieldLabel : 
					(StringUtils.equals(fieldLabel, IIiiIiiIiiIi.true__3("")) ? Global.getText(iiiiIiiIiIII.true__2("")) : key);
			}
			if (beforeObj instanceof List || afterObj instanceof List) {
				// 数组差异对比
				List beforeList = beforeObj instanceof List ? (List)beforeObj : ListUtils.newArrayList();
				// A side that is not a list is compared as an empty list.
				List afterList = afterObj instanceof List ? (List)afterObj : ListUtils.newArrayList();
				Set codes = SetUtils.newHashSet();
				Map beforeCodesMap = MapUtils.newLinkedHashMap();
				Map afterCodesMap = MapUtils.newLinkedHashMap();
				List afterNoCodeList = ListUtils.newArrayList();
				// 按标识值配对前后列表项，无标识的新项单独对比
				beforeList.forEach(o-> {
					Map map = o instanceof Map ? (Map)o : MapUtils.newHashMap();
					String code = ObjectUtils.toString(map.get(""));
					if (StringUtils.isNotBlank(code)) {
						codes.add(code);
						beforeCodesMap.put(code, map);
					}
				});
				// After-items without an identifier are kept aside and later compared against an
				// empty map, so all their fields appear as new.
				afterList.forEach(o-> {
					Map map = o instanceof Map ? (Map)o : MapUtils.newHashMap();
					String code = ObjectUtils.toString(map.get(""));
					if (StringUtils.isNotBlank(code)) {
						codes.add(code);
						afterCodesMap.put(code, map);
					}else{
						afterNoCodeList.add(map);
					}
				});
				StringBuilder content2 = new StringBuilder();
				// The identifiers are held in a hash set, so paired items are rendered in no
				// particular order, not in list order.
				codes.forEach(code-> {
					Map beforeListObj = (Map)beforeCodesMap.get(code);
					Map afterListObj = (Map)afterCodesMap.get(code);
					appendDiff(content2, beforeListObj == null ? MapUtils.newHashMap() : beforeListObj,
							afterListObj == null ? MapUtils.newHashMap() : afterListObj, options);
				});
				afterNoCodeList.forEach(o-> {
					Map map = (Map)o;
					appendDiff(content2, MapUtils.newHashMap(), map, options);
				});
				// The wrapper row is written only when at least one item produced output.
				if (content2.length() > 0) {
					content.append(IIiiIiiIiiIi.true__3("") + options.getTableTdTitleAttrs()+ iiiiIiiIiIII.true__2("") + fieldLabel + IIiiIiiIiiIi.true__3(""));
					content.append(iiiiIiiIiIII.true__2("") + options.getTableTdValueAttrs() + IIiiIiiIiiIi.true__3(""));
					content.append(content2.toString()).append(iiiiIiiIiIII.true__2(""));
					content.append(IIiiIiiIiiIi.true__3(""));
				}
			} else if (beforeObj instanceof Map || afterObj instanceof Map) {
				// Map属性差异对比
				StringBuilder content2 = new StringBuilder();
				appendDiff(content2, beforeObj instanceof Map ? (Map)beforeObj : MapUtils.newHashMap(),
						afterObj instanceof Map ? (Map)afterObj : MapUtils.newHashMap(), options);
				if (content2.length() > 0) {
					content.append(iiiiIiiIiIII.true__2("") + options.getTableTdTitleAttrs()+ IIiiIiiIiiIi.true__3("") + fieldLabel + iiiiIiiIiIII.true__2(""));
					content.append(IIiiIiiIiiIi.true__3("") + options.getTableTdValueAttrs() + iiiiIiiIiIII.true__2(""));
					content.append(content2.toString()).append(IIiiIiiIiiIi.true__3(""));
					content.append(iiiiIiiIiIII.true__2(""));
				}
			} else if (afterObj != null) {
				// 字符串属性差异对比
				String beforeStr = ObjectUtils.toString(beforeObj);
				String afterStr = ObjectUtils.toString(afterObj);
				if (!StringUtils.equals(beforeStr, afterStr) && !options.getExcludeValuePattern().matcher(afterStr).matches()) {
					// 比较属性值，不同的属性列出来。
					content.append(IIiiIiiIiiIi.true__3("") + options.getTableTdTitleAttrs() + iiiiIiiIiIII.true__2("") + fieldLabel + IIiiIiiIiiIi.true__3(""));
					// Both texts of at most 50 characters are shown side by side escaped; with
					// lengths 30 and 80 the second branch renders an inline diff instead.
					if (StringUtils.length(beforeStr) <= 50 && StringUtils.length(afterStr) <= 50) {
						content.append(IIiiIiiIiiIi.true__3("") + options.getTableTdValueAttrs() + iiiiIiiIiIII.true__2("") + StringEscapeUtils.escapeHtml4(beforeStr) + IIiiIiiIiiIi.true__3(""));
						content.append(iiiiIiiIiIII.true__2("") + options.getTableTdValueAttrs() + IIiiIiiIiiIi.true__3("") + StringEscapeUtils.escapeHtml4(afterStr) + iiiiIiiIiIII.true__2(""));
					} else {
						// diff_prettyHtml renders the edit list as HTML markup.
						LinkedList diffs = DiffDataUtils.dmp.diff_main(beforeStr, afterStr);
						String diffResult = DiffDataUtils.dmp.diff_prettyHtml(diffs);
						content.append(iiiiIiiIiIII.true__2("") + options.getTableTdValueAttrs() + IIiiIiiIiiIi.true__3(""));
						content.append(diffResult).append(iiiiIiiIiIII.true__2(""));
					}
					content.append(IIiiIiiIiiIi.true__3(""));
				}
			}
		}
		// Nothing is appended when no row was produced, so a recursive caller sees no content and
		// omits its wrapper.
		if (!(content.length() > 0)) {
			return builder.toString();
		}
		// Opens the table with the configured attributes, writes three localized header cells,
		// then the collected rows.
		builder.append(iiiiIiiIiIII.true__2("") + options.getTableAttrs() + IIiiIiiIiiIi.true__3(""))
			.append(iiiiIiiIiIII.true__2("")).append(Global.getText(IIiiIiiIiiIi.true__3("")))
			.append(iiiiIiiIiIII.true__2("")).append(Global.getText(IIiiIiiIiiIi.true__3("")))
			.append(iiiiIiiIiIII.true__2("")).append(Global.getText(IIiiIiiIiiIi.true__3("")))
			.append(iiiiIiiIiIII.true__2("")).append(content.toString())
			.append(IIiiIiiIiiIi.true__3(""));
		return builder.toString();
	}
	

	/**
	 * Only static use is intended; the private constructor blocks instances.
	 */
	private DiffTableWriter() {
		// Do Nothing.
	}

}
