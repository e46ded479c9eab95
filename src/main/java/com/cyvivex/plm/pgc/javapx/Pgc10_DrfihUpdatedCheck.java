/*
 * Declares only an empty class with no members or behavior.
 */
package com.cyvivex.plm.pgc.javapx;

public class Pgc10_DrfihUpdatedCheck {}
