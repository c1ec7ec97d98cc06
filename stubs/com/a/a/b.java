/*
 * Stand-in for the outside Facebook SDK's dialog error (obfuscated name com.a.a.b).
 */
package com.a.a;

public class b extends Throwable {
    public b(String message) {
        super(message);
    }
}
