/*
 * Action with type code 1 that adds no fields.
 */
package com.beldelin.dodo.save.action;

public class ScreenAction extends SaveAction {
    public final static int TYPE = 1;
    
    public ScreenAction() {
        super(1, "Screen Action");
    }
}
