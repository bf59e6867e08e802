/*
 * Applet that fills a 201 by 201 table with a standing wave sin(n·x)·cos(n·t), where the checked
 * box sets the mode n, and plots one time column of the table as a green curve. Picking a box
 * refills the table, resets the curve to time zero and repaints. Animate starts a thread that
 * copies each time column into displayArray in turn and redraws it. All drawing goes through an
 * off-screen image, and update reads the size that paint stores.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;

public class tbg5 extends java.applet.Applet {

    Button animate = new Button("Animate");

    CheckboxGroup group = new CheckboxGroup();
    Checkbox one = new Checkbox("1", group, true);
    Checkbox two = new Checkbox("2", group, false);
    Checkbox three = new Checkbox("3", group, false);
    Checkbox four = new Checkbox("4", group, false);
    Checkbox five = new Checkbox("5", group, false);
    Checkbox six = new Checkbox("6", group, false);
    Checkbox seven = new Checkbox("7", group, false);
    Checkbox eight = new Checkbox("8", group, false);
    Checkbox nine = new Checkbox("9", group, false);
    Checkbox ten = new Checkbox("10", group, false);

    int whichBox = 1;

    double posx;
    double timet;
    /**
     * Indexed [x][t]; both ranges include 0 and 200, so each axis has 201 samples.
     */
    double values[][] = new double[201][201];
    /**
     * One column of values, each in [-1, 1]; update plots it.
     */
    double displayArray[] = new double[201];

     Graphics offGraphics;
     Image offImage;
     Dimension offSize;
     Dimension size;

    int left = 25;
    int top = 25;

    public void init() {
        Panel controls = new Panel();
        Panel buttons = new Panel();
        setLayout(new BorderLayout(10, 10));
        controls.setLayout(new GridLayout(1,10));

        controls.add(one);
        controls.add(two);
        controls.add(three);
        controls.add(four);
        controls.add(five);
        controls.add(six);
        controls.add(seven);
        controls.add(eight);
        controls.add(nine);
        controls.add(ten);
        buttons.add(animate);
        add("South", controls);
        add("East", buttons);

        // standing wave of mode whichBox, sampled over position (x) and time (t)
        for (int x = 0; x <= 200; x++) {
            posx = x * Math.PI/200.0;
            for (int t = 0; t <= 200; t++) {
                // Equals t·π/100, so t=200 reaches 2π and mode n runs n full cosine periods over
                // one animation.
                timet = t * 4.0 * Math.PI/400.0;
                // Example: whichBox=2, x=50 gives posx=π/4 and sin(π/2)=1; at t=0, cos 0=1, so the
                // value is 1.
                values[x][t] = Math.sin(whichBox * posx)*Math.cos (whichBox * timet);
            }
        }
        // Shows the t=0 snapshot before any animation runs.
        for (int x = 0; x <= 200; x++) {
            displayArray[x] = values[x][0];
        }
    }

    /**
     * Synchronized, so a second Animate click waits for the current run of 201 frames (at least 2
     * s of sleeps) to end instead of interleaving with it.
     */
    public synchronized void animation() {
        Graphics g = getGraphics(); 
        for(int t = 0; t <=200; t++) {
            for(int x = 0; x <=200; x++) {
                displayArray[x] = values[x][t];
            }
            update(g);
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        g.dispose();
    }

    public boolean action(Event evt, Object obj) {
        // Runs on its own thread so the event handler returns at once instead of blocking for the
        // whole animation.
        if (evt.target == animate) new Thread() { public void run() { animation(); } }.start(); 
        if (evt.target == one) whichBox = 1;
        if (evt.target == two) whichBox = 2;
        if (evt.target == three) whichBox = 3;
        if (evt.target == four) whichBox = 4;
        if (evt.target == five) whichBox = 5;
        if (evt.target == six) whichBox = 6;
        if (evt.target == seven) whichBox = 7;
        if (evt.target == eight) whichBox = 8;
        if (evt.target == nine) whichBox = 9;
        if (evt.target == ten) whichBox = 10;
        // Only a mode change rebuilds the table; every other event returns true without
        // recomputing.
        if (evt.target == one || evt.target == two || evt.target == three || evt.target == four || evt.target == five || evt.target == six || evt.target == seven || evt.target == eight || evt.target == nine || evt.target == ten) {

            for (int x = 0; x <= 200; x++) {
                posx = x * Math.PI/200.0;
                for (int t = 0; t <= 200; t++) {
                    timet = t * 4.0 * Math.PI/400.0;
                    values[x][t] = Math.sin(whichBox * posx)*Math.cos (whichBox * timet);
                }
            }
            for (int x = 0; x <= 200; x++) {
                displayArray[x] = values[x][0];
            }
            repaint();
            return true;
        } else {
            return true;
        }
    }

    public void paint(Graphics g) {
        size = size();
        update(g);
    }

    public void update(Graphics g) {
        // Rebuilds the off-screen buffer on first use or when the applet's size changed since the
        // buffer was made.
        if (offGraphics == null ||
            size.width != offSize.width || 
            size.height != offSize.height) {
            offSize = size;
            offImage = createImage(size.width, size.height);
            offGraphics = offImage.getGraphics();
        }

	     setBackground(Color.gray);
	     offGraphics.setColor(getBackground());
        offGraphics.fillRect(0, 0, size.width, size.height);

	     offGraphics.setColor(Color.black);
	     // Plot area is 300 by 150; the white axis at top+75 is its vertical middle and spans x
	     // from 50 to 250.
	     offGraphics.fillRect(left, top,300, 150);
	     offGraphics.setColor(Color.white);
	     offGraphics.drawLine(left + 50, top + 75, left + 250, top + 75);
	     offGraphics.setColor(Color.green);
	     
        for (int x = 0; x <= 199; x++) { 
            // y = top+25+floor(50−50·v), so v=1 maps to top+25, v=0 to the axis at top+75 and v=−1
            // to top+125. Joining sample x to x+1 gives 200 segments that cover all 201 samples.
            offGraphics.drawLine(left + 50 + x, top + 25 + (int) Math.floor(50.0 - 50.0 * displayArray[x]), left + 51 + x, top + 25 + (int) Math.floor(50.0 - 50.0 * displayArray[x + 1]));
        }
        g.drawImage(offImage, 0, 0, this);
    }

}
