package com.peltavex.swifi.view;

/**
 * The menu creator.
 */
public interface SwipeMenuCreator {

    /**
     * Create menu.
     *
     * @param menu
     */
    void create(SwipeMenu menu);
}
