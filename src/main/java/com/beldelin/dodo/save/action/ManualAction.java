/*
 * Action with type code 64 that adds no fields.
 */
package com.beldelin.dodo.save.action;

public class ManualAction extends SaveAction {
    public final static int TYPE = 64;
    
    public ManualAction() {
        super(64, "Manual Action");
    }
}
