/*
 * Pairs a text string with an integer code in package-visible fields.
 */
package com.dalnetec.units;

final class TextCode {
	String text;
	int code;
	
	public TextCode(String text, int code) {
		this.text = text;
		this.code = code;
	}
}
