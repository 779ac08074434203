// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui;

import javax.swing.JRadioButtonMenuItem;

/** One choice of a KTextOptionListMenu. */
public class KTextOptionMenuItem extends JRadioButtonMenuItem {
    public KTextOptionMenuItem(String label) {
        super(label);
    }
}
