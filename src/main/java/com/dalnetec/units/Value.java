package com.dalnetec.units;

/**
 * An object a Holder gives out and takes back.
 */
public interface Value {
}
