/*
 * Behaviourless holder of a table name, flags, ContentValues and column names.
 */
package com.dalnetec.units;

import android.content.ContentValues;

final class RecordValues {
	String tableName;
	int rowFlags;
	ContentValues values;
	String[] columnNames;
}
