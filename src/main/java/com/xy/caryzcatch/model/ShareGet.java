package com.xy.caryzcatch.model;

/**
 * The answer to a share. Nothing in it is read.
 */
public class ShareGet {
}
