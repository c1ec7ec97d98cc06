package com.dalnetec.units;

/**
 * An object a Pool gives out and takes back.
 */
public interface Value {
}
