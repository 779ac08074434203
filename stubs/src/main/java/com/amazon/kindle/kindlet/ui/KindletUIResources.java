// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui;

import java.awt.Color;
import java.awt.Font;

/** The Kindle's colours (16 greys) and fonts. */
public class KindletUIResources {
    public enum KColorName {
        WHITE(0), BLACK(15), LIGHT_GRAY(4), DARK_GRAY(11), GRAY_01(1), GRAY_02(2), GRAY_04(4), GRAY_08(8), GRAY_14(14);

        /** Grey level from 0 (white) to 15 (black). */
        private final int level;

        KColorName(int level) {
            this.level = level;
        }
    }

    public enum KFontFamilyName {
        SERIF(Font.SERIF), SANS_SERIF(Font.SANS_SERIF), MONOSPACE(Font.MONOSPACED);

        private final String family;

        KFontFamilyName(String family) {
            this.family = family;
        }
    }

    public enum KFontStyle {
        PLAIN
    }

    private static final KindletUIResources instance = new KindletUIResources();

    public static KindletUIResources getInstance() {
        return instance;
    }

    public Color getColor(KColorName name) {
        int value = 255 - name.level * 255 / 15;
        return new Color(value, value, value);
    }

    public Color getBackgroundColor(KColorName name) {
        return getColor(name);
    }

    public Font getFont(KFontFamilyName family, int size, KFontStyle style) {
        return new Font(family.family, Font.PLAIN, size);
    }
}
