import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.net.URL;

// The host part of an applet, as an applet viewer gives it: a Frame to show
// it in and, when parameters are given, an AppletStub that answers them.

final class AppletHost implements AppletStub {

    final Frame frame = new Frame("test host");
    private final String[] params; // name, value, name, value...

    AppletHost(Applet applet, int width, int height, String... params) throws Exception {
        this.params = params;
        // Without parameters no stub is set, which Accord takes as running stand-alone.
        if (params.length > 0)
            applet.setStub(this);
        onEdt(() -> {
            frame.add("Center", applet);
            applet.init();
            frame.resize(width, height + 40);
            frame.show();
        });
        Thread.sleep(300); // let the window come up and paint once
        // An empty task waits until the events queued so far have run.
        onEdt(() -> { });
    }

    static void onEdt(Runnable r) throws Exception {
        // invokeAndWait must not be called from the event thread itself.
        EventQueue.invokeAndWait(r);
    }

    // what the applet's paint() draws
    static BufferedImage render(Applet applet) throws Exception {
        BufferedImage img = new BufferedImage(applet.size().width, applet.size().height,
                                              BufferedImage.TYPE_INT_RGB);
        onEdt(() -> applet.paint(img.getGraphics()));
        return img;
    }

    static boolean isGreen(BufferedImage img, int x, int y) {
        // Opaque pure green; TYPE_INT_RGB images read back with alpha 0xff.
        return img.getRGB(x, y) == 0xff00ff00;
    }

    void dispose() throws Exception {
        onEdt(frame::dispose);
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return getCodeBase(); }
    public URL getCodeBase() {
        try {
            return new URL("file:/applets/");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Names and values alternate; the first match wins, and an unknown name gives null.
     */
    public String getParameter(String name) {
        for (int i = 0; i < params.length; i += 2)
            if (params[i].equals(name))
                return params[i + 1];
        return null;
    }
    public AppletContext getAppletContext() { return null; }
    public void appletResize(int width, int height) { }
}
