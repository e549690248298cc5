/*
 * Action with type code 4 that adds no fields.
 */
package com.beldelin.dodo.save.action;

public class SmartAction extends SaveAction {
    public final static int TYPE = 4;
    
    public SmartAction() {
        super(4, "Smart Action");
    }
}
