package com.valtetra.common.cache;

/**
 * Redis工具类
 */
public class JedisUtils {
}
