/*
 * A header node whose display text and user object are the same title string. setUserObject casts,
 * so a non-String value throws ClassCastException. The node is always a container.
 */
package de.evrirel.eedb.network.ui.tree.decorator;

public class TitleDecorator extends HeaderDecorator {
    private String title;

    @Override
    public String getText() {
        return title;
    }

    @Override
    public Object getUserObject() {
        return title;
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public void setUserObject(final Object userObject) {
        title = (String) userObject;
    }
}
