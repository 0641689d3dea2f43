package com.rz.livetv.model;

/**
 * One row of the navigation drawer.
 */
public class DrawerItem {
    private String title;

    /**
     * The title can't change after construction; a new title needs a new item.
     */
    public DrawerItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
