/*
 * Keeps a name, a permission set and a map from role key to permission set, and hands them out
 * read-only through the IiIIiiiIiiiI getters. toString builds text from the name and the
 * permissions, then adds each map key, followed by its set when that set is not empty; the
 * separators come from helper calls.
 */
package com.valtetra.common.shiro.realms;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class RolePermissions implements IiIIiiiIiiiI {
    private final Map<String, Set<String>> rolePermissions;
    private final String name;
    private final Set<String> permissions;

    public RolePermissions(final String name, final Map<String, Set<String>> rolePermissions, final Set<String> permissions) {
        this.name = name;
        // The caller's map itself has its values replaced with unmodifiable views, and the stored
        // field is only a view of that map, so later changes the caller makes to it still show
        // through.
        for (final Map.Entry<String, Set<String>> entry : rolePermissions.entrySet()) {
            rolePermissions.put(entry.getKey(), Collections.unmodifiableSet(entry.getValue()));
        }
        this.rolePermissions = Collections.unmodifiableMap(rolePermissions);
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Map<String, Set<String>> getRolePermissions() {
        return this.rolePermissions;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder(IIiiIiiIiiIi.true__3(""));
        builder.append(name).append(IIiIIiiIiiII.true__2(""));
        builder.append(permissions.toString());

        for (final Map.Entry<String, Set<String>> entry : rolePermissions.entrySet()) {
            builder.append(IIiiIiiIiiIi.true__3("")).append(entry.getKey());
            final Set<String> ps = entry.getValue();
            // A key with an empty permission set is printed without a separator or set.
            if (!ps.isEmpty()) {
                builder.append(IIiIIiiIiiII.true__2("")).append(ps);
            }
        }

        return builder.toString();
    }

    @Override
    public Set<String> getPermissions() {
        return permissions;
    }
}
