// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class KOptionPane {

    /** Told when a message dialog has closed. */
    public interface MessageDialogListener {
        void onClose();
    }

    /** Shows the message without waiting; the listener hears when the user closes it. */
    public static void showMessageDialog(Container parent, String message, String title,
            final MessageDialogListener listener) {
        JOptionPane pane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE);
        final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(parent), title);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> dialog.dispose());
        dialog.setContentPane(pane);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }
}
