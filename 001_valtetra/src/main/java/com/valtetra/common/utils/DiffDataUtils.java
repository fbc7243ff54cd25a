/*
 * Compares two objects by serializing each to JSON with a dedicated mapper, parsing both texts
 * back into maps, and passing the two map trees to DiffTableWriter, which renders their
 * differences into a string. The rendered text is stored in a DiffData together with both JSON
 * texts. DiffOptions chooses which keys are compared or skipped, which changed values are ignored,
 * and what attribute text is spliced into the output. The static labels cache is shared with
 * DiffTableWriter through getLabels and is filled per class name as classes are met.
 */
package com.valtetra.common.utils;

import com.fasterxml.jackson.annotation.ObjectIdGenerator;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.introspect.ObjectIdInfo;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.idgen.IdGen;
import com.valtetra.common.mapper.JsonMapper;
import com.valtetra.common.shiro.realms.IIiiIiiIIiII;
import com.valtetra.common.shiro.realms.IIiiiiiIIiii;
import com.valtetra.common.shiro.realms.IiIiiiiIiIIi;
import com.valtetra.common.shiro.realms.iIIiiiiiiiIi;
import com.valtetra.common.text.DiffMatchPatch;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 数据比较对象
 */
public class DiffDataUtils {
	
	/**
	 * One static instance serves every comparison; DiffTableWriter uses it for character-level
	 * diffs of long values.
	 */
	static final DiffMatchPatch dmp = new DiffMatchPatch();
	
	/**
	 * Keyed by class name; each inner map maps a property name to its display label.
	 * DiffTableWriter fills an entry the first time it meets a class, and nothing here removes
	 * entries.
	 */
	private static final Map<String, Map<String, String>> labels = MapUtils.newHashMap();
	
	/**
	 * Its annotation introspector gives each serialized bean an identity property, so the JSON and
	 * parsed trees carry a generated id per object.
	 */
	private static final MyJsonMapper jsonMapper = new MyJsonMapper();

	/**
	 * 比较对象属性，生成差异报表
	 * 
	 * @param sourceData
	 * @param targetData
	 * @return
	 */
	public static DiffData compareToDiffData(Object sourceData, Object targetData) {
		return compareToDiffData(sourceData, targetData, new DiffOptions());
	}
	
