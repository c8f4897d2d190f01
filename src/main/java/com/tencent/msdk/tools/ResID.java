/*
 * Looks up a resource id at run time from its name, type and package through
 * Resources.getIdentifier.
 */
package com.tencent.msdk.tools;

import android.content.res.Resources;

public class ResID {

    /**
     * @return the id of the resource of that name and type, 0 when there is none
     */
    public static int loadIdentifierResource(Resources r, String name, String type, String pkgName) {
        return r.getIdentifier(name, type, pkgName);
    }
}
