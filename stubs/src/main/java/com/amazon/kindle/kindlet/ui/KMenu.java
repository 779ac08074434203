// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui;

import java.awt.Component;

import javax.swing.JMenu;

/**
 * The Kindlet's Menu. Separators count as items, so getItem gives a component at every index.
 * The host shows getMenu() in its menu bar.
 */
public class KMenu {
    private final JMenu menu = new JMenu("Menu");

    public void add(KMenuItem item) {
        menu.add(item);
    }

    public void addSeparator() {
        menu.addSeparator();
    }

    public int getItemCount() {
        return menu.getMenuComponentCount();
    }

    public Component getItem(int i) {
        return menu.getMenuComponent(i);
    }

    public JMenu getMenu() {
        return menu;
    }
}
