/*
 * Connectives placed between generated conditions, with static helpers that keep brackets
 * balanced. addAndor writes a connective unless it would start the clause. removeLastBracket drops
 * an opener whose group stayed empty.
 */
package com.valtetra.common.mybatis.mapper.query;

import com.valtetra.common.lang.StringUtils;

/**
 * 条件之间的连接（AND、OR、括号）
 */
public enum QueryAndor {
	AND(" AND "), OR(" OR "), AND_BRACKET(" AND ("), OR_BRACKET(" OR ("), END_BRACKET(")");

	private final String value;

	QueryAndor(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/** 条件末尾是未闭合的左括号 */
	public static boolean isLastBracket(String sql) {
		return StringUtils.endsWith(StringUtils.trim(sql), "(");
	}

	/** 去掉末尾的左括号（括号内没有条件） */
	public static void removeLastBracket(StringBuilder sql) {
		for (QueryAndor andor : new QueryAndor[] {AND_BRACKET, OR_BRACKET}) {
			if (StringUtils.endsWith(sql, andor.value)) {
				// Removing the whole " AND (" or " OR (" avoids leaving a dangling connective.
				// Otherwise the text is cut at the last "(". Callers must check isLastBracket
				// first, because with no "(" the call becomes setLength(-1), which throws.
				sql.setLength(sql.length() - andor.value.length());
				return;
			}
		}
		sql.setLength(sql.lastIndexOf("("));
	}

	/** 在条件前加连接词，第一个条件前只加括号 */
	public static void addAndor(StringBuilder sql, StringBuilder where, QueryAndor andor) {
		if (andor == null) {
			return;
		}
		// Example: with empty sql, AND adds nothing and AND_BRACKET adds only "(". END_BRACKET is
		// always written.
		if (StringUtils.isNotBlank(sql) || andor == END_BRACKET) {
			where.append(andor.value);
		} else if (andor == AND_BRACKET || andor == OR_BRACKET) {
			where.append("(");
		}
	}

	/** 只有连接词、没有条件 */
	public static boolean isOnlyAndor(String where) {
		return StringUtils.isBlank(where) || StringUtils.equalsAny(where, AND.value, OR.value);
	}
}
