/*
 * Offers a sleep that callers can use without handling InterruptedException.
 */
package com.valtetra.common.utils;

/**
 * 线程工具
 */
public class ThreadUtils {

	/**
	 * 休眠，被中断时恢复中断标志后返回
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupted sleep returns early, with the interrupt flag set again for the
			// caller.
			Thread.currentThread().interrupt();
		}
	}

}
