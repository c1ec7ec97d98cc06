package com.dalnetec.units;

/**
 * An object an ItemFactory creates for a pool.
 */
public interface Item {
}
