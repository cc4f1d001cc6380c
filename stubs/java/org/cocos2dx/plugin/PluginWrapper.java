// Stand-in for cocos2d-x plugin support: it only keeps the context that it is given.
package org.cocos2dx.plugin;

import android.content.Context;

public class PluginWrapper {
    static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }
}
