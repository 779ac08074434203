// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;

/**
 * An option with one selected choice. When the user picks a choice it becomes the selected index
 * and the item listeners get a SELECTED event whose source is this menu.
 */
public class KTextOptionListMenu extends JMenu {
    private final ButtonGroup group = new ButtonGroup();
    private final List<KTextOptionMenuItem> items = new ArrayList<KTextOptionMenuItem>();
    private final List<ItemListener> listeners = new ArrayList<ItemListener>();
    private int selectedIndex = -1;

    public KTextOptionListMenu(String title) {
        super(title);
    }

    public void add(final KTextOptionMenuItem item) {
        super.add(item);
        group.add(item);
        items.add(item);
        item.addActionListener(e -> {
            setSelectedIndex(items.indexOf(item));
            ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED);
            for (ItemListener listener : new ArrayList<ItemListener>(listeners)) {
                listener.itemStateChanged(event);
            }
        });
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        group.setSelected(items.get(index).getModel(), true);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Listens for the user's choices, not for the menu opening. */
    @Override
    public void addItemListener(ItemListener listener) {
        listeners.add(listener);
    }
}
