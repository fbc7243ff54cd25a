/*
 * Builds data-scope SQL conditions for the current user and stores them in an entity's SqlMap
 * under a caller-chosen key and two keys derived from it. The public addFilter overloads fill in
 * defaults and reach addFilterByCtrl, which skips admins, sorts the user's roles into role codes
 * and extended data scopes, and then handles each control type and data field pair. In normal mode
 * each helper writes up to three pieces: a fragment joined under one derived key by appendFilter,
 * a condition under another derived key by addFilterToKey, and a condition under the main key. In
 * API mode the helpers write only one simplified condition under the main key. The nolock flag
 * must be set before addFilter, because helpers read it while building text.
 */
package com.valtetra.common.mybatis.mapper.query;

import com.valtetra.common.codec.EncodeUtils;
import com.valtetra.common.collect.SetUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.idgen.IdGen;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.mapper.SqlMap;
import com.valtetra.common.service.ServiceException;
import com.valtetra.common.service.system.plat.win32.Netapi32Util;
import com.valtetra.common.shiro.realms.IIiIiiiiiIii;
import com.valtetra.modules.sys.entity.Role;
import com.valtetra.modules.sys.entity.RoleDataScope;
import com.valtetra.modules.sys.entity.User;
import com.valtetra.modules.sys.entity.UserDataScope;
import com.valtetra.modules.sys.utils.DataScopeUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Wraps one entity, and all output goes into that entity's SqlMap, so repeated addFilter calls on
 * the same key add to what earlier calls wrote.
 */
public class QueryDataScope implements Serializable {
    
    private static final long serialVersionUID = 1L;
    /**
     * Owns the SqlMap that is written to, and supplies currentUser() for the overloads that take
     * no User.
     */
    private final BaseEntity<?> entity;
    /**
     * False until nolock() is called, and never reset, so it affects every later filter built
     * through this instance.
     */
    private boolean nolock;

    /**
     * Normal-mode user data scope, split into a join part and a condition part. The join part goes
     * to appendFilter and the conditions go to addFilterToKey, so both derived keys grow together.
     */
    private void addUserCodeFilterPair(String sqlMapKey, User currentUser, String ctrlType, String ctrlPermi, String ctrlDataField) {
        StringBuilder builder = new StringBuilder();
        StringBuilder builder_bottom = new StringBuilder();
        // A new random five-character base62 alias is made on each call, so filters added for
        // several control types in one query use different aliases.
        String udsAlias = Netapi32Util.true_("") + IdGen.randomBase62(5);
        // The nolock fragment is added only when the flag is set and Global.getDbName() equals the
        // configured name; otherwise an empty string is added.
        builder.append(IIiIiiiiiIii.true_("") + Global.getTablePrefix() + Netapi32Util.true_("") + udsAlias + ((this.nolock && StringUtils.equals(Global.getDbName(), IIiIiiiiiIii.true_("")) ? Netapi32Util.true_("") : "")) + IIiIiiiiiIii.true_("") + udsAlias + Netapi32Util.true_("") + ctrlDataField);
        builder_bottom.append(udsAlias + IIiIiiiiiIii.true_("") + ctrlPermi + Netapi32Util.true_(""));
        builder_bottom.append(IIiIiiiiiIii.true_("") + udsAlias + Netapi32Util.true_("") + ctrlType + IIiIiiiiiIii.true_(""));
        // The user code is joined into the SQL text directly, with the permission and control type
        // before it.
        builder_bottom.append(Netapi32Util.true_("") + udsAlias + IIiIiiiiiIii.true_("") + currentUser.getUserCode() + Netapi32Util.true_(""));
        // The join fragment is written before the matching condition, so both derived keys
        // describe the same alias.
        appendFilter(sqlMapKey, builder.toString());
        addFilterToKey(sqlMapKey, builder_bottom.toString());
    }

