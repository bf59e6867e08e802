/*
 * Checks the CircOsc membrane: the applet opens a CircOscFrame whose animator runs, scroll events
 * change the mode and its frequency label, and the close box disposes the window and ends the
 * animator. bessZero is checked against known Bessel zeros, and nodes counts sign changes in
 * makeShape's grid to find the nodal diameters and circles.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Event;

import org.junit.Test;

public class CircOscTest {

    @Test
    public void appletOpensTheMembraneWindowPicksAModeAndCloses() throws Exception {
        CircOsc applet = new CircOsc();
        AppletHost host = new AppletHost(applet, 200, 50);
        try {
            CircOscFrame frame = applet.mf;
            assertTrue(frame.isShowing());
            Thread animator = frame.animator;
            assertTrue(animator.isAlive());
            // trim drops the spaces padding the label's first text.
            assertEquals("frequency / fundamental = 1.000", frame.freqLabel.getText().trim());

            // setValue fires no event, so handleEvent is called with the bar as target; it reads
            // both bars, giving j_11 / j_01 = 3.831706 / 2.404826 = 1.593.
            AppletHost.onEdt(() -> {
                frame.mBar.setValue(1);
                frame.handleEvent(new Event(frame.mBar, Event.SCROLL_LINE_DOWN, null));
            });
            assertEquals("frequency / fundamental = 1.593", frame.freqLabel.getText());
            AppletHost.onEdt(() -> {
                frame.mBar.setValue(0);
                frame.nBar.setValue(2);
                frame.handleEvent(new Event(frame.nBar, Event.SCROLL_LINE_DOWN, null));
            });
            // Mode (0, 2): 5.520078 / 2.404826 = 2.295.
            assertEquals("frequency / fundamental = 2.295", frame.freqLabel.getText());

            // dispose sets animator to null, so run leaves its loop after its current 40 ms sleep;
            // join waits up to 2 s.
            AppletHost.onEdt(() -> frame.handleEvent(new Event(frame, Event.WINDOW_DESTROY, null)));
            assertNull(applet.mf);
            assertFalse(frame.isDisplayable());
            animator.join(2000);
            assertFalse(animator.isAlive());
        } finally {
            host.dispose();
        }
    }

    // sign changes of the mode (m, n) around a circle, and along a radius
    static int[] nodes(CircOscFrame frame, int m, int n) {
        frame.setMode(m, n);
        // At size 401 the centre is pixel 200 and the rim radius 200.5 pixels; the circle of 100
        // pixels lies at about half the radius.
        int size = 401;
        double[] s = frame.makeShape(size);
        int around = 0, along = 0;
        for (int k = 0; k < 360; k++) {
            // The half-degree offsets keep sample points off whole-degree angles such as 45°,
            // where a nodal diameter would give an exact zero and va × vb would not be negative.
            double a = Math.toRadians(k + 1.5), b = Math.toRadians(k + 2.5);
            double va = s[(int) (200 - 100 * Math.sin(a)) * size + (int) (200 + 100 * Math.cos(a))];
            double vb = s[(int) (200 - 100 * Math.sin(b)) * size + (int) (200 + 100 * Math.cos(b))];
            if (va * vb < 0) around++;
        }
        // Row 200 has dy = 0, so cos(m θ) = 1 and only nodal circles change sign along it; pixels
        // past the rim are NaN, and a product with NaN is never below 0.
        for (int x = 201; x < 400; x++)
            if (s[200 * size + x] * s[200 * size + x + 1] < 0) along++;
        return new int[] {around, along};
    }

    @Test
    public void modeZerosGiveTheNodalLines() {
        assertEquals(2.404826, CircOscFrame.bessZero(0, 1), 1e-6);
        assertEquals(3.831706, CircOscFrame.bessZero(1, 1), 1e-6);
        assertEquals(5.520078, CircOscFrame.bessZero(0, 2), 1e-6);
        assertEquals(11.619841, CircOscFrame.bessZero(2, 3), 1e-6);
        assertEquals(11.064709, CircOscFrame.bessZero(4, 2), 1e-6);
        assertEquals(13.015201, CircOscFrame.bessZero(3, 3), 1e-6);
        assertEquals(14.475501, CircOscFrame.bessZero(10, 1), 1e-6);

        // Without init there is no window or animator; setMode and makeShape only use the frame's
        // fields.
        CircOscFrame frame = new CircOscFrame(new CircOsc());
        int[] diameters = nodes(frame, 2, 1);
        assertEquals(4, diameters[0]);   // 2 nodal diameters cut a circle 4 times
        assertEquals(0, diameters[1]);
        int[] circles = nodes(frame, 3, 3);
        assertEquals(6, circles[0]);
        assertEquals(2, circles[1]);     // 2 nodal circles inside the rim
        // 13.015201 / 2.404826 = 5.412.
        assertEquals("frequency / fundamental = 5.412", frame.freqLabel.getText());
    }
}
