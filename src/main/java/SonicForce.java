//==========================================
// base class of the sound forces: a force
// sampled at samplingRate for durationOfForce
//==========================================

public abstract class SonicForce {

  public double samplingRate;
  public double durationOfForce;
  public int nSamples;
  public double[] force;

  public SonicForce(double samplingRate, double durationOfForce) {

    this.samplingRate = samplingRate;
    this.durationOfForce = durationOfForce;
    // The cast truncates toward zero, so 8012 Hz for 0.01 s gives 80.12 and becomes 80 samples.
    nSamples = (int)(samplingRate * durationOfForce);
    force = new double[nSamples];
  }

  public abstract void makeForce(double k0, double duration);

  public abstract void makeForce(double k0);

} // class SonicForce
