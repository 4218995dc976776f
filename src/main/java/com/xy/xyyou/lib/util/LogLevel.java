/*
 * Two logging modes: full debug output, or none.
 */
package com.xy.xyyou.lib.util;

public enum LogLevel {
	/**
	 * 完全Log调试
	 */
	FULL,
	/**
	 * 关闭Log调试
	 */
	NONE
}
