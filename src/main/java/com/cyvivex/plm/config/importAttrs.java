/*
 * Declares an empty class whose main method does nothing.
 */
package com.cyvivex.plm.config;

public class importAttrs {

	public importAttrs() {}

	public static void main(String[] args) {}
}
