//==========================================
// subclass of SonicForce
//==========================================

public class BangForce extends SonicForce {

  /**
   * Passes the rate and buffer duration to SonicForce unchanged.
   */
  public BangForce(double samplingRate, double duration) {
    super(samplingRate, duration);
  }

  /**
   * Fills force[0..nw-1] with a raised-cosine pulse peaking at k0; using (i+1)/(nw+1) keeps both
   * ends non-zero, and nw = 1 gives the single value k0.
   */
  public void makeForce(double k0, double duration) {

    int nw = (int)(duration*samplingRate);

    if (nw < 1)
      nw = 1;

    for (int i = 0; i < nw; i++)
      force[i] = 0.5 * (1 - Math.cos(2 * Math.PI * (i + 1) / (1 + nw))) * k0;

  }

  public void makeForce(double k0) {

    // single pulse of one sample width

    makeForce(k0, 0d);
  }

  /**
   * At 8012 Hz a 1 ms pulse covers (int)8.012 = 8 samples.
   */
  public static void main(String[] args) {

    double time;

    BangForce bf = new BangForce(8012,10e-3);

    bf.makeForce(1,1e-3);

    for(int i = 0; i < bf.nSamples; i++) {

      time = i/bf.samplingRate;
      System.out.println("" + time + " " + bf.force[i]);
    }

  }

} // class BangForce