    /**
     * Writes one self-contained condition under the main key through putFilter, so it merges with
     * any condition already stored there.
     */
    private void addUserCodeFilter(String sqlMapKey, User currentUser, String ctrlType, String ctrlPermi, String ctrlDataField) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(IIiIiiiiiIii.true_("") + Global.getTablePrefix() + Netapi32Util.true_("") + ((this.nolock && StringUtils.equals(Global.getDbName(), IIiIiiiiiIii.true_("")) ? Netapi32Util.true_("") : "")));
        sqlBuilder.append(IIiIiiiiiIii.true_("") + ctrlPermi + Netapi32Util.true_(""));
        sqlBuilder.append(IIiIiiiiiIii.true_("") + ctrlType + Netapi32Util.true_(""));
        sqlBuilder.append(IIiIiiiiiIii.true_("") + currentUser.getUserCode() + Netapi32Util.true_(""));
        sqlBuilder.append(IIiIiiiiiIii.true_("") + ctrlDataField + Netapi32Util.true_(""));
        addFilter(sqlMapKey, sqlBuilder.toString());
    }

    /**
     * Like addUserCodeFilter, but matches a set of role codes. addDataScopeFilters calls it only
     * when the set is non-empty, so the joined list is never blank.
     */
    private void addSetFilter(String sqlMapKey, Set<String> roleCodes, String ctrlType, String ctrlPermi, String ctrlDataField) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(Netapi32Util.true_("") + Global.getTablePrefix() + IIiIiiiiiIii.true_("") + ((this.nolock && StringUtils.equals(Global.getDbName(), Netapi32Util.true_("")) ? IIiIiiiiiIii.true_("") : "")));
        sqlBuilder.append(Netapi32Util.true_("") + ctrlPermi + IIiIiiiiiIii.true_(""));
        sqlBuilder.append(Netapi32Util.true_("") + ctrlType + IIiIiiiiiIii.true_(""));
        // Role codes are joined with a separator in the set's insertion order; LinkedHashSet keeps
        // the order in which addFilterByCtrl met the roles.
        sqlBuilder.append(Netapi32Util.true_("") + StringUtils.join(roleCodes, IIiIiiiiiIii.true_("")) + Netapi32Util.true_(""));
        sqlBuilder.append(IIiIiiiiiIii.true_("") + ctrlDataField + Netapi32Util.true_(""));
        addFilter(sqlMapKey, sqlBuilder.toString());
    }

    /**
     * Trims whitespace and then strips a leading fragment, case-insensitively, in two steps. It
     * removes at most two prefixes. putFilter uses it on both parts before merging them.
     */
    private String trimPrefix(String sqlString) {
        sqlString = StringUtils.trim(sqlString);
        if (StringUtils.startsWithIgnoreCase(sqlString, Netapi32Util.true_(""))) {
            sqlString = sqlString.substring(IIiIiiiiiIii.true_("").length());
        }
        if (StringUtils.startsWithIgnoreCase(sqlString, Netapi32Util.true_(""))) {
            sqlString = sqlString.substring(IIiIiiiiiIii.true_("").length());
        }
        return sqlString;
    }

    
    /**
     * Counterpart of addAliasFilter for the main key. Where addAliasFilter swaps a fragment in the
     * scope SQL for its alias prefix, this method removes that fragment and writes the result as a
     * plain condition.
     */
    private void addReplaceFilter(String sqlMapKey, String ctrlDataField, String ctrlMethod, String scopeKey, StringBuilder scopeSqlBuilder) {
        StringBuilder replaceSqlBuilder = new StringBuilder();
        replaceSqlBuilder.append(IIiIiiiiiIii.true_("") + ctrlMethod + (this.nolock && StringUtils.equals(Global.getDbName(), Netapi32Util.true_("")) ? IIiIiiiiiIii.true_("") : ""));
        replaceSqlBuilder.append(Netapi32Util.true_("") + StringUtils.replace(scopeSqlBuilder.toString(), IIiIiiiiiIii.true_(""), ""));
        replaceSqlBuilder.append(Netapi32Util.true_("") + scopeKey + IIiIiiiiiIii.true_("") + ctrlDataField + Netapi32Util.true_(""));
        addFilter(sqlMapKey, replaceSqlBuilder.toString());
    }

    /**
     * API-mode extended scope. ctrlDatas must not be null, because its length is read directly. An
     * empty array writes a fixed alternative condition instead of a field list.
     */
    private void addFilterWithValues(String sqlMapKey, String ctrlDataField, String[] ctrlDatas) {
        StringBuilder filterSqlBuilder = new StringBuilder();
        filterSqlBuilder.append(IIiIiiiiiIii.true_(""));
        if (ctrlDatas.length > 0) {
            // Example: field f with values {a, b} becomes f, a fragment, a and b joined by a
            // separator, then a closing fragment.
            filterSqlBuilder.append(ctrlDataField + Netapi32Util.true_("") + StringUtils.join(ctrlDatas, IIiIiiiiiIii.true_("")) + Netapi32Util.true_(""));
        } else {
            filterSqlBuilder.append(IIiIiiiiiIii.true_(""));
        }
        addFilter(sqlMapKey, filterSqlBuilder.toString());
    }

    /**
     * Normal-mode filter by user. It makes an aliased join fragment and a keyed condition that
     * compares the alias's user code with the current user.
     */
    private void addUserFilter(String sqlMapKey, User currentUser, String ctrlDataField) {
        String uAlias = Netapi32Util.true_("") + IdGen.randomBase62(5);
        appendFilter(sqlMapKey, IIiIiiiiiIii.true_("") + Global.getTablePrefix() + Netapi32Util.true_("") + uAlias + ((this.nolock && StringUtils.equals(Global.getDbName(), IIiIiiiiiIii.true_("")) ? Netapi32Util.true_("") : "")) + IIiIiiiiiIii.true_("") + uAlias + Netapi32Util.true_("") + ctrlDataField);
        addFilterToKey(sqlMapKey, uAlias + IIiIiiiiiIii.true_("") + currentUser.getUserCode() + Netapi32Util.true_(""));
    }

    
    /**
     * Writes to the derived key by going through addFilter and putFilter, so the same merge rules
     * apply there as on the main key.
     */
    private QueryDataScope addFilterToKey(String sqlMapKey, String sqlValue) {
        return addFilter(sqlMapKey + Netapi32Util.true_(""), sqlValue);
    }
    
    /**
     * Merges a new condition into the value already under the key. If the old value is blank, the
     * new one is stored with a leading fragment.
     */
    private QueryDataScope putFilter(String sqlMapKey, String sqlValue) {
        SqlMap sqlMap = entity.sqlMap();
        String orPrev = ObjectUtils.toString(sqlMap.get(sqlMapKey));
        if (StringUtils.isNotBlank(orPrev)) {
            // Example: if A is stored and then B is added, the stored value becomes the wrapped
            // form of trimPrefix(A) joined to trimPrefix(B). Every later call wraps that result
            // again.
            sqlMap.add(sqlMapKey, IIiIiiiiiIii.true_("") + trimPrefix(orPrev) + Netapi32Util.true_("") + trimPrefix(sqlValue) + IIiIiiiiiIii.true_(""));
        } else {
            sqlMap.add(sqlMapKey, Netapi32Util.true_("") + sqlValue);
        }
        return this;
    }

    /**
     * Fluent setter. It has no effect on text already written to the SqlMap, so call it before any
     * addFilter.
     */
    public QueryDataScope nolock() {
        this.nolock = true;
        return this;
    }

    
    /**
     * API-mode user filter. It matches ctrlDataField against the role codes of all the user's
     * roles. A user with no roles gets a fixed fallback condition.
     */
    private void addRoleCodeFilter(String sqlMapKey, User currentUser, String ctrlDataField) {
        StringBuilder roleSql = new StringBuilder();
        for (Role role : currentUser.getRoleList()) {
            // Adds a separator before every code except the first, so the list has no leading
            // separator.
            if (roleSql.length() != 0) {
                roleSql.append(Netapi32Util.true_(""));
            }
            roleSql.append(IIiIiiiiiIii.true_("") + role.getRoleCode() + Netapi32Util.true_(""));
        }
        if (roleSql.length() > 0) {
            addFilter(sqlMapKey, ctrlDataField + IIiIiiiiiIii.true_("") + roleSql + Netapi32Util.true_(""));
        } else {
            addFilter(sqlMapKey, IIiIiiiiiIii.true_(""));
        }
    }

    /**
     * Reads apiMode from a global boolean property, with an empty default, then delegates.
     */
    public QueryDataScope addFilter(String sqlMapKey, String ctrlTypes, String bizCtrlDataFields, String bizCtrlUserField, String ctrlPermi, String bizScope) {
        return addFilter(sqlMapKey, ctrlTypes, bizCtrlDataFields, bizCtrlUserField, ctrlPermi, bizScope,
                Global.getPropertyToBoolean(IIiIiiiiiIii.true_(""), ""));
    }

    /**
     * Handles the user's own data scopes for one control type. When the user has none, it falls
     * back to bizCtrlUserField or a fixed condition. Otherwise it builds the API list form or the
     * normal pair plus single condition.
     */
    private void addUserDataScopeFilter(String sqlMapKey, User currentUser, String ctrlType, String ctrlPermi, String ctrlDataField, String bizCtrlUserField, boolean apiMode) {
        if (DataScopeUtils.getUserDataScopeCount(currentUser, ctrlType, ctrlPermi) == 0) {
            if (StringUtils.isNotBlank(bizCtrlUserField)) {
                // With no user scopes and a user field given, the same user-field condition is
                // written to both the derived key and the main key.
                addFilterToKey(sqlMapKey, bizCtrlUserField + Netapi32Util.true_("") + currentUser.getUserCode() + IIiIiiiiiIii.true_(""));
                addFilter(sqlMapKey, bizCtrlUserField + Netapi32Util.true_("") + currentUser.getUserCode() + IIiIiiiiiIii.true_(""));
            } else {
                addFilterToKey(sqlMapKey, Netapi32Util.true_(""));
                addFilter(sqlMapKey, IIiIiiiiiIii.true_(""));
            }
        } else {
            if (apiMode) {
                addUserDataScopeListFilter(sqlMapKey, currentUser, ctrlType, ctrlPermi, ctrlDataField);
            } else {
                addUserCodeFilterPair(sqlMapKey, currentUser, ctrlType, ctrlPermi, ctrlDataField);
                addUserCodeFilter(sqlMapKey, currentUser, ctrlType, ctrlPermi, ctrlDataField);
            }
        }
    }

    /**
     * Lists the ctrl data of each of the user's scopes for this type and permission. An empty
     * list, which can still happen after a non-zero count, writes a fixed fallback.
     */
    private void addUserDataScopeListFilter(String sqlMapKey, User currentUser, String ctrlType, String ctrlPermi,
                                            String ctrlDataField) {
        StringBuilder sqlBuilder = new StringBuilder();
        for (UserDataScope userDataScope : DataScopeUtils.getUserDataScopeList(currentUser, ctrlType, ctrlPermi)) {
            if (sqlBuilder.length() != 0) {
                sqlBuilder.append(IIiIiiiiiIii.true_(""));
            }
            sqlBuilder.append(Netapi32Util.true_("") + userDataScope.getCtrlData() + IIiIiiiiiIii.true_(""));
        }
        if (sqlBuilder.length() > 0) {
            addFilter(sqlMapKey, ctrlDataField + Netapi32Util.true_("") + sqlBuilder + IIiIiiiiiIii.true_(""));
        } else {
            addFilter(sqlMapKey, Netapi32Util.true_(""));
        }
    }

    
    /**
     * Role-based version of addUserCodeFilterPair. It uses its own random alias and compares the
     * joined role codes instead of one user code.
     */
    private void addSetPairFilter(String sqlMapKey, Set<String> roleCodes, String ctrlType, String ctrlPermi, String ctrlDataField) {
        StringBuilder builder = new StringBuilder();
        StringBuilder builder_bottom = new StringBuilder();
        String pairTableAlias = IIiIiiiiiIii.true_("") + IdGen.randomBase62(5);
        builder.append(Netapi32Util.true_("") + Global.getTablePrefix() + IIiIiiiiiIii.true_("") + pairTableAlias + ((this.nolock && StringUtils.equals(Global.getDbName(), Netapi32Util.true_("")) ? IIiIiiiiiIii.true_("") : "")));
        builder.append(Netapi32Util.true_("") + pairTableAlias + IIiIiiiiiIii.true_("") + ctrlDataField);
        builder_bottom.append(Netapi32Util.true_("") + pairTableAlias + IIiIiiiiiIii.true_("") + ctrlPermi + Netapi32Util.true_(""));
        builder_bottom.append(IIiIiiiiiIii.true_("") + pairTableAlias + Netapi32Util.true_("") + ctrlType + IIiIiiiiiIii.true_(""));
        builder_bottom.append(Netapi32Util.true_("") + pairTableAlias + IIiIiiiiiIii.true_("") + StringUtils.join(roleCodes, Netapi32Util.true_("")) + IIiIiiiiiIii.true_(""));
        appendFilter(sqlMapKey, builder.toString());
        addFilterToKey(sqlMapKey, builder_bottom.toString());
    }

    
    /**
     * Normal-mode condition under the main key, built from the table prefix, the nolock fragment,
     * the user code and ctrlDataField in that order.
     */
    private void addCurrentUserFilter(String sqlMapKey, User currentUser, String ctrlDataField) {
        addFilter(sqlMapKey, IIiIiiiiiIii.true_("") + Global.getTablePrefix() + Netapi32Util.true_("") + ((this.nolock &&
                StringUtils.equals(Global.getDbName(), IIiIiiiiiIii.true_("")) ? Netapi32Util.true_("") : "")) + IIiIiiiiiIii.true_("") +
                currentUser.getUserCode() + Netapi32Util.true_("") + ctrlDataField + IIiIiiiiiIii.true_(""));
    }

    
    /**
     * An empty role-code set returns without writing anything, so no fallback condition is added
     * for roles.
     */
    private void addDataScopeFilters(String sqlMapKey, Set<String> roleCodes, String ctrlType, String ctrlPermi, String ctrlDataField, boolean apiMode) {
        if (roleCodes.isEmpty()) {
            return;
        }
        if (apiMode) {
            addRoleDataScopeListFilter(sqlMapKey, roleCodes, ctrlType, ctrlPermi, ctrlDataField);
        } else {
            addSetPairFilter(sqlMapKey, roleCodes, ctrlType, ctrlPermi, ctrlDataField);
            addSetFilter(sqlMapKey, roleCodes, ctrlType, ctrlPermi, ctrlDataField);
        }
    }

    /**
     * Resolves each extended data scope through DataScopeUtils maps keyed by scope and then by
     * ctrlType. A missing entry at either level skips that scope.
     */
    private void addRoleExtendFilters(String sqlMapKey, Set<String> extendDataScopes, String ctrlType, String ctrlDataField, boolean apiMode) {
        Map dataScopeExtends = DataScopeUtils.getRoleExtendDataScopes();
        for (String extendDataScope : extendDataScopes) {
            Map roleMap = (Map) dataScopeExtends.get(extendDataScope);
            if (roleMap == null) {
                continue;
            }
            Map ctrlTypeMap = (Map) roleMap.get(ctrlType);
            if (ctrlTypeMap == null) {
                continue;
            }
            // A null result clears the main key and both derived keys and stops at once. This
            // drops conditions that earlier steps of this call, and earlier calls, wrote for this
            // key.
            Map extendKeyMap = DataScopeUtils.getRoleExtendDataScopes(this.entity, ctrlTypeMap);
            if (extendKeyMap == null) {
                clearFilter(sqlMapKey);
                return;
            }
            String ctrlMethod = (String) extendKeyMap.get(IIiIiiiiiIii.true_(""));
            String scopeKey = (String) extendKeyMap.get(Netapi32Util.true_(""));
            String[] ctrlDatas = (String[]) extendKeyMap.get(IIiIiiiiiIii.true_(""));
            String[] dataScopes = (String[]) extendKeyMap.get(Netapi32Util.true_(""));
            // API mode writes only the value list and goes on to the next scope, skipping the
            // alias and replace forms.
            if (apiMode) {
                addFilterWithValues(sqlMapKey, ctrlDataField, ctrlDatas);
                continue;
            }
            StringBuilder scopeSqlBuilder = new StringBuilder();
            if (ctrlDatas != null && ctrlDatas.length > 0) {
                for (String filterVal : ctrlDatas) {
                    if (scopeSqlBuilder.length() != 0) {
                        scopeSqlBuilder.append(IIiIiiiiiIii.true_(""));
                    }
                    // Each control value passes through EncodeUtils.sqlFilter before it is quoted
                    // into the SQL text.
                    scopeSqlBuilder.append(Netapi32Util.true_("") + EncodeUtils.sqlFilter(filterVal, IIiIiiiiiIii.true_("")) + Netapi32Util.true_(""));
                }
                // The scopeKey prefix is inserted at position 0 after the loop, so it comes before
                // all the joined values.
                scopeSqlBuilder.insert(0, IIiIiiiiiIii.true_("") + scopeKey + Netapi32Util.true_(""));
                scopeSqlBuilder.append(IIiIiiiiiIii.true_(""));
                if (dataScopes != null) {
                    int i = 0;
                    // Reads ctrlDatas[i] for each dataScopes index, so ctrlDatas must be at least
                    // as long as dataScopes or an ArrayIndexOutOfBoundsException is thrown.
                    while (i < dataScopes.length) {
                        scopeSqlBuilder.append(Netapi32Util.true_("") + EncodeUtils.sqlFilter(dataScopes[i] + ctrlDatas[i], IIiIiiiiiIii.true_("")) + Netapi32Util.true_(""));
                        i++;
                    }
                }
                scopeSqlBuilder.append(IIiIiiiiiIii.true_(""));
            } else {
                // With no control values, a freshly generated id from IdGen.nextId() is used as
                // the compared value.
                scopeSqlBuilder.append(Netapi32Util.true_("") + scopeKey + IIiIiiiiiIii.true_("") + IdGen.nextId() + Netapi32Util.true_(""));
            }
            // The same scope SQL feeds both forms: the aliased join pair first, then the plain
            // main-key condition.
            addAliasFilter(sqlMapKey, ctrlDataField, ctrlMethod, scopeKey, scopeSqlBuilder);
            addReplaceFilter(sqlMapKey, ctrlDataField, ctrlMethod, scopeKey, scopeSqlBuilder);
        }
    }

    /**
     * Takes the user from entity.currentUser() and delegates.
     */
    public QueryDataScope addFilter(String sqlMapKey, String ctrlTypes, String bizCtrlDataFields, String bizCtrlUserField, String ctrlPermi, String bizScope, boolean apiMode) {
        return addFilter(sqlMapKey, this.entity.currentUser(), ctrlTypes, bizCtrlDataFields, bizCtrlUserField, ctrlPermi, bizScope, apiMode);
    }

    /**
     * API-mode role filter. It lists ctrl data from the scopes of all the given roles, with a
     * fixed fallback when there are none.
     */
    private void addRoleDataScopeListFilter(String sqlMapKey, Set<String> roleCodes, String ctrlType, String ctrlPermi, String ctrlDataField) {
        StringBuilder builder = new StringBuilder();
        for (RoleDataScope roleDataScope : DataScopeUtils.getRoleDataScopeList(roleCodes, ctrlType, ctrlPermi)) {
            if (builder.length() != 0) {
                builder.append(IIiIiiiiiIii.true_(""));
            }
            builder.append(Netapi32Util.true_("") + roleDataScope.getCtrlData() + IIiIiiiiiIii.true_(""));
        }
        if (builder.length() != 0) {
            addFilter(sqlMapKey, ctrlDataField + Netapi32Util.true_("") + builder + IIiIiiiiiIii.true_(""));
        } else {
            addFilter(sqlMapKey, Netapi32Util.true_(""));
        }
    }

    
    /**
     * In API mode only the role-code list is written. In normal mode the aliased pair and the
     * main-key condition are both written.
     */
    private void addUserFilters(String sqlMapKey, User currentUser, String ctrlDataField, boolean apiMode) {
        if (apiMode) {
            addRoleCodeFilter(sqlMapKey, currentUser, ctrlDataField);
            return;
        }
        addUserFilter(sqlMapKey, currentUser, ctrlDataField);
        addCurrentUserFilter(sqlMapKey, currentUser, ctrlDataField);
    }

    /**
     * 添加数据范围过滤条件
     * @param sqlMapKey 参数变量
     * @param user 当前用户对象，通过“entity.currentUser()”获取
     * @param ctrlTypes 控制类型
     * @param bizCtrlDataFields 控制数据字段
     * @param bizCtrlUserField 业务对象的用户字段
     * @param ctrlPermi 控制权限标识，可以为空
     * @param bizScope 数据范围设置，可以为空
     * @param apiMode 是否是 API 接口模式、true 生成简化查询条件
     */
    public QueryDataScope addFilter(String sqlMapKey, User user, String ctrlTypes, String bizCtrlDataFields,
            String bizCtrlUserField, String ctrlPermi, String bizScope, boolean apiMode) {
        // Single entry point to the core routine. The other public overloads end here.
        return addFilterByCtrl(sqlMapKey, user, ctrlTypes, bizCtrlDataFields, bizCtrlUserField, ctrlPermi, bizScope, apiMode);
    }
    
    /**
     * Admin users get no condition at all. The method then returns this unchanged.
     */
    private QueryDataScope addFilterByCtrl(String sqlMapKey, User currentUser, String ctrlTypes, String bizCtrlDataFields, String bizCtrlUserField, String ctrlPermi, String bizScope, boolean apiMode) {
        if (currentUser.isAdmin()) {
            return this;
        }
        // ctrlPermi is kept only if it is one of the two accepted values; any other value, null
        // included, is replaced.
        if (!StringUtils.inString(ctrlPermi, "", "")) {
            ctrlPermi = "";
        }
        Set<String> roleCodes = SetUtils.newLinkedHashSet();
        Set<String> extendDataScopes = SetUtils.newLinkedHashSet();
        String[] bizScopes = StringUtils.splitComma(bizScope);
        for (Role role : currentUser.getRoleList()) {
            // A role is filtered by bizScope only when both the request and the role have one. The
            // role is kept if any of its comma-separated scopes appears in bizScopes.
            if ((bizScopes != null && bizScopes.length > 0) && StringUtils.isNotBlank(role.getBizScope())) {
                boolean contains = false;
                for (String roleBizScope : StringUtils.splitComma(role.getBizScope())) {
                    if (StringUtils.inString(roleBizScope, bizScopes)) {
                        contains = true;
                    }
                }
                if (!contains) {
                    continue;
                }
            }
            // The role's data scope decides the outcome: a match with a fixed value can skip the
            // role, end with no filter when ctrlPermi also matches, or add the role code. Any
            // other value is kept as an extended scope.
            if ("".equals(role.getDataScope())) {
                continue;
            }
            if ("".equals(role.getDataScope())) {
                if ("".equals(ctrlPermi)) {
                    // Returns before any condition is written, so one matching role stops all
                    // filtering for this call.
                    return this;
                }
            } else if ("".equals(role.getDataScope())) {
                roleCodes.add(role.getRoleCode());
            } else {
                extendDataScopes.add(role.getDataScope());
            }
        }
        String[] ctrlTypeArr = StringUtils.splitComma(ctrlTypes);
        String[] ctrlDataFields = StringUtils.splitComma(bizCtrlDataFields);
        // Types and fields are paired by position, so their counts must match. For example, types
        // "a,b" with fields "x" throw a ServiceException naming both inputs.
        if (ctrlTypeArr == null || ctrlDataFields == null || ctrlTypeArr.length != ctrlDataFields.length) {
            throw new ServiceException(Netapi32Util.true_("") + ctrlTypes + IIiIiiiiiIii.true_("") + bizCtrlDataFields);
        }
        int i = 0;
        while (i < ctrlTypeArr.length) {
            // A matching control type together with a matching ctrlPermi uses only the user-based
            // filters for that field.
            if (Netapi32Util.true_("").equals(ctrlTypeArr[i]) && "".equals(ctrlPermi)) {
                addUserFilters(sqlMapKey, currentUser, ctrlDataFields[i], apiMode);
            } else {
                addUserDataScopeFilter(sqlMapKey, currentUser, ctrlTypeArr[i], ctrlPermi, ctrlDataFields[i], bizCtrlUserField, apiMode);
                addDataScopeFilters(sqlMapKey, roleCodes, ctrlTypeArr[i], ctrlPermi, ctrlDataFields[i], apiMode);
                // Extended scopes are applied only when ctrlPermi equals the checked value.
                if ("".equals(ctrlPermi)) {
                    addRoleExtendFilters(sqlMapKey, extendDataScopes, ctrlTypeArr[i], ctrlDataFields[i], apiMode);
                }
            }
            i++;
        }
        // Debug output to standard out, controlled by a boolean config entry. Normal mode prints
        // both derived keys and the main key.
        if (Global.getConfigToBoolean(IIiIiiiiiIii.true_(""), "")) {
            System.out.println(Netapi32Util.true_("") + sqlMapKey + IIiIiiiiiIii.true_("") + currentUser.getUserCode() + Netapi32Util.true_("") + ctrlTypes + IIiIiiiiiIii.true_("") + ctrlPermi + Netapi32Util.true_("") + roleCodes + IIiIiiiiiIii.true_("") + extendDataScopes);
            if (apiMode) {
                System.out.println(Netapi32Util.true_("") + this.entity.sqlMap().get(sqlMapKey));
            } else {
                System.out.println(IIiIiiiiiIii.true_("") + this.entity.sqlMap().get(sqlMapKey + Netapi32Util.true_("")));
                System.out.println(IIiIiiiiiIii.true_("") + this.entity.sqlMap().get(sqlMapKey + Netapi32Util.true_("")));
                System.out.println(IIiIiiiiiIii.true_("") + this.entity.sqlMap().get(sqlMapKey));
            }
        }
        return this;
    }

    /**
     * Removes the main key and both derived keys, leaving no scope text for this key.
     */
    public QueryDataScope clearFilter(String sqlMapKey) {
        SqlMap sqlMap = this.entity.sqlMap();
        sqlMap.remove(sqlMapKey);
        sqlMap.remove(sqlMapKey + IIiIiiiiiIii.true_(""));
        sqlMap.remove(sqlMapKey + Netapi32Util.true_(""));
        return this;
    }

    
    /**
     * Reads one derived key and, if it is non-blank, writes the old value plus a separator plus
     * the new fragment to the other derived key. Otherwise it writes the fragment alone.
     */
    private QueryDataScope appendFilter(String sqlMapKey, String sqlValue) {
        SqlMap sqlMap = this.entity.sqlMap();
        String extsql = ObjectUtils.toString(sqlMap.get(sqlMapKey + Netapi32Util.true_("")));
        if (StringUtils.isNotBlank(extsql)) {
            sqlMap.add(sqlMapKey + IIiIiiiiiIii.true_(""), extsql + Netapi32Util.true_("") + sqlValue);
            return this;
        }
        sqlMap.add(sqlMapKey + IIiIiiiiiIii.true_(""), sqlValue);
        return this;
    }

    /**
     * Decodes a string, keyed by the class and method name of the caller.
     */
    public static String transformString(Object encoded) {
        // Stack element 1 is the method that called transformString, so the key, and so the
        // result, depends on where the call is made.
        StackTraceElement caller = new LinkageError().getStackTrace()[1];
        String key = new StringBuffer(caller.getClassName()).append(caller.getMethodName()).toString();
        int lastKeyIndex = key.length() - 1;
        // The argument must be a String; any other type throws ClassCastException.
        String str = (String) encoded;
        int length = str.length();
        char[] charArray = new char[length];
        // The masks are 5<<3^4 = 44 and 1<<3 = 8.
        int evenMask = 5 << 3 ^ 4;
        int oddMask = 1 << 3;
        int keyIndex = lastKeyIndex;
        int index = length - 1;
        // Walks from the last character to the first, two characters for each key character. For a
        // length of 3 and a two-character key, index 2 uses key[1] with mask 8, index 1 uses
        // key[1] with 44, and index 0 uses key[0] with 8.
        while (index >= 0) {
            charArray[index] = (char) (oddMask ^ (str.charAt(index) ^ key.charAt(keyIndex)));
            index--;
            if (index < 0) {
                break;
            }
            charArray[index] = (char) (evenMask ^ (str.charAt(index) ^ key.charAt(keyIndex)));
            index--;
            keyIndex--;
            // The key index wraps to the key's last character, so the key repeats across long
            // input.
            if (keyIndex < 0) {
                keyIndex = lastKeyIndex;
            }
        }
        return new String(charArray);
    }

    /**
     * Passes null as the user field, so a user without data scopes gets the fixed fallback instead
     * of a user-field condition.
     */
    public QueryDataScope addFilter(String sqlMapKey, String ctrlTypes, String bizCtrlDataFields, String ctrlPermi) {
        addFilter(sqlMapKey, ctrlTypes, bizCtrlDataFields, null, ctrlPermi);
        return this;
    }

    /**
     * Public entry for a raw condition. It is merged with any existing value by putFilter.
     */
    public QueryDataScope addFilter(String sqlMapKey, String sqlValue) {
        return putFilter(sqlMapKey, sqlValue);
    }

    
    /**
     * Builds an aliased join on ctrlMethod and a keyed condition in which a fragment of the scope
     * SQL is replaced by the alias prefix.
     */
    private void addAliasFilter(String sqlMapKey, String ctrlDataField, String ctrlMethod, String scopeKey, StringBuilder scopeSqlBuilder) {
        StringBuilder builder = new StringBuilder();
        StringBuilder builderStrBuilder = new StringBuilder();
        String lesseeAlias = IIiIiiiiiIii.true_("") + IdGen.randomBase62(5);
        builder.append(Netapi32Util.true_("") + ctrlMethod + IIiIiiiiiIii.true_("") + lesseeAlias + ((this.nolock && StringUtils.equals(Global.getDbName(), Netapi32Util.true_("")) ? IIiIiiiiiIii.true_("") : "")));
        builder.append(Netapi32Util.true_("") + lesseeAlias + IIiIiiiiiIii.true_("") + scopeKey + Netapi32Util.true_("") + ctrlDataField);
        // The replacement points the scope SQL at the random alias, so the keyed condition lines
        // up with the join fragment written just after.
        builderStrBuilder.append(StringUtils.replace(scopeSqlBuilder.toString(), IIiIiiiiiIii.true_(""), lesseeAlias + Netapi32Util.true_("")));
        appendFilter(sqlMapKey, builder.toString());
        addFilterToKey(sqlMapKey, builderStrBuilder.toString());
    }
    
    /**
     * Keeps a reference to the entity; the SqlMap is fetched from it on each write.
     */
    public QueryDataScope(BaseEntity<?> baseEntity) {
        this.entity = baseEntity;
    }
    
    /**
     * Passes null for bizScope, so no role is excluded by business scope unless splitComma turns
     * null into a non-empty array.
     */
    public QueryDataScope addFilter(String sqlMapKey, String ctrlTypes, String bizCtrlDataFields, String bizCtrlUserField, String ctrlPermi) {
        return addFilter(sqlMapKey, ctrlTypes, bizCtrlDataFields, bizCtrlUserField, ctrlPermi, null);
    }
}
