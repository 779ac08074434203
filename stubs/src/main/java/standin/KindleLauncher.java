// Stand-in for the Kindle's application manager: runs a Kindlet in a desktop window.
package standin;

import com.amazon.kindle.kindlet.Kindlet;
import com.amazon.kindle.kindlet.KindletContext;
import com.amazon.kindle.kindlet.ui.KMenu;
import com.amazon.kindle.kindlet.ui.KTextOptionPane;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Opens a window the size of the screen, hands the Kindlet a context whose root container holds
 * the keyboard focus, and calls create and start; closing the window calls stop and destroy.
 * The Kindle's keys are F1 (select, 61451), F2 (previous page, 61450), F3 (next page, 61449) and
 * F4 (61443), Shift kept; every other key passes as it is.
 * Start it with the Kindlet's home folder: java standin.KindleLauncher home
 */
public class KindleLauncher implements KindletContext {
    public static final String KINDLET = "com.ralvenex.WeiQiLet.Main.WeiQiLet";

    private final File home;
    private final JFrame frame = new JFrame();
    private final JPanel root = new JPanel() {
        protected void processKeyEvent(KeyEvent e) {
            int code = kindleKey(e.getKeyCode());
            if (code != e.getKeyCode()) {
                e = new KeyEvent(this, e.getID(), e.getWhen(), e.getModifiersEx(), code,
                        KeyEvent.CHAR_UNDEFINED);
            }
            super.processKeyEvent(e);
        }
    };
    private final JMenuBar menuBar = new JMenuBar();
    private KMenu menu;
    private KTextOptionPane optionPane;
    private Kindlet kindlet;

    static int kindleKey(int keyCode) {
        switch (keyCode) {
        case KeyEvent.VK_F1:
            return 61451;
        case KeyEvent.VK_F2:
            return 61450;
        case KeyEvent.VK_F3:
            return 61449;
        case KeyEvent.VK_F4:
            return 61443;
        default:
            return keyCode;
        }
    }

    public KindleLauncher(File home) {
        this.home = home;
        home.mkdirs();
        // Painting straight to the screen gives each component's paint a Graphics holding the
        // component's font, as the Kindle does; Swing's back buffer would not.
        RepaintManager.currentManager(root).setDoubleBufferingEnabled(false);
        root.setFocusable(true);
        frame.setJMenuBar(menuBar);
        frame.setContentPane(root);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setBounds(0, 0, Toolkit.getDefaultToolkit().getScreenSize().width,
                Toolkit.getDefaultToolkit().getScreenSize().height);
    }

    /** Creates the Kindlet by its class name, as the Kindle does, and starts it. */
    public Kindlet start() throws ReflectiveOperationException {
        frame.setVisible(true);
        kindlet = (Kindlet) Class.forName(KINDLET).getDeclaredConstructor().newInstance();
        kindlet.create(this);
        kindlet.start();
        frame.validate();
        root.requestFocusInWindow();
        return kindlet;
    }

    /** Stops and destroys the Kindlet, then closes the window. */
    public void close() {
        kindlet.stop();
        kindlet.destroy();
        frame.dispose();
    }

    public Kindlet getKindlet() {
        return kindlet;
    }

    public KMenu getMenu() {
        return menu;
    }

    public KTextOptionPane getTextOptionPane() {
        return optionPane;
    }

    public String getSubTitle() {
        return frame.getTitle();
    }

    public Container getRootContainer() {
        return root;
    }

    public File getHomeDirectory() {
        return home;
    }

    public void setMenu(KMenu menu) {
        this.menu = menu;
        showMenus();
    }

    public void setSubTitle(String subTitle) {
        frame.setTitle(subTitle);
    }

    public void setTextOptionPane(KTextOptionPane pane) {
        this.optionPane = pane;
        showMenus();
    }

    private void showMenus() {
        menuBar.removeAll();
        if (menu != null) {
            menuBar.add(menu.getMenu());
        }
        if (optionPane != null) {
            menuBar.add(optionPane);
        }
        menuBar.revalidate();
    }

    public static void main(final String[] args) {
        SwingUtilities.invokeLater(() -> {
            final KindleLauncher launcher = new KindleLauncher(new File(args[0]));
            launcher.frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    launcher.close();
                    System.exit(0);
                }
            });
            try {
                launcher.start();
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
                System.exit(1);
            }
        });
    }
}
