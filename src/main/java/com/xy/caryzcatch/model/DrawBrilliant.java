package com.xy.caryzcatch.model;

/**
 * One card whose daily diamonds can be claimed. Only its presence in the list is read.
 */
public class DrawBrilliant {
}
