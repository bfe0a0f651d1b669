/*
 * Marker interface giving the database helpers the _ID and _COUNT names from BaseColumns.
 */
package com.jalrerex.bwished.database;

import android.provider.BaseColumns;

public interface DbColumns extends BaseColumns {
}
