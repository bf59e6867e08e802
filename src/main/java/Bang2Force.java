//==========================================
// subclass of SonicForce for half-sine force
//==========================================

public class Bang2Force extends SonicForce {

  public Bang2Force(double sr, double nn) {
    super(sr, nn);
  }

  public void makeForce(double k0, double nn) {

    int nw = (int)(nn*super.samplingRate);

    if (nw < 1)
      nw = 1;

    for (int i = 0; i < nw; i++)
      super.force[i] = 0.5 * Math.sin(Math.PI * (i + 1) / (1 + nw)) * k0;

  }

  public void makeForce(double k0) {

    // single pulse of one sample width

    makeForce(k0, 0d);
  }


} // class Bang2Force
