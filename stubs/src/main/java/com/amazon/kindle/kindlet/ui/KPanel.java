// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/** A panel that paints its background. */
public class KPanel extends JPanel {
    public KPanel() {
    }

    public KPanel(LayoutManager layout) {
        super(layout);
    }
}
