package com.taldalia.sdk;

/**
 * One product of a channel product query (no channel here answers one).
 */
public class ProductQueryResult {
}
