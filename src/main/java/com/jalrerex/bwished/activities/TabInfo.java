/*
 * Holds the fragment class from which one tab's page is built.
 */
package com.jalrerex.bwished.activities;

final class TabInfo {
    final Class tabClass;

    TabInfo(Class _tabClass) {
        tabClass = _tabClass;
    }
}
