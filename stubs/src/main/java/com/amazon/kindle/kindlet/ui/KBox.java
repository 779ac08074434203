// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui;

import javax.swing.Box;

/** A container that lays its children along one axis (0 for X, 1 for Y). */
public class KBox extends Box {
    public KBox(int axis) {
        super(axis);
    }
}
