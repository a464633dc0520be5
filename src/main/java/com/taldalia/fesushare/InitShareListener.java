package com.taldalia.fesushare;

/**
 * Marker interface with no methods, so implementers supply nothing.
 */
public interface InitShareListener {
}
