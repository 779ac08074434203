// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui;

import javax.swing.JComponent;

/** A lightweight component that subclasses paint themselves. */
public class KComponent extends JComponent {
}
