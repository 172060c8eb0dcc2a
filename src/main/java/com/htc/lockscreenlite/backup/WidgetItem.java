/*
 * Holds one saved widget: its id and its flattened provider component name.
 */
package com.htc.lockscreenlite.backup;

public class WidgetItem {
    public int id;
    public String component;

    public WidgetItem(int objId, String objComp) {
        id = objId;
        component = objComp;
    }
}
