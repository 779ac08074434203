// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui;

import javax.swing.JLabel;

/** A label that paints its background, so a changed background shows. */
public class KLabel extends JLabel {
    public KLabel() {
        setOpaque(true);
    }

    public KLabel(String text, int alignment) {
        super(text, alignment);
        setOpaque(true);
    }
}
