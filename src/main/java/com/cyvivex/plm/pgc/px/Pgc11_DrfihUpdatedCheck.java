/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvivex.plm.pgc.px;

public class Pgc11_DrfihUpdatedCheck
{
}
