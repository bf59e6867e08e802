import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.image.MemoryImageSource;

// Window of CircOsc: a circular membrane, clamped at its rim, vibrating
// in its normal mode (m, n): J_m(j_mn r) cos(m theta) cos(w t), with j_mn
// the n-th zero of the Bessel function J_m and w proportional to j_mn.
// Seen from above, red is up and blue is down; the white lines are the
// m nodal diameters and n-1 nodal circles.

class CircOscFrame extends Frame implements Runnable {

  CircOsc applet;
  Canvas membrane = new Canvas();
  Label mLabel = new Label("m (nodal diameters) = 0 ");
  Scrollbar mBar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 11);
  Label nLabel = new Label("n (nodal circles + 1) = 1 ");
  Scrollbar nBar = new Scrollbar(Scrollbar.HORIZONTAL, 1, 1, 1, 11);
  Label freqLabel = new Label("frequency / fundamental = 1.000   ");

  Thread animator;
  int m = 0;
  static final double j01 = bessZero(0, 1);
  double zero = j01;              // j_mn
  double[] shape;                 // displacement at cos(w t) = 1, NaN off the disc

  CircOscFrame(CircOsc applet) {

    super("Circular membrane");
    this.applet = applet;
  }

  public void init() {

    setLayout(new CircOscLayout());
    membrane.setBackground(Color.black);
    add(membrane);
    add(mLabel);
    add(mBar);
    add(nLabel);
    add(nBar);
    add(freqLabel);
    resize(600, 450);
    show();

    animator = new Thread(this);
    animator.start();
  }

  public void dispose() {

    animator = null;
    super.dispose();
  }

  public boolean handleEvent(Event e) {

    if (e.id == Event.WINDOW_DESTROY) {
      applet.destroyFrame();
      return true;
    }
    if (e.target == mBar || e.target == nBar) {
      setMode(mBar.getValue(), nBar.getValue());
      return true;
    }
    return super.handleEvent(e);
  }

  synchronized void setMode(int m0, int n) {

    m = m0;
    zero = bessZero(m, n);
    shape = null;
    mLabel.setText("m (nodal diameters) = " + m);
    nLabel.setText("n (nodal circles + 1) = " + n);
    freqLabel.setText("frequency / fundamental = "
      + AccordNote.format(zero / j01, 3));
  }

  // Bessel function of the first kind, J_m(x) = 1/(2 pi) * integral over
  // one turn of cos(m t - x sin t), by the trapezoidal rule (exact to
  // rounding for x and m well below the 256 steps)

  static double bessJ(int m, double x) {

    double sum = 0;
    for (int i = 0; i < 256; i++) {
      double t = i * Math.PI / 128;
      sum += Math.cos(m * t - x * Math.sin(t));
    }
    return sum / 256;
  }

  // n-th positive zero of J_m: sign changes in steps of 0.1 from m on
  // (J_m has none below m), then bisection

  static double bessZero(int m, int n) {

    double x = m + 0.1, f = bessJ(m, x);
    while (true) {
      double f2 = bessJ(m, x + 0.1);
      if (f * f2 <= 0 && --n == 0)
        break;
      x += 0.1;
      f = f2;
    }
    double lo = x, hi = x + 0.1;
    for (int i = 0; i < 40; i++) {
      double mid = (lo + hi) / 2, fMid = bessJ(m, mid);
      if (f * fMid <= 0)
        hi = mid;
      else {
        lo = mid;
        f = fMid;
      }
    }
    return (lo + hi) / 2;
  }

  // the mode's shape on a size x size grid, peak 1

  synchronized double[] makeShape(int size) {

    double r0 = size / 2.0;
    double[] radial = new double[size + 1];
    double peak = 0;
    for (int k = 0; k <= size; k++) {
      radial[k] = bessJ(m, zero * k / (double) size);
      peak = Math.max(peak, Math.abs(radial[k]));
    }
    double[] s = new double[size * size];
    for (int y = 0; y < size; y++)
      for (int x = 0; x < size; x++) {
        double dx = x + 0.5 - r0, dy = r0 - y - 0.5;
        double r = Math.sqrt(dx * dx + dy * dy) / r0;
        s[y * size + x] = (r > 1) ? Double.NaN
          : radial[(int) (r * size)] / peak * Math.cos(m * Math.atan2(dy, dx));
      }
    return shape = s;
  }

  public void run() {

    double phase = 0;
    int[] pixels = new int[0];
    while (animator == Thread.currentThread()) {
      Dimension d = membrane.size();
      int size = Math.min(d.width, d.height) - 20;
      if (size > 0) {
        double[] s = shape;
        if (s == null || s.length != size * size)
          s = makeShape(size);
        if (pixels.length != s.length)
          pixels = new int[s.length];
        double c = Math.cos(phase);
        for (int i = 0; i < s.length; i++) {
          double v = s[i] * c;
          int level = (int) (255 * (1 - Math.abs(v)));
          pixels[i] = Double.isNaN(v) ? 0xff000000
            : (v >= 0) ? 0xffff0000 | level << 8 | level
            : 0xff0000ff | level << 16 | level << 8;
        }
        Graphics g = membrane.getGraphics();
        if (g != null) {
          g.drawImage(createImage(new MemoryImageSource(size, size, pixels, 0, size)),
            (d.width - size) / 2, (d.height - size) / 2, null);
          g.dispose();
        }
        phase += 0.15 * zero / j01;
      }
      try {
        Thread.sleep(40);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

} // class CircOscFrame
