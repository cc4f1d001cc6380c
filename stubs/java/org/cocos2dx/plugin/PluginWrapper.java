// Stand-in for cocos2d-x plugin support: there are no plugins, so init has nothing to do.
package org.cocos2dx.plugin;

import android.content.Context;

public class PluginWrapper {
    public static void init(Context context) {}
}
