package com.dornebex.window;

/**
 * One entry of the float-window panel; its name selects the icon and the action in BigViewFactory.
 */
public class FloatItem {
    private String name;

    public FloatItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
