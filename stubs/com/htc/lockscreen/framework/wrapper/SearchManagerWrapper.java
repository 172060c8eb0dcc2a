/*
 * Stand-in for the host's com.htc.lockscreen.framework.wrapper.SearchManagerWrapper, which the
 * plug-in's host program supplies at run time; called by wrapper/SearchManagerReflection. The assist
 * intent is the search manager's (Intent.ACTION_ASSIST), sent to the activity that handles it.
 */
package com.htc.lockscreen.framework.wrapper;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SearchManagerWrapper {

    /** The intent that starts the installed assistant, or null when none is installed. */
    public static Intent getAssistIntent(SearchManager searchManager, Context context, boolean inclContext) {
        Intent intent = searchManager.getAssistIntent(inclContext);
        ComponentName component = intent.resolveActivity(context.getPackageManager());
        if (component == null) {
            return null;
        }
        intent.setComponent(component);
        return intent;
    }
}
