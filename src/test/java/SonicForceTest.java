/*
 * Tests three SonicForce subclasses: BangForce.main prints a time and force table that is captured
 * and parsed, Bang2Force builds a half-sine pulse, and GaussianScrapeForce fills its duration with
 * noise whose mean and spread are checked.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SonicForceTest {

    @Test
    public void bangForcePrintsItsRaisedCosineTable() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // System.out is swapped for a buffer and restored in finally, even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            BangForce.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        String[] lines = out.toString().trim().split("\n");
        // 0.01 × 8012 = 80.12, cut to 80 samples.
        assertEquals(80, lines.length); // 10 ms at 8012 Hz
        for (int i = 0; i < lines.length; i++) {
            String[] cols = lines[i].trim().split(" ");
            assertEquals(i / 8012.0, Double.parseDouble(cols[0]), 1e-15);
            // A raised cosine over 9 sample intervals whose zero endpoints are not stored: values
            // at 1/9 to 8/9 of the pulse, then zero.
            double expected = (i < 8) ? 0.5 * (1 - Math.cos(2 * Math.PI * (i + 1) / 9)) : 0;
            assertEquals(expected, Double.parseDouble(cols[1]), 1e-12);
        }
    }

    @Test
    public void bang2ForceIsAHalfSine() {
        Bang2Force f = new Bang2Force(8000, 0.01);
        // 1 ms at 8000 Hz is 8 samples, sin(π (i + 1) / 9) for i below 8.
        f.makeForce(2, 1e-3);
        for (int i = 0; i < 8; i++)
            assertEquals(Math.sin(Math.PI * (i + 1) / 9), f.force[i], 1e-12);
        assertEquals(0, f.force[8], 0);

        Bang2Force one = new Bang2Force(8000, 0.01);
        one.makeForce(2);                 // a pulse of one sample
        assertEquals(1, one.force[0], 1e-12);
        assertEquals(0, one.force[1], 0);
    }

    @Test
    public void gaussianScrapeForceFillsItsDurationWithScaledNoise() {
        GaussianScrapeForce f = new GaussianScrapeForce(8000, 1);
        f.makeForce(2);
        assertEquals(8000, f.force.length);
        double sum = 0, squares = 0;
        for (double v : f.force) {
            sum += v;
            squares += v * v;
        }
        // Over 8000 samples the mean of noise with spread 2 varies by about 2 / √8000 ≈ 0.022, so
        // 0.1 leaves ample room.
        assertEquals(0, sum / 8000, 0.1);
        assertEquals(2, Math.sqrt(squares / 8000), 0.1);
    }
}
