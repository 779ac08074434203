// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui;

import javax.swing.JMenuItem;

/** An item of the Kindle's Menu; choosing it sends its action command to its listeners. */
public class KMenuItem extends JMenuItem {
    public KMenuItem(String label) {
        super(label);
    }
}
