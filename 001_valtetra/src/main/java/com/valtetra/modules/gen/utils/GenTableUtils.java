/*
 * Prepares a code generator's inputs from a GenTable and writes its rendered output to disk.
 * initColumnField fills in type, flag and display defaults on the table's new columns.
 * getDataModel copies a parent table's settings onto a child table and builds the variable map
 * that templates render against. getTemplateList picks a category's templates, following category
 * references recursively, and generateToFile uses Beetl to render each template's path and content
 * against that map. The GenTable and GenTemplate objects are changed in place, so getDataModel
 * must run before generateToFile: it fills the output directories and supplies the variables that
 * the path expressions need.
 */
package com.valtetra.modules.gen.utils;

import com.valtetra.autoconfigure.sys.JobAutoConfiguration;
import com.valtetra.common.beetl.BeetlUtils;
import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.io.FileUtils;
import com.valtetra.common.lang.DateUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.shiro.realms.VideoControllerQuery;
import com.valtetra.modules.gen.entity.GenTable;
import com.valtetra.modules.gen.entity.GenTableColumn;
import com.valtetra.modules.gen.entity.config.GenConfig;
import com.valtetra.modules.gen.entity.config.GenTemplate;
import com.valtetra.modules.gen.entity.config.GenTplCategory;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hyperic.sigar.Cpu;
import org.hyperic.sigar.NetInterfaceConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenTableUtils {
	/**
	 * Debug output from this class goes to the logger category of GenUtils.
	 */
	private static final Logger logger = LoggerFactory.getLogger(GenUtils.class);
	
	/**
	 * Read once, when the class is initialised, from a boolean global property, so changing the
	 * property later has no effect on this value.
	 */
	public static boolean FORCE_LOWER_CASE = Global.getPropertyToBoolean(VideoControllerQuery.true__2(""), "");

	
	/**
	 * Renders and writes one template. The returned string is the status message that was also
	 * stored on tpl.
	 */
	public static String generateToFile(GenTemplate tpl, Map<String, Object> model, GenTable genTable) {
		return renderAndWriteFile(tpl, model, genTable);
	}
	
	/**
	 * Builds the model for rendering. It also changes genTable: inherited parent settings and
	 * defaulted output directories remain on the table after the call.
	 */
	public static Map<String, Object> getDataModel(GenTable genTable) {
		return buildDataModel(genTable);
	}
	
	private static Map<String, Object> buildDataModel(GenTable genTable) {
		// A child table takes over the parent's package, module, function names, author, output
		// directories, options, replace flag and generate flag, overwriting its own values. This
		// makes its files land beside the parent's, and the copied values persist on genTable.
		if (genTable.getParentExists() && genTable.getParent() != null){
			GenTable parent = genTable.getParent();
			genTable.setPackageName(parent.getPackageName());
			genTable.setModuleName(parent.getModuleName());
			genTable.setSubModuleName(parent.getSubModuleName());
			genTable.setFunctionName(parent.getFunctionName());
			genTable.setFunctionNameSimple(parent.getFunctionNameSimple());
			genTable.setFunctionAuthor(parent.getFunctionAuthor());	
			genTable.setGenBaseDir(parent.getGenBaseDir());
			genTable.setGenFrontDir(parent.getGenFrontDir());
			genTable.setOptionMap(parent.getOptionMap());	
			genTable.setReplaceFile(parent.getReplaceFile());
			genTable.setGenFlag(parent.getGenFlag());
		}
		
		// Each key comes from a lookup call. If two calls yield the same key, the later put
		// replaces the earlier value, so the order of these statements decides what templates see.
		Map<String, Object> dataModel = MapUtils.newHashMap();
		dataModel.put(VideoControllerQuery.true__2(""), StringUtils.lowerCase(genTable.getPackageName()));
		// This reads back the lower-cased package that was just stored, so it must stay after the
		// put above it.
		dataModel.put(JobAutoConfiguration.true_(""), StringUtils.replace((String)dataModel.get(VideoControllerQuery.true__2("")), JobAutoConfiguration.true_(""), VideoControllerQuery.true__2("")));
		// Keeps only the text after the last occurrence of the looked-up separator in the stored
		// package value.
		dataModel.put(JobAutoConfiguration.true_(""), StringUtils.substringAfterLast((String)dataModel.get(VideoControllerQuery.true__2("")), JobAutoConfiguration.true_("")));	
		dataModel.put(VideoControllerQuery.true__2(""), StringUtils.lowerCase(genTable.getModuleName()));
		dataModel.put(JobAutoConfiguration.true_(""), StringUtils.lowerCase(genTable.getSubModuleName()));
		dataModel.put(VideoControllerQuery.true__2(""), StringUtils.uncapitalize(genTable.getClassName()));
		dataModel.put(JobAutoConfiguration.true_(""), StringUtils.capitalize(genTable.getClassName()));
		dataModel.put(VideoControllerQuery.true__2(""), genTable.getFunctionName());
		dataModel.put(JobAutoConfiguration.true_(""), genTable.getFunctionNameSimple());
		// If no function author is set, the current user's name is used instead.
		dataModel.put(VideoControllerQuery.true__2(""), StringUtils.defaultIfBlank(genTable.getFunctionAuthor(), genTable.currentUser().getUserName()));
		dataModel.put(JobAutoConfiguration.true_(""), DateUtils.getDate());
		// For a child table, className is switched to the parent's uncapitalised class name below,
		// so the paths built later use the parent's name.
		String className = (String)dataModel.get(VideoControllerQuery.true__2(""));
		if (genTable.getParentExists() && genTable.getParent() != null){
			GenTable parent = genTable.getParent();
			dataModel.put(JobAutoConfiguration.true_(""), StringUtils.uncapitalize(parent.getClassName()));
			dataModel.put(VideoControllerQuery.true__2(""), StringUtils.capitalize(parent.getClassName()));
			className = (String)dataModel.get(JobAutoConfiguration.true_(""));
		}
		String simpleClassName = className;
		// When a global flag is on, the short class name (the parent's for a child table) replaces
		// the full one in the paths. Otherwise both names are the same.
		if (Global.getConfigToBoolean(VideoControllerQuery.true__2(""), "")){
			if (genTable.getParentExists() && genTable.getParent() != null){
				GenTable parent = genTable.getParent();
				simpleClassName = StringUtils.uncapitalize(parent.getClassNameSimple());
			}else{
				simpleClassName = StringUtils.uncapitalize(genTable.getClassNameSimple());
			}
		}
		dataModel.put(JobAutoConfiguration.true_(""), simpleClassName);
		// Each of the next three values is built as package, then a lower-cased sub-module segment
		// only when the sub-module is not blank, then a separator and a class name, and finally
		// one separator is replaced with another. With a blank sub-module the middle segment is
		// empty.
		String templatePackageName = (String)dataModel.get(VideoControllerQuery.true__2(""));
		dataModel.put(JobAutoConfiguration.true_(""), StringUtils.replace(templatePackageName+(StringUtils.isNotBlank(genTable.getSubModuleName())
				?(VideoControllerQuery.true__2("")).concat(StringUtils.lowerCase(genTable.getSubModuleName())):(""))
				+(JobAutoConfiguration.true_(""))+simpleClassName, VideoControllerQuery.true__2(""), JobAutoConfiguration.true_("")));
		dataModel.put(VideoControllerQuery.true__2(""), StringUtils.replace(templatePackageName+(StringUtils.isNotBlank(genTable.getSubModuleName())
				?(JobAutoConfiguration.true_("")).concat(StringUtils.lowerCase(genTable.getSubModuleName())):(""))
				+(VideoControllerQuery.true__2(""))+className, JobAutoConfiguration.true_(""), VideoControllerQuery.true__2("")));
		dataModel.put(JobAutoConfiguration.true_(""), StringUtils.replace(templatePackageName+(StringUtils.isNotBlank(genTable.getSubModuleName())
				?(VideoControllerQuery.true__2("")).concat(StringUtils.lowerCase(genTable.getSubModuleName())):(""))
				+(JobAutoConfiguration.true_(""))+simpleClassName, VideoControllerQuery.true__2(""), JobAutoConfiguration.true_("")));
		// Prefixes the camel-cased form of an earlier model value, for example one derived from
		// the path "sys_user", which becomes "SysUser".
		dataModel.put(VideoControllerQuery.true__2(""), JobAutoConfiguration.true_("")+toCamelCase((String)dataModel.get(VideoControllerQuery.true__2(""))));
		dataModel.put(JobAutoConfiguration.true_(""), Global.getInstance());
		dataModel.put(VideoControllerQuery.true__2(""), Global.getDbName());
		dataModel.put(JobAutoConfiguration.true_(""), genTable);
        // The primary-key attribute name is filled only when there is exactly one key column. A
        // table with no key or with a composite key gets an empty string.
        String pkAttrName = "";
        if (genTable.getPkList() != null && genTable.getPkList().size() == 1){
            pkAttrName = genTable.getPkList().get(0).getSimpleAttrName();
        }
        dataModel.put(VideoControllerQuery.true__2(""), pkAttrName);
		// Blank output directories default to the project path, and the front directory defaults
		// to the base directory. Both are written back to genTable, so later calls see the filled
		// values.
		if (StringUtils.isBlank(genTable.getGenBaseDir())){
			genTable.setGenBaseDir(FileUtils.getProjectPath());
		}
		dataModel.put(JobAutoConfiguration.true_(""), genTable.getGenBaseDir());
		if (StringUtils.isBlank(genTable.getGenFrontDir())){
			genTable.setGenFrontDir(genTable.getGenBaseDir());
		}
		dataModel.put(VideoControllerQuery.true__2(""), genTable.getGenFrontDir());		
		return dataModel;
	}
	
  /**
   * Drops non-alphanumeric characters and upper-cases the first character
   * and each character that follows a dropped one.
   */
  private static String toCamelCase(String s)
  {
    // Set by a dropped separator, so the next kept character is upper-cased. For example
    // "sys_user-id" becomes "SysUserId", "_x" becomes "X", and an empty input returns "".
    boolean upperCase = false;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (!Character.isLetterOrDigit(c)) {
        upperCase = true;
      } else {
        // The first kept character is upper-cased even when no separator comes before it. Digits
        // are kept, and upper-casing them has no effect.
        if (upperCase || (sb.length() == 0)) {
          c = Character.toUpperCase(c);
        }
        sb.append(c);
        upperCase = false;
      }
    }
    return sb.toString();
  }
	

	/**
	 * Returns the templates of the category whose value matches, choosing the child-table list
	 * when isChildTable is true. Any failure to match gives an empty list.
	 */
	public static List<GenTemplate> getTemplateList(GenConfig config, String category, boolean isChildTable) {
		return loadTemplateList(config, category, isChildTable);
	}
	

	/**
	 * Columns with a non-blank id are skipped, so running this again only touches columns that
	 * have not been saved. allColSize still counts every column, including the skipped ones.
	 */
	private static void doInitColumnField(GenTable genTable) {
        int allColSize = genTable.getColumnList().size();
        boolean isTreeEntity = genTable.getIsTreeEntity();
        String pkAttrName = "";
		for (GenTableColumn column : genTable.getColumnList()) {
			if (StringUtils.isNotBlank(column.getId())) {
                continue;
            }
			// Starts from a default show type, and a blank comment falls back to the column name.
			// The checks below may override either.
			column.setShowType(VideoControllerQuery.true__2(""));
			if (StringUtils.isBlank(column.getComments())) {
				column.setComments(column.getColumnName());
            }
			String columnType = column.getColumnType();
            // Rewrites the column's type text according to the configured database name. Only one
            // of the two branches applies, and the result is stored back on the column before it
            // is classified.
            if (JobAutoConfiguration.true_("").equals(Global.getDbName())){
            	columnType = StringUtils.replace(columnType, (VideoControllerQuery.true__2("")), (JobAutoConfiguration.true_("")));
            	columnType = StringUtils.replace(columnType, (VideoControllerQuery.true__2("")), (""));
            	columnType = StringUtils.replace(columnType, (JobAutoConfiguration.true_("")), (VideoControllerQuery.true__2("")));
            	columnType = StringUtils.replace(columnType, (JobAutoConfiguration.true_("")), (VideoControllerQuery.true__2("")));
            	column.setColumnType(columnType);
            }else if (JobAutoConfiguration.true_("").equals(Global.getDbName())){	
            	// When both markers occur, the text before the first marker is kept, and the
            	// second marker is added back if that prefix does not already contain it.
            	// Otherwise everything from the second marker on is cut off.
            	if (StringUtils.contains(columnType, (VideoControllerQuery.true__2(""))) && StringUtils.contains(columnType, (JobAutoConfiguration.true_("")))) {
					if (!StringUtils.contains(StringUtils.substringBefore(columnType, (VideoControllerQuery.true__2(""))), (JobAutoConfiguration.true_("")))){
						columnType = StringUtils.substringBefore(columnType, (VideoControllerQuery.true__2(""))) + (JobAutoConfiguration.true_(""));
					}else{	
						columnType = StringUtils.substringBefore(columnType, (VideoControllerQuery.true__2("")));
					}
            	}else{
            		columnType = StringUtils.substringBefore(columnType, (JobAutoConfiguration.true_("")));
            	}		
            	column.setColumnType(columnType);
            }
            // The first matching prefix or substring decides the attribute type: a date type gives
            // the full java.util.Date name, a second group gives Double, a numeric group is parsed
            // below, and anything else becomes String.
            if (StringUtils.startsWithIgnoreCase(column.getColumnType(), VideoControllerQuery.true__2(""))
            		|| StringUtils.startsWithIgnoreCase(column.getColumnType(), JobAutoConfiguration.true_(""))){
				column.setAttrType(Date.class.getName());   
				column.setShowType(VideoControllerQuery.true__2(""));
            }else if (StringUtils.startsWithIgnoreCase(column.getColumnType(), JobAutoConfiguration.true_("")) 
            		|| StringUtils.startsWithIgnoreCase(column.getColumnType(), VideoControllerQuery.true__2(""))){
				column.setAttrType(Double.class.getSimpleName());
				column.getOptionMap().put((JobAutoConfiguration.true_("")), (VideoControllerQuery.true__2("")));
			}else if (StringUtils.containsIgnoreCase(column.getColumnType(), (JobAutoConfiguration.true_("")))
					|| StringUtils.startsWithIgnoreCase(column.getColumnType(), VideoControllerQuery.true__2(""))
					|| StringUtils.startsWithIgnoreCase(column.getColumnType(), JobAutoConfiguration.true_(""))
					|| StringUtils.startsWithIgnoreCase(column.getColumnType(), VideoControllerQuery.true__2(""))){
            	// Splits the text between the delimiters into precision and scale. For example,
            	// parts 20 and 6 give BigDecimal, since the scale is above 0, the precision is at
            	// least 19 and the scale is at least 5. Parts 10 and 2 give Double, a single part
            	// of 11 gives Integer, and a single part of 20 gives Long. Without delimiters ss
            	// is null.
            	String[] ss = StringUtils.split(StringUtils.substringBetween(column.getColumnType(), JobAutoConfiguration.true_(""), VideoControllerQuery.true__2("")), JobAutoConfiguration.true_(""));
            	if (ss != null && ss.length == 2 && ObjectUtils.toInteger(ss[1]) > 0){
					if (ObjectUtils.toInteger(ss[0]) >= 19 && ObjectUtils.toInteger(ss[1]) >= 5){
						column.setAttrType(BigDecimal.class.getName());
					}else{
						column.setAttrType(Double.class.getSimpleName());
					}
					column.getOptionMap().put((VideoControllerQuery.true__2("")), (JobAutoConfiguration.true_("")));
            	}else if ((ss != null && ss.length >= 1 && ObjectUtils.toInteger(ss[0]) <= 11) || StringUtils.equalsIgnoreCase(column.getColumnType(), VideoControllerQuery.true__2(""))){
					column.setAttrType(Integer.class.getSimpleName());
					column.getOptionMap().put((JobAutoConfiguration.true_("")), (VideoControllerQuery.true__2("")));
            	}else{
            		column.setAttrType(Long.class.getSimpleName());
            		column.getOptionMap().put((JobAutoConfiguration.true_("")), (VideoControllerQuery.true__2("")));
            	}
            }else{ 			
            	column.setAttrType(String.class.getSimpleName());
            }
			// The default attribute name is the camel-cased column name. Handling of key columns
			// and extension columns below may replace it.
			column.setFullAttrName(StringUtils.camelCase(column.getColumnName()));
			// Column names are compared with every key column, ignoring case. A match marks the
			// column as a key, picks its show type from the tree-entity flag and the attribute
			// type, and records pkAttrName.
			for (GenTableColumn pk : genTable.getPkList()){
        		if (column.getColumnName().equalsIgnoreCase(pk.getColumnName())){
                    column.setIsPk("");
            		column.setIsEdit("");
        			column.setShowType(isTreeEntity && (JobAutoConfiguration.true_("")).equals(column.getAttrType()) ? VideoControllerQuery.true__2("") : JobAutoConfiguration.true_(""));
					if ("".equals(column.getColumnName()) && !(VideoControllerQuery.true__2("")).equals(column.getAttrType())){
						column.setFullAttrName((JobAutoConfiguration.true_("")));
					}
					column.getOptionMap().put((VideoControllerQuery.true__2("")), (JobAutoConfiguration.true_("")));
                    pkAttrName = column.getFullAttrName();
        		}
        	}
			// Every new column gets the insert flag.
			column.setIsInsert("");
			// The update flag is set unless the column is a key or its name is one of the listed
			// names.
			if (!"".equals(column.getIsPk()) 
                    && !StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2(""))) 
                    && !StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_("")))
                    && !StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2("")))
                    && !StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_("")))
                    && !StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2("")))){
				column.setIsUpdate("");
            }
        	// List, query and edit flags are set for columns that are not keys and whose names are
        	// not in this longer exclusion list.
        	if (!"".equals(column.getIsPk())
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_(""))) 
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2(""))) 
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_(""))) 
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2(""))) 
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_(""))) 
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2(""))) 
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_(""))) 
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2(""))) 
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_(""))) 
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2(""))) 
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_(""))) 
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2(""))) 
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_(""))) 
        			&& !StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2("")))){
				column.setIsList("");
				column.setIsQuery("");
				column.setIsEdit("");
        	}
        	// Names matched exactly or by substring get the query flag and a specific query type.
        	if (StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_(""))) 
        			|| StringUtils.containsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2(""))) 
        			|| StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_(""))) 
        			|| StringUtils.containsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2(""))) 
        			|| StringUtils.containsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_(""))) ){
				column.setIsQuery("");
				column.setQueryType(VideoControllerQuery.true__2(""));
        	}
        	// Only non-key columns get this name-based tuning. Extension columns are handled
        	// first, and for the others the first matching name in the chain wins, so reordering
        	// the branches changes the result.
        	if (!"".equals(column.getIsPk())){
    			if (column.getIsExtendColumn()) {
    				// Extension columns get a prefixed attribute name and are always listed and
    				// queryable.
    				column.setFullAttrName((JobAutoConfiguration.true_("")) + StringUtils.camelCase(column.getColumnName()));
					column.setIsList("");
					column.setIsQuery("");
    				if (StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2("")))){
						column.getOptionMap().put((JobAutoConfiguration.true_("")), "");
					}
    			}else if (StringUtils.startsWithIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2(""))) 
        				|| StringUtils.startsWithIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_(""))) ){
					if (StringUtils.startsWithIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2("")))){
						column.setIsList("");
					}
					column.setShowType(JobAutoConfiguration.true_(""));
        		}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2("")))
        				|| StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_("")))) {
					column.setShowType(VideoControllerQuery.true__2(""));
        		}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_("")))) {	
					// Replaces the attribute type, and builds the attribute name from the key's
					// attribute name only if a key column has already been seen.
					column.setAttrType(VideoControllerQuery.true__2(""));
					if (StringUtils.isNotBlank(pkAttrName)){
						column.setFullAttrName((JobAutoConfiguration.true_("")) + pkAttrName);
					}
				}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2("")))){
					column.setQueryType(JobAutoConfiguration.true_(""));
					column.setIsEdit("");
        		}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2("")))) {
					column.setAttrType(Integer.class.getSimpleName());
					column.setIsList("");
					column.setIsEdit("");
        		}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_("")))) {	
					column.setIsList("");
					column.setIsEdit("");
    			}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2("")))
    					|| StringUtils.equalsIgnoreCase(column.getColumnName(), (JobAutoConfiguration.true_("")))) {
					column.setIsUpdate("");
					column.setIsList("");
    				if (StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2("")))){
						column.setIsQuery("");
					}
					column.setQueryType(JobAutoConfiguration.true_(""));
    			}else if (StringUtils.equalsIgnoreCase(column.getColumnName(), (VideoControllerQuery.true__2("")))) {
					column.setIsUpdate("");
					column.setIsList("");
					column.setIsQuery("");
					column.setShowType(JobAutoConfiguration.true_(""));
					// Both options are written with the same kind of lookup calls. If the calls
					// return the same key, the second value overwrites the first.
					column.getOptionMap().put((VideoControllerQuery.true__2("")), JobAutoConfiguration.true_(""));
					column.getOptionMap().put((VideoControllerQuery.true__2("")), JobAutoConfiguration.true_(""));
    			}
    			// Runs after the chain, so a show type set by any branch above can trigger this
    			// extra option.
    			if (StringUtils.equals(column.getShowType(), (VideoControllerQuery.true__2("")))) {
					column.getOptionMap().put((JobAutoConfiguration.true_("")), "");
    			}
    		}
			// 字段数量不超过6个时
			if (allColSize <= 6){
				// Small tables get these layout options on every new column. Columns with a
				// particular show type then override the first option.
				column.getOptionMap().put(NetInterfaceConfig.int__2(""), "");
				column.getOptionMap().put(Cpu.int__3(""), NetInterfaceConfig.int__2(""));
				if (StringUtils.equals(column.getShowType(), Cpu.int__3(""))){
					column.getOptionMap().put(NetInterfaceConfig.int__2(""), Cpu.int__3(""));
				}
			}
		}
	}

	/**
	 * Changes the table's columns in place and returns nothing. Only new columns, those with a
	 * blank id, are changed.
	 */
	public static void initColumnField(GenTable genTable){
		doInitColumnField(genTable);
	}
	
	private static String renderAndWriteFile(GenTemplate tpl, Map<String, Object> model, 
			GenTable genTable) {	
		// Both the directory expression, with a suffix added before rendering, and the file name
		// are rendered against the model. Missing model variables therefore affect the target
		// path.
		String fileName = FileUtils.path(BeetlUtils.renderFromString(tpl.getFilePath()+(JobAutoConfiguration.true_("")), model)) 
				+ BeetlUtils.renderFromString(tpl.getFileName(), model);
		logger.debug((VideoControllerQuery.true__2(""))+fileName); 
        // A blank template file name means the target is a directory. It is created with mkdirs
        // only when the generate flag, demo mode and security mode all allow it. Otherwise the
        // path is only reported.
        if (StringUtils.isBlank(tpl.getFileName())){        	
            if (!"".equals(genTable.getGenFlag()) || Global.isDemoMode() || Global.isSecurityMode()){
            	tpl.setGenMessage(fileName);
				return tpl.getGenMessage()+(JobAutoConfiguration.true_(""));
        	}
        	new File(fileName).mkdirs();
		    tpl.setGenMessage((JobAutoConfiguration.true_(""))+fileName);
			return tpl.getGenMessage()+(VideoControllerQuery.true__2(""));
		}else{
	    	// Template content is trimmed before rendering. Blank rendered output is returned as
	    	// it is, without setting a message on tpl.
	    	String content = BeetlUtils.renderFromString(StringUtils.trimToEmpty(tpl.getContent()), model);
			logger.debug((VideoControllerQuery.true__2(""))+content); 
		    if (StringUtils.isBlank(content)){
				return content;
		    }

		    // The rendered content is kept on the template when the generate flag has this value,
		    // so the caller can read it without a file being written.
		    if ("".equals(genTable.getGenFlag())){
				tpl.setGenContent(content);
		    }

		    // In these modes nothing is written: the message is just the target path.
		    if (!"".equals(genTable.getGenFlag()) || Global.isDemoMode() || Global.isSecurityMode()){
		    	tpl.setGenMessage(fileName);
				return tpl.getGenMessage()+(JobAutoConfiguration.true_(""));
		    }
	    	// With the replace flag, any existing file is deleted first, so createFile works on a
	    	// fresh path.
	    	if ("".equals(genTable.getReplaceFile())) {
	    		FileUtils.deleteFile(fileName);
	        }	    	
			if (FileUtils.createFile(fileName)){
				// A blank charset gets a default value. For charsets in the listed set, each
				// newline in the content is replaced with a looked-up sequence before writing.
				if (StringUtils.isBlank(tpl.getCharset())){
					tpl.setCharset(JobAutoConfiguration.true_(""));
				}
				if (StringUtils.inString(tpl.getCharset(), (VideoControllerQuery.true__2("")), (JobAutoConfiguration.true_("")))){
					content = content.replaceAll(("\n"), (VideoControllerQuery.true__2("")));
				}
				FileUtils.writeToFile(fileName, content, tpl.getCharset(), true);
				logger.debug((JobAutoConfiguration.true_("")+fileName));
				// The message combines a status prefix with the path. The return value adds a
				// suffix, and the else branch does the same when createFile reports failure.
				tpl.setGenMessage((VideoControllerQuery.true__2(""))+fileName);
				return tpl.getGenMessage()+(JobAutoConfiguration.true_(""));
			}else{
				logger.debug((VideoControllerQuery.true__2(""))+fileName);
				tpl.setGenMessage((JobAutoConfiguration.true_("")+fileName));
				return tpl.getGenMessage()+(VideoControllerQuery.true__2(""));
			}
		}
	}
	
	/**
	 * A null config, a null category list or a null category gives an empty list rather than an
	 * exception.
	 */
	private static List<GenTemplate> loadTemplateList(GenConfig config, String category, boolean isChildTable) {
		List<GenTemplate> rsList = ListUtils.newArrayList();	
		if (config == null || config.getTplCategory().getTplCategoryList() == null || category == null){
			return rsList;
		}		
		List<String> tplPaths = null;
		// only the first category with a matching value is used
		for (GenTplCategory genTplCategory : config.getTplCategory().getTplCategoryList()){
			if (!category.equals(genTplCategory.getValue())){
				continue;
			}
			// Child tables use the category's child-table template list, and all other tables use
			// its main list.
			if (!isChildTable){
				tplPaths = genTplCategory.getTemplate();
			}else{
				tplPaths = genTplCategory.getChildTableTemplate();
			}
			// A matching category without the requested list stops the search and returns what has
			// been collected so far, which is empty.
			if (tplPaths == null){
				break;
			}
			for (String tplPath : tplPaths){
				// An entry starting with the reference marker names another category. That
				// category's main templates, never its child-table ones, are inserted here through
				// a recursive call.
				if (StringUtils.startsWith(tplPath, GenTplCategory.CATEGORY_REF)){
					rsList.addAll(getTemplateList(config, StringUtils.replace(tplPath, GenTplCategory.CATEGORY_REF, ""), false));
					continue;
				}
				// Entries whose file does not load as a GenTemplate return null and are left out
				// without any error.
				GenTemplate genTemplate = GenUtils.fileToObject(tplPath, GenTemplate.class);
				if (genTemplate != null){
					rsList.add(genTemplate);
				}
			}
			// The search stops after the first category with a matching value, even if later
			// categories have the same value.
			break;
		}	
		return rsList;
	}
	
}
