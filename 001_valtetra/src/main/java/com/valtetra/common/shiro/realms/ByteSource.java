/*
 * Interface for objects that give out their content as byte arrays.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.Immutable;

@Immutable
public interface ByteSource {

    byte[] readBytes();

}
