// Stand-in for the debugging helper library: logs under a tag and shows short toasts.
package com.folus.lib_debuger;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Debuger {
    private final String tag;

    public Debuger(String tag) {
        this.tag = tag;
    }

    public void toLog(String text) {
        Log.d(tag, text);
    }

    public void Toast_Display(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
