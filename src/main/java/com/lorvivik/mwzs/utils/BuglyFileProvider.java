/*
 * FileProvider subclass adding no behavior; every method comes from androidx FileProvider.
 */
package com.lorvivik.mwzs.utils;

import androidx.core.content.FileProvider;

public class BuglyFileProvider extends FileProvider {

}
