import java.util.Random;

public class GaussianScrapeForce extends SonicForce {

	public GaussianScrapeForce(double samplingRate, double duration) {
		super(samplingRate, duration);
	}

	public void makeForce(double amplitudeScale, double duration) {
		Random rn = new Random();
		// The sample count is truncated toward zero: 0.0105 s at 1000 Hz gives 10 samples. force
		// must hold at least numSamples entries.
		int numSamples = (int) (duration * samplingRate);

		if (numSamples < 1)
			numSamples = 1; // This should never occur. Just
							 // in case if happens to accidentally
							 // ask for a bogus negative or zero
							 // time duration, a minimum 
							 // one-sample time duration
							 // will be allotted.

		for (int i = 0; i < numSamples; i++) { // fill with a string of
					// numSamples Gaussian random numbers
					// that are subjected to an arbitrary scaling factor
					// (amplitudeScale)
			force[i] = amplitudeScale * rn.nextGaussian();
		}
	} // end makeForce


	/**
	 * Uses the inherited durationOfForce as the length.
	 */
	public void makeForce(double amplitudeScale) {
		makeForce(amplitudeScale, durationOfForce);
	}

}