	/**
	 * 比较对象属性，生成差异报表
	 * 
	 * @param sourceData
	 * @param targetData
	 * @return
	 */
	public static DiffData compareToDiffData(Object sourceData, Object targetData, DiffOptions diffOptions) {
		try {
			// Serializing and then parsing turns arbitrary beans into nested Map, List and scalar
			// trees that DiffTableWriter can walk without knowing their types.
			String beforeJson = jsonMapper.toJsonString(sourceData);
			String afterJson = jsonMapper.toJsonString(targetData);
			Map beforeTree = jsonMapper.fromJsonString(beforeJson, Map.class);
			Map afterTree = jsonMapper.fromJsonString(afterJson, Map.class);
			DiffData result = new DiffData(beforeJson, afterJson);
			StringBuilder builder = new StringBuilder();
			// Nothing is appended when no field differs, so the result is an empty string in that
			// case.
			DiffTableWriter.appendDiff(builder, beforeTree, afterTree, diffOptions);
			result.setResult(builder.toString());
			return result;
		} catch (Exception e) {
			// Any failure in serializing, parsing or rendering gives a null result instead of an
			// exception, so callers must check for null.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 比较对象属性，生成差异报表
	 * 
	 * @param sourceData
	 * @param targetData
	 * @return
	 */
	public static String compareToString(Object sourceData, Object targetData) {
		return compareToString(sourceData, targetData, new DiffOptions());
	}
	
	/**
	 * 比较对象属性，生成差异报表
	 * 
	 * @param sourceData
	 * @param targetData
	 * @return
	 */
	public static String compareToString(Object sourceData, Object targetData, DiffOptions diffOptions) {
		DiffData diffData = compareToDiffData(sourceData, targetData, diffOptions);
		// Null means the comparison failed; an empty string means no difference was found.
		return diffData != null ? diffData.getResult() : null;
	}
	
	/**
	 * Carries the rendered difference plus the JSON of both compared objects.
	 */
	public static class DiffData {
		
		private String source;
		private String target;
		private String result;
		
		public DiffData() {
			// Default Do Nothing.
		}
		
		public DiffData(String source, String target) {
			this.source = source;
			this.target = target;
		}
		
		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getTarget() {
			return target;
		}

		public void setTarget(String target) {
			this.target = target;
		}

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}
		
	}
	
	private static class MyJsonMapper extends JsonMapper {

		private static final long serialVersionUID = 1L;
		
		public MyJsonMapper() {
			initAnnotationIntrospector();
		}
		
		private void initAnnotationIntrospector() {
			setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
				private static final long serialVersionUID = 1L;
				@Override
				public ObjectIdInfo findObjectIdInfo(Annotated ann) {
					// Returning an ObjectIdInfo for every annotated element, not only annotated
					// ones, makes Jackson write an identity property, named by the value from
					// IIiiiiiIIiii.true__2, on each bean it serializes, with ids from
					// UUIDGenerator; a bean met again is written as its id rather than serialized
					// again.
					return new ObjectIdInfo(PropertyName.construct(IIiiiiiIIiii.true__2("")), null, UUIDGenerator.class, null);
				}
			});
		}
	}
	
	private static final class UUIDGenerator extends Base<String> {
		
		private static final long serialVersionUID = 1L;

		/**
		 * The scope argument is ignored, so every instance has Object.class as its scope.
		 */
		private UUIDGenerator(Class<?> s) {
			super(Object.class);
		}
		public UUIDGenerator() { this(Object.class); }
		
		@Override
		public IdKey key(Object key) {
			if (key == null) {
				return null;
			}
			// The key pairs the id with this generator class and a null scope, so an id value
			// resolves the same way whatever type it was found on.
			return new IdKey(getClass(), null, key);
		}
		@Override
		public String generateId(Object forPojo) {
			if (forPojo == null) {
				return null;
			}
			StringBuilder str = new StringBuilder();
            // The id is the bean's class name, a separator, then the next IdGen value, so ids of
            // different classes cannot clash even if IdGen values repeat.
            str.append(forPojo.getClass().getName()).append(iIIiiiiiiiIi.true_(""));
			return str.append(IdGen.nextId()).toString();
		}
		@Override
		public ObjectIdGenerator<String> forScope(Class<?> scope) {
			// The same instance is reused for each scope and each serialization; all id state
			// lives in IdGen, not here.
			return this;
		}
		@Override
		public ObjectIdGenerator<String> newForSerialization(Object context) {
			return this;
		}
		@Override
		public boolean canUseFor(ObjectIdGenerator<?> gen) {
			// Only the generator class is compared, unlike Base, which also requires the same
			// scope.
			return (gen.getClass() == getClass());
		}
	}
	
	/**
	 * Keeps the scope that Jackson reads through getScope; subclasses supply the id generation.
	 */
	private abstract static class Base<T> extends ObjectIdGenerator<T> {
		
		protected final Class<?> scope;
		protected Base(Class<?> scope) {
			this.scope = scope;
		}
		@Override
		public abstract T generateId(Object forPojo);
		@Override
		public final Class<?> getScope() { return scope; }
		@Override
		public boolean canUseFor(ObjectIdGenerator<?> gen) {
			return (gen.getClass() == getClass()) && (gen.getScope() == scope);
		}
	}
	
	/**
	 * Hands DiffTableWriter the live cache map itself, so its writes are seen by later
	 * comparisons.
	 */
	static Map getLabels() {
		return labels;
	}
	
	/**
	 * Settings read by DiffTableWriter on every level of the recursion; a single instance is
	 * passed down unchanged.
	 */
	public static class DiffOptions {
		
		private String tableAttrs;
		private String tableTdTitleAttrs;
		private String tableTdValueAttrs;
		private String[] includeAttrs;
		private String[] includeFuzzyAttrs;
		private String[] excludeAttrs;
		private String[] excludeContainsAttrs;
		private Pattern excludeValuePattern;
		
		public String getTableAttrs() {
			return tableAttrs;
		}
		public void setTableAttrs(String tableAttrs) {
			this.tableAttrs = tableAttrs;
		}
		public String getTableTdTitleAttrs() {
			return tableTdTitleAttrs;
		}
		public void setTableTdTitleAttrs(String tableTdTitleAttrs) {
			this.tableTdTitleAttrs = tableTdTitleAttrs;
		}
		public String getTableTdValueAttrs() {
			return tableTdValueAttrs;
		}
		public void setTableTdValueAttrs(String tableTdValueAttrs) {
			this.tableTdValueAttrs = tableTdValueAttrs;
		}
		public String[] getIncludeAttrs() {
			return includeAttrs;
		}
		public void setIncludeAttrs(String[] includeAttrs) {
			this.includeAttrs = includeAttrs;
		}
		public String[] getIncludeFuzzyAttrs() {
			return includeFuzzyAttrs;
		}
		public void setIncludeFuzzyAttrs(String[] includeFuzzyAttrs) {
			this.includeFuzzyAttrs = includeFuzzyAttrs;
		}
		public String[] getExcludeAttrs() {
			return excludeAttrs;
		}
		public void setExcludeAttrs(String[] excludeAttrs) {
			this.excludeAttrs = excludeAttrs;
		}
		public String[] getExcludeContainsAttrs() {
			return excludeContainsAttrs;
		}
		public void setExcludeContainsAttrs(String[] excludeContainsAttrs) {
			this.excludeContainsAttrs = excludeContainsAttrs;
		}
		public Pattern getExcludeValuePattern() {
			return excludeValuePattern;
		}
		public void setExcludeValuePattern(Pattern excludeValuePattern) {
			this.excludeValuePattern = excludeValuePattern;
		}
		
		public DiffOptions() {
			// Empty include lists leave key selection to the exclude rules alone.
			this.includeAttrs = new String[] {};
			this.includeFuzzyAttrs = new String[] {};
			// Keys equal to one of these are skipped by DiffTableWriter unless an include rule
			// matches them first.
			this.excludeAttrs = new String[] {"", IiIiiiiIiIIi.true__2(""), IIiiIiiIIiII.true_(""), IiIiiiiIiIIi.true__2(""), IIiiIiiIIiII.true_(""), IiIiiiiIiIIi.true__2(""), IIiiIiiIIiII.true_(""), IiIiiiiIiIIi.true__2(""), IIiiIiiIIiII.true_(""), IiIiiiiIiIIi.true__2(""), IIiiIiiIIiII.true_(""), IiIiiiiIiIIi.true__2(""), IIiiIiiIIiII.true_(""), IiIiiiiIiIIi.true__2(""), IIiiIiiIIiII.true_(""), IiIiiiiIiIIi.true__2(""), IIiiIiiIIiII.true_("")};
			// Keys containing any of these, ignoring case, are skipped as well.
			this.excludeContainsAttrs = new String[] {IiIiiiiIiIIi.true__2("")};
			// A changed scalar whose new text fully matches this case-insensitive pattern is not
			// reported.
			this.excludeValuePattern = Pattern.compile(IIiiIiiIIiII.true_(""), Pattern.CASE_INSENSITIVE);
			// Empty attribute strings are spliced into the output as they are.
			this.tableAttrs = "";
			this.tableTdTitleAttrs = "";
			this.tableTdValueAttrs = "";
		}
	}

}
