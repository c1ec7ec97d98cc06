/*
 * Stand-in for the outside Facebook SDK's Facebook error (obfuscated name com.a.a.d).
 */
package com.a.a;

public class d extends RuntimeException {
    public d(String message) {
        super(message);
    }
}
