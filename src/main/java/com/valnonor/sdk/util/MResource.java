package com.valnonor.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK's layouts, ids and styles resolve inside the host app.
 */
public class MResource {

    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
