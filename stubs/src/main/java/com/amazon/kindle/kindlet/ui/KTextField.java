// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui;

import javax.swing.JTextField;

/** A one-line text field. */
public class KTextField extends JTextField {
}
