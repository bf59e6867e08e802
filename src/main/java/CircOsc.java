/*
 * Applet that creates a CircOscFrame on init, initializes it, and disposes of it on destroy.
 */
import java.applet.Applet;

public class CircOsc extends Applet {

  CircOscFrame mf;

  void destroyFrame() {

    if (mf != null)
      mf.dispose();

    mf = null;
  }

  public void init() {

    mf = new CircOscFrame(this);
    mf.init();
  }

  public void destroy() {

    if (mf != null)
      mf.dispose();
    mf = null;
  }

} // class CircOsc
