/*
 * Tag stored on each tab, naming the fragment class for that tab's page.
 */
package com.jalrerex.bwished.activities;

final class TabInfoEntry {
    final Class tabClass;

    TabInfoEntry(Class _tabClass) {
        tabClass = _tabClass;
    }
}
