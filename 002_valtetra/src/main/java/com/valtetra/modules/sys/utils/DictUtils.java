/*
 * Converts between dictionary labels and values for a dict type, using one cached map of every
 * dictionary row grouped by type. On the first cache miss, getDictList loads all DictData rows,
 * groups them by dict type and stores the whole map under a single system-cache key. The label and
 * value lookups scan that type's list and take the first match. The plural forms split
 * comma-separated input, convert each part and join the matches with commas.
 */
package com.valtetra.modules.sys.utils;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mapper.JsonMapper;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.modules.sys.dao.DictDataDao;
import com.valtetra.modules.sys.entity.DictData;

import java.util.List;
import java.util.Map;

public class DictUtils {

	/**
	 * Returns its argument cast to String.
	 */
	public static String true_(Object text) {
		return (String) text;
	}

	/**
	 * Key of the single system-cache entry that holds every dict type.
	 */
	private static final String CACHE_DICT_MAP = "dictMap";

	public static String getDictLabel(String dictType, String dictValue, String defaultValue) {
		// Exact match on the value, so the first row with that value wins, and a null dictValue
		// matches only a row whose value is also null.
		for (DictData dict : getDictList(dictType)) {
			if (StringUtils.equals(dictValue, dict.getDictValue())) {
				return dict.getDictLabel();
			}
		}
		return defaultValue;
	}

	public static String getDictLabels(String dictType, String dictValues, String defaultValue) {
		List<String> labels = ListUtils.newArrayList();
		// trimToEmpty turns null input into an empty string before it is split. Parts with no
		// match are dropped: for "1,9", where only 1 exists, just the label of 1 comes back.
		for (String value : StringUtils.splitComma(StringUtils.trimToEmpty(dictValues))) {
			String labelText = getDictLabel(dictType, value, null);
			if (labelText != null) {
				labels.add(labelText);
			}
		}
		// If no part matched, including when the input is empty, defaultValue is returned rather
		// than an empty string.
		return labels.isEmpty() ? defaultValue : StringUtils.join(labels, ",");
	}

	public static String getDictValue(String dictType, String dictLabel, String defaultValue) {
		for (DictData dict : getDictList(dictType)) {
			if (StringUtils.equals(dictLabel, dict.getDictLabel())) {
				return dict.getDictValue();
			}
		}
		return defaultValue;
	}

	public static String getDictValues(String dictType, String dictLabels, String defaultValue) {
		List<String> values = ListUtils.newArrayList();
		for (String label : StringUtils.splitComma(StringUtils.trimToEmpty(dictLabels))) {
			String valueText = getDictValue(dictType, label, null);
			if (valueText != null) {
				values.add(valueText);
			}
		}
		return values.isEmpty() ? defaultValue : StringUtils.join(values, ",");
	}

	/**
	 * 字典类型的数据，全部字典按类型缓存
	 */
	@SuppressWarnings("unchecked")
	public static List<DictData> getDictList(String dictType) {
		// All types share this one entry, so removing the key reloads every dict type on the next
		// call.
		Map<String, List<DictData>> dictMap = (Map<String, List<DictData>>) SysCacheUtils.get(CACHE_DICT_MAP);
		if (dictMap == null) {
			dictMap = MapUtils.newHashMap();
			for (DictData dict : SpringUtils.getBean(DictDataDao.class).findList(new DictData())) {
				// Rows keep the DAO's order within each type, which fixes which row the
				// first-match lookups find.
				dictMap.computeIfAbsent(dict.getDictType(), k -> ListUtils.newArrayList()).add(dict);
			}
			SysCacheUtils.put(CACHE_DICT_MAP, dictMap);
		}
		List<DictData> dictList = dictMap.get(dictType);
		// An unknown type gives a fresh empty list, never null.
		return dictList != null ? dictList : ListUtils.newArrayList();
	}

	public static String getDictListJson(String dictType) {
		return JsonMapper.toJson(getDictList(dictType));
	}
}
