/*
 * Empty class with no fields or methods, in the same package.
 */
package com.cyvivex.plm.tmpgp2;

public class GiantplusErpAdapter {}
