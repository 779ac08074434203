// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet;

/** What the Kindle's application manager calls on a Kindlet. */
public interface Kindlet {
    void create(KindletContext context);

    void start();

    void stop();

    void destroy();
}
