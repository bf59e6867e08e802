//==========================================
// subclass of SonicForce for half-sine force
//==========================================

public class Bang2Force extends SonicForce {

  public Bang2Force(double samplingRate, double duration) {
    super(samplingRate, duration);
  }

  public void makeForce(double k0, double duration) {

    // Zero or tiny durations still produce one sample.
    int nw = (int)(duration*samplingRate);

    if (nw < 1)
      nw = 1;

    // Half-sine that skips both zero endpoints. With nw=1, the single sample is 0.5*k0.
    for (int i = 0; i < nw; i++)
      force[i] = 0.5 * Math.sin(Math.PI * (i + 1) / (1 + nw)) * k0;

  }

  public void makeForce(double k0) {

    // single pulse of one sample width

    makeForce(k0, 0d);
  }


} // class Bang2Force
