// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet;

import com.amazon.kindle.kindlet.ui.KMenu;
import com.amazon.kindle.kindlet.ui.KTextOptionPane;

import java.awt.Container;
import java.io.File;

/** What the host hands a Kindlet in create: its screen, its folder, its menu and option pane. */
public interface KindletContext {
    Container getRootContainer();

    File getHomeDirectory();

    void setMenu(KMenu menu);

    void setSubTitle(String subTitle);

    void setTextOptionPane(KTextOptionPane pane);
}
