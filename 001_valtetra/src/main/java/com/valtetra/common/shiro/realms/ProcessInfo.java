/*
 * Read-only view of one process: name, path, numeric id, owner and state text.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.Immutable;

@Immutable
public interface ProcessInfo {
    String getName();

    String getPath();

    long getId();

    String getOwner();

    String getState();
}
