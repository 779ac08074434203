// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.ui.image;

import java.awt.Transparency;
import java.awt.image.BufferedImage;

public class ImageUtil {
    /** An off-screen image to draw on; opaque unless another transparency is asked for. */
    public static BufferedImage createCompatibleImage(int width, int height, int transparency) {
        return new BufferedImage(width, height, transparency == Transparency.OPAQUE
                ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
    }
}
