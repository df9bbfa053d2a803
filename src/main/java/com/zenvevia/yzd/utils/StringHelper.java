/*
 * An empty class that declares no fields or methods.
 */
package com.zenvevia.yzd.utils;

public class StringHelper {
}
