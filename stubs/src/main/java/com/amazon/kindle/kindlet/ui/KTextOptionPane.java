// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui;

import javax.swing.JMenu;

/** The Kindlet's option pane: one list menu per option, shown as the host's Options menu. */
public class KTextOptionPane extends JMenu {
    public KTextOptionPane() {
        super("Options");
    }

    public void addListMenu(KTextOptionListMenu listMenu) {
        add(listMenu);
    }

    public void addListMenu(int index, KTextOptionListMenu listMenu) {
        insert(listMenu, index);
    }
}
