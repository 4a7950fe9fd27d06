/*
 * Stores the text of past search queries under this authority and serves them back as recent
 * suggestions for search.
 */
package com.taldaro.dashboard.provider;

import android.content.SearchRecentSuggestionsProvider;

public class DashboardHavebeenProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.taldaro.dashboard.provider.DashboardHavebeenProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public DashboardHavebeenProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
