package com.privetra.common.widget.fab;

public interface ActionMenuListener {
    /**
     * After the menu opened (closing false) or closed (closing true).
     */
    void onMenuToggled(ActionMenu menu, boolean closing);

    /**
     * An item was clicked (its id) or long clicked (see ActionItemIds); 0 once the menu has closed.
     */
    void onItemEvent(int itemId);

    /**
     * Before the menu opens; true keeps it closed this time.
     */
    boolean onPreOpen();
}
