// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;

/** Paints at once instead of waiting for the next repaint. The flag (e-ink flashing) is ignored. */
public class KRepaintManager {
    private static final KRepaintManager manager = new KRepaintManager();

    public static KRepaintManager currentManager(Component component) {
        return manager;
    }

    public static void paintImmediately(Component component, boolean flash)
            throws InterruptedException, InvocationTargetException {
        paintImmediately(component, new Rectangle(0, 0, component.getWidth(), component.getHeight()), flash);
    }

    public static void paintImmediately(final Component component, final Rectangle area, boolean flash)
            throws InterruptedException, InvocationTargetException {
        Runnable paint = () -> {
            if (component instanceof JComponent) {
                ((JComponent) component).paintImmediately(area);
            } else {
                component.repaint(area.x, area.y, area.width, area.height);
            }
        };
        if (EventQueue.isDispatchThread()) {
            paint.run();
        } else {
            EventQueue.invokeAndWait(paint);
        }
    }

    public void addDirtyRegion(Component component, int x, int y, int width, int height) {
        component.repaint(x, y, width, height);
    }

    /** Swing paints the regions queued by addDirtyRegion itself. */
    public void paintDirtyRegions(boolean flash) {
    }
}
