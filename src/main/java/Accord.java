/*
 * Plays single notes and chords picked on a twelve-note circle of fifths, synthesized as 8-bit
 * mu-law audio, in tunings given as cents deviations from equal temperament. handleEvent turns
 * clicks and keys into changes of selection, tuning and reference pitch in AccordNote, then calls
 * requestPlay, which posts the chord's frequencies under audioLock. A sound thread started by
 * start loops in run: it takes those frequencies in doPlay, or renders a piece in doSpecial or a
 * test tone in doOther, and hands the bytes to the audio player. init must run before start,
 * because it creates audioLock and the sample buffer the thread uses.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Random;
import java.util.StringTokenizer;

import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioPlayer;

/**
Applet (or stand-alone program) that plays notes and chords of the
chromatic scale in various tunings and temperaments.
*/

public final class Accord extends Applet implements Runnable
{
    /**
     * Printed by init and drawn in the footer by paint.
     */
    String version = "V1.12";
    /**
     * One wave period sampled once per degree; the 361st entry lets every interpolation read
     * cycle[j%360+1] without wrapping.
     */
    double[] cycle;
    /**
     * Reset to 0 whenever a digit key reshapes the harmonics.
     */
    int wave;

    /**
     * Null when no sound thread exists; start creates the thread only in that case, and stop,
     * destroy and window close reset it to null.
     */
    private Thread soundThread;

    /**
     * Static, so the colours and fonts survive between applet instances; fore stays null until the
     * first paint, and that doubles as the "fonts not yet computed" test in paint and init.
     */
    static Color fore; // foreground, background, gray
    static Color back;
    static Color gray;
    static Font bold;
    static Font italic;
    static Font normal;
    /**
     * spass counts init calls across all instances, ipass counts them for this instance; both only
     * appear in the console line printed by init.
     */
    static int spass;
    int ipass;
    /**
     * Status text with three states, driven by update: a non-empty string is drawn and then
     * replaced by "", "" makes the next update clear the area and set null, and null draws
     * nothing.
     */
    String message;

    /**
     * Requested frequencies in Hz, main note first, or null for silence; written by requestPlay
     * and setPlayMode and read by doPlay, always under audioLock.
     */
    private double[] freq;
    /**
     * True in repeat mode: doPlay then leaves freq in place after copying it, so the sound thread
     * plays the chord again on every pass.
     */
    private boolean continuous;
    /**
     * Set by requestPlay and cleared by doPlay; it tells doPlay that the sample bytes must be
     * recomputed rather than replayed.
     */
    private boolean updated;
    /**
     * 0 = stop, 1 = play, 2 = repeat, matching the button indices of the modes set; requestPlay
     * posts frequencies only when it is at least 1.
     */
    private int playMode;
    /**
     * 0 when idle, 10 plus the index of a special-play button while a piece is pending or
     * sounding, and 117 while run waits for tuning values typed in the console.
     */
    private int specialPlay;
    /**
     * Wall-clock time in milliseconds at which the current special piece ends; run polls it and
     * stops waiting once it is set to 0.
     */
    private long turnoff;
    /**
     * Octave multiplier applied to every synthesized frequency; the '-' and '+' keys halve and
     * double it.
     */
    private double octava = 1;

    /**
     * The stream currently given to the audio player, kept so stop, setPlayMode and run can
     * silence it.
     */
    AudioDataStream curStream;
    /**
     * While true, update draws the sound lines next to the speaker drawing.
     */
    boolean sounding;
    /**
     * Built on first use by doOther: a pure sine at 0.707 amplitude, without the harmonics in
     * cycle.
     */
    double[] cycleSine;
    /**
     * 64000 bytes, which is 8 seconds at the 8000 samples per second that doOther assumes.
     */
    byte[] sampleMilli;
    /**
     * Output buffer of doSpecial; reallocated only when the piece needs another length.
     */
    byte[] sampleSpecial;
    /**
     * specialSelected, specialReHz and specialPiece record which selection, AccordNote.reHzCnt and
     * piece sampleSpecial was rendered for; doSpecial renders again only when one differs, so keys
     * that change the sound decrement specialReHz to force that.
     */
    int specialSelected;
    int specialReHz;
    byte[] specialPiece;
    /**
     * Chord buffer of lgt bytes, filled by doPlay; playable wraps it, so both must be replaced
     * together, as the 'l' key does.
     */
    byte[] sample;
    AudioData playable;
    /**
     * Stays open once 'p' or 'a' has created samples.au, so later writes append to the same file.
     */
    BufferedOutputStream samplesFile;

    /**
     * Position of the last mouse press; -33 means no press is pending, so no release can count as
     * a click.
     */
    int mouse_x;
    int mouse_y;
    /**
     * Circle index 0 to 11 of the main note, or -1 when none is selected.
     */
    int selected;
    /**
     * Last mouse-move position; the up and down arrows use it to find the note under the cursor.
     */
    int hammerX;
    int hammerY;
    /**
     * Up to three more circle indices played with the main note, -1 in empty slots; filled entries
     * are kept at the front, which requestPlay relies on when it counts them and reads the first
     * n.
     */
    int[] secondary;

    /**
     * Index of the selected pitch button (0 to 6) or -1 for free; referenceSelected is the circle
     * index held at that pitch, and both are passed to every AccordNote.reHzAll call.
     */
    int reference;
    int referenceSelected;
    /**
     * True while a tuning button shows as selected; any manual change of a note deselects the
     * tunings set and clears it.
     */
    boolean tuned;

    /**
     * Added to the circle set in this order, so the button index is the position on the circle of
     * fifths: C is 0, G 1, D 2, A 3, up to F at 11.
     */
    AccordBouton C = new AccordBouton(null,275,30);
    AccordBouton G = new AccordBouton(null,305,38); // from top
    AccordBouton D = new AccordBouton(null,327,60); // at 12 o'clock
    AccordBouton A = new AccordBouton(null,335,90); // A at 3 o'clock
    AccordBouton E = new AccordBouton(null,327,120); // every 30 degrees
    AccordBouton B = new AccordBouton(null,305,142); // while clock turns
    AccordBouton Fs = new AccordBouton(null,275,150); // to right
    AccordBouton Cs = new AccordBouton(null,245,142);
    AccordBouton Gs = new AccordBouton(null,223,120);
    AccordBouton Ds = new AccordBouton(null,215,90);
    AccordBouton As = new AccordBouton(null,223,60);
    AccordBouton F = new AccordBouton(null,245,38);
    /**
     * Centre button, index 12; choosing it clears the note selection.
     */
    AccordBouton none = new AccordBouton(null,275,90);
    AccordBoutonSet circle;

    /**
     * Indices 0, 1 and 2 are passed straight to setPlayMode.
     */
    AccordBouton stop = new AccordBouton("stop",215,230);
    AccordBouton play = new AccordBouton("play",215,250);
    AccordBouton repeat = new AccordBouton("repeat",215,270);
    AccordBoutonSet modes;

    /**
     * Indices 0 to 6 become the reference value; 0 to 2 hold A fixed, 3 holds the selected note,
     * and 6 leaves the pitch free for the Meta or Alt arrow keys.
     */
    AccordBouton a440 = new AccordBouton("A-440",295,230);
    AccordBouton a415 = new AccordBouton("A-415",295,250);
    AccordBouton a466 = new AccordBouton("A-466",295,270);
    AccordBouton slctd = new AccordBouton("selected",295,290);
    AccordBouton m440 = new AccordBouton("mean 440",295,310);
    AccordBouton m415 = new AccordBouton("mean 415",295,330);
    AccordBouton free = new AccordBouton("free",295,350);
    AccordBoutonSet pitch;

    /**
     * Index order (pythag 0 through custom 9) picks cents0 to cents9 in the mouse handler; it is
     * not the on-screen order, where custom and equal sit at the top.
     */
    AccordBouton pythag = new AccordBouton("pythagore",15,90);
    AccordBouton just = new AccordBouton("just\u00a0intonation",15,110);
    AccordBouton salinas = new AccordBouton("salinas 1/3 comma",15,150);
    AccordBouton meant = new AccordBouton("mean\u00a0tone 1/4 comma",15,170);
    AccordBouton silber = new AccordBouton("silbermann 1/6 comma",15,190);
    AccordBouton kirnb = new AccordBouton("kirnberger",15,230);
    AccordBouton valotti = new AccordBouton("vallotti",15,250);
    AccordBouton werkm = new AccordBouton("werckmeister",15,270);
    AccordBouton equal = new AccordBouton("equal",15,50);
    AccordBouton custom = new AccordBouton("custom",15,30);
    AccordBoutonSet tunings;

    /**
     * Index order major 0, minor 1, milli 2, testc 3, phrygian 4, midi 5 gives specialPlay values
     * 10 to 15, which run dispatches on.
     */
    AccordBouton major = new AccordBouton("major",100,350);
    AccordBouton minor = new AccordBouton("minor",100,370);
    AccordBouton phrygian = new AccordBouton("on parole",15,350);
    AccordBouton midi = new AccordBouton("MIDI",185,350);
    AccordBouton milli = new AccordBouton("milliwatt",185,370);
    AccordBouton testc = new AccordBouton("circle",185,330);
    AccordBoutonSet special;

    /**
     * Null when running stand-alone; that mode shows the Quit box, allows writing samples.au and
     * uses a fixed string in place of applet parameters.
     */
    String appletBase;
    /**
     * Length of the chord sample in bytes: 8000 is one second at 8000 samples per second, and run
     * waits 50 + 8000/8 = 1050 ms for it.
     */
    int lgt = 8000;

/**
Text entry buffer for editing a frequency or cents value.
*/

    String dataEntry = "";
    /**
     * The text last drawn in the entry field; update redraws the field only when dataEntry differs
     * from it.
     */
    String dispDataEntry = dataEntry;
    /**
     * Row being edited: 0 to 11 for a note of the frequency table, 12 for the milliwatt frequency,
     * -1 when no entry is open.
     */
    int dataEntryNote = -1;
    /**
     * True when the cents column was clicked, false for the Hz column.
     */
    boolean dataEntryCents = false;

/**
Creates layout, instantiates notes and buttons, creates buffers.
*/

    @Override
    public void init ()
// ----------------------
    {
        try
        {
            // getCodeBase fails when no browser context is attached, so the catch below marks
            // stand-alone mode.
            appletBase = getCodeBase().toString();
            System.out.println("init(" + (++spass) + ":" + (++ipass) +
                      "), " + version + ", applet base = " + appletBase);
        }
        catch(Exception ee) // stand-alone
        {
            appletBase = null;
            System.out.println("init(" + (++spass) + ":" + (++ipass) +
                      "), " + version + ", stand alone");
        }

        setLayout(null); // absolute positioning mode
        // Created here rather than in the field declaration; start must come after init, since the
        // sound thread locks this object.
        audioLock = new Object();
        freq = null;
        continuous = false;
        updated = false;
        playMode = 1;
        specialPlay = 0;
        specialPiece = null;
        samplesFile = null;
        selected = -1;
        // Three slots, so a chord has at most four notes.
        secondary = new int[3];
        // An off-window position, so a release with no recorded press can never fall within the
        // click distance.
        mouse_x = -33;
        reference = -1;
        referenceSelected = -1;
        message = null;

        cycle = new double[361];
        harmonics(0.91,0.83,0.75,0.67);

        circle = new AccordBoutonSet(null,14);
        modes = new AccordBoutonSet(null,3);
        pitch = new AccordBoutonSet("Pitch",7);
        tunings = new AccordBoutonSet("Tuning",15);
        special = new AccordBoutonSet("Special play",15);

        // Fonts are static, so an instance created after a first paint can take the computed font
        // at once.
        if(fore != null) setFont(normal);

        circle.add(C);
        circle.add(G);
        circle.add(D);
        circle.add(A);
        circle.add(E);
        circle.add(B);
        circle.add(Fs);
        circle.add(Cs);
        circle.add(Gs);
        circle.add(Ds);
        circle.add(As);
        circle.add(F);
        circle.add(none);
        // Starts with the centre button selected, matching selected = -1.
        none.selectMain();

        modes.add(stop);
        modes.add(play);
        modes.add(repeat);
        play.selectMain();

        pitch.add(a440);
        pitch.add(a415);
        pitch.add(a466);
        pitch.add(slctd);
        pitch.add(m440);
        pitch.add(m415);
        pitch.add(free);
        free.selectMain();

        tunings.add(pythag);
        tunings.add(just);
        tunings.add(salinas);
        tunings.add(meant);
        tunings.add(silber);
        tunings.add(kirnb);
        tunings.add(valotti);
        tunings.add(werkm);
        tunings.add(equal);
        tunings.add(custom);
        // Equal temperament is the initial tuning, so tuned starts true.
        equal.selectMain();
        tuned = true;

        special.add(major);
        special.add(minor);
        special.add(milli);
        special.add(testc);
        special.add(phrygian);
        special.add(midi);
        // No special piece is shown as selected until one is clicked.
        special.deselect();

        AccordNote.init();

            // set up audio buffer:

        if(sample == null)
        {
            // Allocated only when absent, so a repeated init on the same instance keeps the
            // existing buffer and its wrapper.
            sample = new byte[lgt];
            playable = new AudioData(sample);
        }
    }

/**
Resets cycle[] to a sine plus its 2nd to 5th harmonics with the
given weights, normalized to a peak of 0.23.
*/

    void harmonics(double h4th, double h6th, double h8th, double h10th)
// ---------------------------------------------------------------------
    {
        // Largest absolute value seen over the period, used to scale the wave.
        double peak = 0;
        double d;

        for(int i = 0; i < cycle.length; ++i)
        {
            // The angle is i degrees, so the terms are harmonics 1 to 5 of one period; harmonic 2
            // gets weight h4th, 3 gets h6th, 4 gets h8th and 5 gets h10th.
            d = Math.sin(i * 2. * Math.PI / 360.)
                  + h4th * Math.sin(i * 4. * Math.PI / 360.)
                  + h6th * Math.sin(i * 6. * Math.PI / 360.)
                  + h8th * Math.sin(i * 8. * Math.PI / 360.)
                  + h10th * Math.sin(i * 10. * Math.PI / 360.);
            cycle[i] = d;
            if(d > peak) peak = d;
            else if(-d > peak) peak = -d;
        }

        // Peak 0.23 lets four voices add to at most 0.92, which keeps muLaw's input inside -1 to
        // 1.
        for(int i = 0; i < cycle.length; ++i) cycle[i] *= 0.23 / peak;
    }

/**
Recomputes harmonics from a single level 0..9; other values
leave cycle[] unchanged.
*/

    void harmonics(int harms)
// ----------------------------
    {
        // Example for harms = 5: base = 0.5 and root = 0.707, so only the cases from 5 down run;
        // h6th = 0.354, h4th = 0.5, and the two higher weights stay 0.
        double base = harms * 0.1;
        double root = Math.sqrt(harms * 0.1);
        double h4th = 0;
        double h6th = 0;
        double h8th = 0;
        double h10th = 0;

        // Cases fall through on purpose, so a higher level sets its own weight plus every lower
        // one; 9 gives weights 0.9, 0.854, 0.81 and 0.768, and 0 gives a pure sine.
        switch(harms)
        {
            case 8:
            case 9:
                h10th = base * root * root * root;
            case 6:
            case 7:
                h8th = base * root * root;
            case 4:
            case 5:
                h6th = base * root;
            case 1:
            case 2:
            case 3:
                h4th = base;
            case 0:
                harmonics(h4th,h6th,h8th,h10th);
                break;
            // Levels outside 0 to 9 keep the current wave.
            default:
                break;
        }
    }

/**
Paints the applet.
*/

    public void paint(Graphics g)
// ---------------------------
    {
        g.getClipRect();
        // Budget for font-size changes: with 3, the loops below can change the size at most twice
        // in total, because each check decrements it before testing.
        int xTol = 0;

        if(fore == null) { // only executed once
            fore = getForeground();
            back = getBackground();
            // Gray is the rounded midpoint of each foreground and background channel.
            gray = new Color(
               (fore.getRed() + back.getRed() + 1) / 2,
               (fore.getGreen() + back.getGreen() + 1) / 2,
               (fore.getBlue() + back.getBlue() + 1) / 2);
            normal = getFont();

                // fonts metrics may be incorrect sometimes:

            int fs = normal.getSize();
            // Widths under 5 are taken as unreliable metrics, so the budget becomes 0 and no
            // resizing is tried.
            if(getFontMetrics(normal).charWidth('A') < 5)
            {
                System.out.println("Incoherent font metrics");
                xTol = 0;
            }
            else
            {
                xTol = 3;
            }
            // Enlarges the font while 'A' is 6 px wide or less; the loop below shrinks it while
            // 'A' is wider than 10 px, both sharing the same budget.
            while(getFontMetrics(normal).charWidth('A') <= 6 && --xTol > 0)
            {
                normal = new Font(normal.getName(),normal.getStyle(),++fs);
            }
            while(getFontMetrics(normal).charWidth('A') > 10 && --xTol > 0)
            {
                normal = new Font(normal.getName(),normal.getStyle(),--fs);
            }
            // Bold and italic are built at the final size so all three fonts match.
            bold = new Font(normal.getName(),Font.BOLD,fs);
            italic = new Font(normal.getName(),Font.ITALIC,fs);

            getFontMetrics(normal);

            g.setFont(normal);
            setFont(normal);
        }

        // Full repaint: every button set, the notes and all fixed labels; update redraws only
        // parts.
        circle.paint(g);
        modes.paint(g);
        pitch.paint(g);
        tunings.paint(g);
        special.paint(g);
        AccordNote.paint(g);

            // Entry field for typed values:

        AccordBouton.drawRectangle(g,435,415,80,20);
        g.drawString(dataEntry,440,430);

        g.drawString("none", 260,106);
        g.setFont(italic);
        g.drawString("Tunings:", 24,76);
        g.drawString("Regular, open:", 24,136);
        g.drawString("Irregular, closed:", 24,216);
        g.setFont(normal);

        // The Quit box is drawn only stand-alone, and the mouse handler tests the same corner
        // area.
        if(appletBase == null) // stand-alone
        {
            AccordBouton.drawRectangle(g,545,415,50,20);
            g.drawString("Quit", 555,430);
        }

        g.setFont(bold);
        g.drawString("Sound", 209,216);
        AccordBouton.drawVandersteen(g,216,300);
        g.drawString("Pitch", 289,216);
        g.drawString("Tunings & temperaments", 9,16);
        g.drawString("Special play", 9,316);
        g.drawString("Frequencies", 435,16);
        g.drawString("5ths", 400,26);
        g.drawString("Selected intervals", 400,320);

        g.setFont(italic);
        g.drawString("Modal", 9,336);
        g.drawString("Tonal", 94,336);
        g.setFont(normal);

        g.drawString("(pitch fixed)", 114,316);

        g.drawString("\u00a9 Jean Dupont, jdupont@mail.example - " + version +
                     "  (jdk1.0)",
                 5,435);

        super.paint(g);
    }

    /**
     * Same area as the repaint(226,285,15,30) calls in run; update returns early for exactly this
     * clip, so the sound indicator alone is redrawn.
     */
    static Rectangle soundRect = new Rectangle(226,285,15,30);
    /**
     * Area of the milliwatt frequency label, which opens the entry field for milliFreq.
     */
    static Rectangle milliRect = new Rectangle(185,360,60,20);
    /**
     * Frequency table: 12 rows of 20 px from y = 25; x below 495 is the cents column, the rest is
     * Hz. Example: y = 87 gives row (87-25)/20 = 3.
     */
    static Rectangle freqsRect = new Rectangle(463,25,77,240);

/**
Updates the applet after a partial refresh. Exists to
prevent some of the flickering that occurs in Web browsers.
*/

    @Override
    public void update(Graphics g)
// ----------------------------
    {
        // Kept to detect the indicator-only repaints.
        Rectangle r = g.getClipRect();
        if(sounding)
        {
                // tell user that something is happening:

            g.drawLine(227,292,237,286);
            g.drawLine(227,296,237,293);
            g.drawLine(227,300,237,300);
            g.drawLine(227,304,237,307);
            g.drawLine(227,308,237,314);
        }
        else
        {
            // Erases the sound lines when nothing is playing.
            g.clearRect(226,285,15,30);
        }
        // An indicator-only repaint stops here, so the button sets and text are not redrawn each
        // time a sound starts or ends.
        if(r.equals(soundRect)) return; // prevents flickering

        circle.update(g);
        modes.update(g);
        pitch.update(g);
        tunings.update(g);
        special.update(g);
        AccordNote.update(g);

        // Draws a pending message once, then turns it into "" so the following update clears it.
        if(message != null)
        {
            g.clearRect(15,396,300,20);
            if(message.length() > 0)
            {
                g.setFont(bold);
                g.drawString(message,15,411);
                g.setFont(normal);
                message = "";
            }
            else
            {
                message = null;
            }
        }

        // Redraws the entry box only when its text changed since the last draw.
        if(! dataEntry.equals(dispDataEntry))
        {
            g.clearRect(435,415,80,20);
            AccordBouton.drawRectangle(g,435,415,80,20);
            g.drawString(dataEntry,440,430);
            dispDataEntry = dataEntry;
        }
    }

/**
Creates and starts the sound thread.
*/

    @Override
    public void start()
// ------------------
    {
        // At most one sound thread; a second start call while it exists does nothing.
        if(soundThread == null)
        {
            soundThread = new Thread(this);
            soundThread.start();
            System.out.println("Sound thread started");
        }
    }

    /**
     * Silences the current stream before ending the thread, then resets soundThread so a later
     * start creates a fresh thread.
     */
    @Override
    public void stop()
// -----------------
    {
        if(curStream != null) AudioPlayer.player.stop(curStream);
        curStream = null;
        sounding = false;
        if(soundThread != null)
        {
            soundThread.stop(); // may throw ThreadDeath
            System.out.println("Sound thread stopped");
            soundThread = null;
        }
    }

/**
Stops the sound thread.
*/

    public void destroy()
// -------------------
    {
        // Ends the sound thread if it still exists; stop has usually reset it already.
        if(soundThread != null)
        {
            soundThread.stop(); // may throw ThreadDeath
            System.out.println("Sound thread stopped");
            soundThread = null;
        }
    }

/**
Switches between stop (0), play (1) and repeat (2) modes.
*/

    void setPlayMode(int selected)
// ----------------------------
    {
        // Held for the whole switch, because the sound thread reads continuous, freq and curStream
        // under the same lock.
        synchronized(audioLock) {
            switch(selected)
            {
                // Stop silences at once and drops any pending frequencies and special-piece
                // deadline.
                case 0:
                    continuous = false;
                    if(curStream != null)
                        AudioPlayer.player.stop(curStream);
                    curStream = null;
                    sounding = false;
                    turnoff = 0;
                    freq = null;
                    break;
                case 1:
                    // Plain play: a posted chord is consumed after one playing.
                    continuous = false;
                    break;
                case 2:
                    // Repeat: doPlay keeps freq so the chord sounds again each loop.
                    continuous = true;
                    break;
            }
            // requestPlay runs with the new mode, so choosing play or repeat sounds the current
            // selection at once, and choosing stop leaves freq null.
            playMode = selected;
            requestPlay();
        }
    }

/**
Sets the frequencies to be played from the selected notes;
secondary notes below the main one are raised an octave.
*/

    void requestPlay()
// ------------------
    {
        synchronized (audioLock) {
            // Nothing is posted without a main note or in stop mode; freq then becomes null.
            if(selected >= 0 && playMode >= 1)
            {
                // Counts filled secondary slots; since they are packed at the front, freq[i] takes
                // secondary[i-1] for i from 1 to n.
                int n = 0;
                for(int i = 0; i < secondary.length; i++)
                    if(secondary[i] >= 0) n += 1;
                freq = new double[n+1];
                freq[0] = AccordNote.frequency(selected);

                    // whole chord down an octave if a
                    // raised note gets too high:

                boolean reduce = false;
                for(int i = 1; i < freq.length; i++)
                {
                    freq[i] = AccordNote.frequency(secondary[i-1]);
                    // A secondary note below the main note is raised an octave, so the chord
                    // stands on the main note. Example: main 440 Hz with a 261.6 Hz note gives
                    // 523.2 Hz.
                    if(freq[i] < freq[0])
                    {
                        freq[i] *= 2;
                        // If any raised note passes 757 Hz, every frequency is halved. Example:
                        // main 700 Hz and secondary 400 Hz, raised to 800 Hz, give 350 and 400 Hz.
                        if(freq[i] > 757.)
                            reduce = true;
                    }
                }
                if(reduce)
                    for(int i = 0; i < freq.length; i++)
                        freq[i] /= 2;
            }
            else
            {
                freq = null;
            }
            // Set even when freq is null, so doPlay always sees the latest request.
            updated = true;
        }
    }

/**
Converts a linear sample value to an 8-bit mu-law byte.
*/

    static byte muLaw(double d)
// -------------------------
    {
        // Magnitude and sign are encoded apart; the sign bit is added at the end.
        int sign;
        if(d < 0) {
            sign = 1;
            d = -d; }
        else sign = 0;

        // Scales a magnitude of 0 to 1 onto 0 to 8158 and adds a bias of 33, giving 33 to 8191.
        // Example: d = 0 gives 33, d = 1 gives 8191.
        int mL = (int) (8158 * d + 0.5) + 33;
        byte mu = 0;
        // Each range of powers of two is one segment: the shift leaves a value from 16 to 31, and
        // the XOR keeps its low 4 bits as mantissa and puts the segment number in bits 4 to 6.
        // Example: 33 gives 16 XOR 0x10 = 0, 8191 gives 31 XOR 0x60 = 0x7F.
        if(mL < 64) mu = (byte) ((mL >> 1) ^ 0x10);
        else if(mL < 128) mu = (byte) (mL >> 2);
        else if(mL < 256) mu = (byte) ((mL >> 3) ^ 0x30);
        else if(mL < 512) mu = (byte) ((mL >> 4) ^ 0x20);
        else if(mL < 1024) mu = (byte) ((mL >> 5) ^ 0x50);
        else if(mL < 2048) mu = (byte) ((mL >> 6) ^ 0x40);
        else if(mL < 4096) mu = (byte) ((mL >> 7) ^ 0x70);
        else mu = (byte) ((mL >> 8) ^ 0x60);
        if(sign != 0) mu |= 128; // set sign bit
        // Every bit is inverted, so silence (d = 0) encodes as 0xFF; samples.au is padded with
        // that value.
        return (byte) (mu ^ 255); // invert
    }

/**
Milliwatt test tone frequency, editable by the user.
*/

    double milliFreq = 1004;
    /**
     * Starts at 0, which differs from milliFreq, so the first doOther call fills sampleMilli.
     */
    double computedMilliFreq;

/**
Plays the milliwatt test tone.
*/

    long doOther(int mode)
// --------------------
    {
        // The mode argument plays no role here; doOther always plays the milliwatt tone.
        if(cycleSine == null)
        {
            cycleSine = new double[361];
            for(int i = 0; i < cycleSine.length; ++i)
                cycleSine[i] = 0.707 * Math.sin(i
                    * 2.0 * Math.PI / 360.);
        }

        int pos;
        // Recomputes only after the frequency was edited; otherwise the previous bytes are
        // replayed.
        if(milliFreq != computedMilliFreq)
        {
            // The message and yield let the interface show the wait notice before the long loop.
            message = "Computing audio, please wait...";
            repaint();
            Thread.yield();

            if(sampleMilli == null) sampleMilli = new byte[64000];

            for(int i = 0; i < sampleMilli.length; ++i)
            {
                // Phase in table degrees: 360 * f / 8000 per sample, about 45.18 degrees per
                // sample at 1004 Hz; the fraction beyond pos interpolates linearly between two
                // table entries.
                double d = 360. * milliFreq / 8000. * i;
                pos = (int) d; // truncates, no big issue
                d = cycleSine[pos%360] + (d - pos)
                    * (cycleSine[pos%360+1] - cycleSine[pos%360]);
                sampleMilli[i] = muLaw(d);
            }
            computedMilliFreq = milliFreq;
            repaint();
            Thread.yield();
        }
        // End time is now plus the sample's duration (64000 / 8 = 8000 ms) plus one second, which
        // run uses to end its wait.
        long turnoff = 1000 + System.currentTimeMillis()
                                + sampleMilli.length * 1000 / 8000;
        // A fresh stream each time, so the tone starts from the first byte.
        AudioData audio = new AudioData(sampleMilli);
        AudioDataStream stream = new AudioDataStream(audio);
        AudioPlayer.player.start(stream);
        sounding = true;
        curStream = stream;
        return turnoff;
    }

/**
Tunes as MIDI-like events: a leading delay, then events of
"status with channel, key, velocity (0 = note off)", each
followed by a delay in ticks.
*/

    static final byte[] majorPiece = {0,
     (byte) 0x90,72,76,0, (byte) 0x91,67,76,0, (byte) 0x92,64,76,0, (byte) 0x93,60,76,57,
        (byte) 0x93,60,0,3,
        (byte) 0x93,59,76,57,
        (byte) 0x90,72,0,0, (byte) 0x91,67,0,0, (byte) 0x92,64,0,0, (byte) 0x93,59,0,3,
        (byte) 0x90,72,76,0, (byte) 0x91,69,76,0, (byte) 0x92,64,76,0, (byte) 0x93,57,76,57,
        (byte) 0x93,57,0,3,
        (byte) 0x93,55,76,57,
        (byte) 0x90,72,0,0, (byte) 0x91,69,0,0, (byte) 0x92,64,0,0, (byte) 0x93,55,0,3,
        (byte) 0x90,74,76,0, (byte) 0x91,69,76,0, (byte) 0x92,65,76,0, (byte) 0x93,53,76,57,
        (byte) 0x90,74,0,3,
        (byte) 0x90,72,76,57,
        (byte) 0x90,72,0,0, (byte) 0x91,69,0,0, (byte) 0x92,65,0,0, (byte) 0x93,53,0,3,
        (byte) 0x90,72,76,0, (byte) 0x91,67,76,0, (byte) 0x92,62,76,0, (byte) 0x93,55,76,57,
        (byte) 0x90,72,0,3,
        (byte) 0x90,71,76,57,
        (byte) 0x90,71,0,0, (byte) 0x91,67,0,0, (byte) 0x92,62,0,0, (byte) 0x93,55,0,3,
        (byte) 0x90,72,76,0, (byte) 0x91,67,76,0, (byte) 0x92,64,76,0, (byte) 0x93,48,76,117,
        (byte) 0x90,72,0,0, (byte) 0x91,67,0,0, (byte) 0x92,64,0,0, (byte) 0x93,48,0};

    /**
     * Same layout as majorPiece: the leading 0 is the opening delay, status bytes 0x90 to 0x93
     * give voice 0 to 3 through their low two bits, key 60 is the reference key, velocity 76 turns
     * a voice on and 0 turns it off; each chord step lasts 57 + 3 = 60 ticks, and both tonal
     * pieces come to about 600 ticks.
     */
    static final byte[] minorPiece = {0,
     (byte) 0x90,69,76,0, (byte) 0x91,64,76,0, (byte) 0x92,60,76,0, (byte) 0x93,57,76,57,
        (byte) 0x93,57,0,3,
        (byte) 0x93,55,76,57,
        (byte) 0x90,69,0,0, (byte) 0x91,64,0,0, (byte) 0x92,60,0,0, (byte) 0x93,55,0,3,
        (byte) 0x90,69,76,0, (byte) 0x91,65,76,0, (byte) 0x92,60,76,0, (byte) 0x93,53,76,57,
        (byte) 0x93,53,0,3,
        (byte) 0x93,52,76,57,
        (byte) 0x90,69,0,0, (byte) 0x91,65,0,0, (byte) 0x92,60,0,0, (byte) 0x93,52,0,3,
        (byte) 0x90,71,76,0, (byte) 0x91,65,76,0, (byte) 0x92,62,76,0, (byte) 0x93,50,76,57,
        (byte) 0x90,71,0,3,
        (byte) 0x90,69,76,57,
        (byte) 0x90,69,0,0, (byte) 0x91,65,0,0, (byte) 0x92,62,0,0, (byte) 0x93,50,0,3,
        (byte) 0x90,69,76,0, (byte) 0x91,64,76,0, (byte) 0x92,59,76,0, (byte) 0x93,52,76,57,
        (byte) 0x90,69,0,3,
        (byte) 0x90,68,76,57,
        (byte) 0x90,68,0,0, (byte) 0x91,64,0,0, (byte) 0x92,59,0,0, (byte) 0x93,52,0,3,
        (byte) 0x90,69,76,0, (byte) 0x91,64,76,0, (byte) 0x92,61,76,0, (byte) 0x93,45,76,117,
        (byte) 0x90,69,0,0, (byte) 0x91,64,0,0, (byte) 0x92,61,0,0, (byte) 0x93,45,0};

    /**
     * Twenty-four steps of 60 ticks, 1440 ticks in all, which is why doSpecial gives it tempo *
     * 1440 samples.
     */
    static final byte[] testPiece = { 0,
     (byte) 0x90,67,76,0, (byte) 0x91,60,76,57,
        (byte) 0x90,67,0,0, (byte) 0x91,60,0,3,
        (byte) 0x90,64,76,0, (byte) 0x91,60,76,57,
        (byte) 0x90,64,0,0, (byte) 0x91,60,0,3,
        (byte) 0x90,74,76,0, (byte) 0x91,67,76,57,
        (byte) 0x90,74,0,0, (byte) 0x91,67,0,3,
        (byte) 0x90,71,76,0, (byte) 0x91,67,76,57,
        (byte) 0x90,71,0,0, (byte) 0x91,67,0,3,
        (byte) 0x90,69,76,0, (byte) 0x91,62,76,57,
        (byte) 0x90,69,0,0, (byte) 0x91,62,0,3,
        (byte) 0x90,66,76,0, (byte) 0x91,62,76,57,
        (byte) 0x90,66,0,0, (byte) 0x91,62,0,3,
        (byte) 0x90,76,76,0, (byte) 0x91,69,76,57,
        (byte) 0x90,76,0,0, (byte) 0x91,69,0,3,
        (byte) 0x90,73,76,0, (byte) 0x91,69,76,57,
        (byte) 0x90,73,0,0, (byte) 0x91,69,0,3,
        (byte) 0x90,71,76,0, (byte) 0x91,64,76,57,
        (byte) 0x90,71,0,0, (byte) 0x91,64,0,3,
        (byte) 0x90,68,76,0, (byte) 0x91,64,76,57,
        (byte) 0x90,68,0,0, (byte) 0x91,64,0,3,
        (byte) 0x90,66,76,0, (byte) 0x91,59,76,57,
        (byte) 0x90,66,0,0, (byte) 0x91,59,0,3,
        (byte) 0x90,63,76,0, (byte) 0x91,59,76,57,
        (byte) 0x90,63,0,0, (byte) 0x91,59,0,3,
        (byte) 0x90,73,76,0, (byte) 0x91,66,76,57,
        (byte) 0x90,73,0,0, (byte) 0x91,66,0,3,
        (byte) 0x90,70,76,0, (byte) 0x91,66,76,57,
        (byte) 0x90,70,0,0, (byte) 0x91,66,0,3,
        (byte) 0x90,68,76,0, (byte) 0x91,61,76,57,
        (byte) 0x90,68,0,0, (byte) 0x91,61,0,3,
        (byte) 0x90,65,76,0, (byte) 0x91,61,76,57,
        (byte) 0x90,65,0,0, (byte) 0x91,61,0,3,
        (byte) 0x90,75,76,0, (byte) 0x91,68,76,57,
        (byte) 0x90,75,0,0, (byte) 0x91,68,0,3,
        (byte) 0x90,72,76,0, (byte) 0x91,68,76,57,
        (byte) 0x90,72,0,0, (byte) 0x91,68,0,3,
        (byte) 0x90,70,76,0, (byte) 0x91,63,76,57,
        (byte) 0x90,70,0,0, (byte) 0x91,63,0,3,
        (byte) 0x90,67,76,0, (byte) 0x91,63,76,57,
        (byte) 0x90,67,0,0, (byte) 0x91,63,0,3,
        (byte) 0x90,65,76,0, (byte) 0x91,58,76,57,
        (byte) 0x90,65,0,0, (byte) 0x91,58,0,3,
        (byte) 0x90,62,76,0, (byte) 0x91,58,76,57,
        (byte) 0x90,62,0,0, (byte) 0x91,58,0,3,
        (byte) 0x90,72,76,0, (byte) 0x91,65,76,57,
        (byte) 0x90,72,0,0, (byte) 0x91,65,0,3,
        (byte) 0x90,69,76,0, (byte) 0x91,65,76,57,
        (byte) 0x90,69,0,0, (byte) 0x91,65,0};
    
    /**
     * Uses steps of 27 as well as 57 ticks; doSpecial plays it with 66 samples per tick.
     */
    static final byte[] phrygianPiece = { 0,
     (byte) 0x90,65,76,0, (byte) 0x91,60,76,0, (byte) 0x92,53,76,57,
        (byte) 0x90,65,0,3,
        (byte) 0x90,65,76,57,
        (byte) 0x90,65,0,3,
        (byte) 0x90,60,76,57,
        (byte) 0x90,60,0,0, (byte) 0x91,60,0,0, (byte) 0x92,53,0,3,
        (byte) 0x90,62,76,0, (byte) 0x91,59,76,0, (byte) 0x92,55,76,57,
        (byte) 0x90,62,0,0, (byte) 0x91,59,0,0, (byte) 0x92,55,0,3,
        (byte) 0x90,64,76,0, (byte) 0x91,57,76,0, (byte) 0x92,57,76,57,
        (byte) 0x90,64,0,3,
        (byte) 0x90,65,76,27,
        (byte) 0x90,65,0,3,
        (byte) 0x90,64,76,27,
        (byte) 0x90,64,0,0, (byte) 0x91,57,0,0, (byte) 0x92,57,0,3,
        (byte) 0x90,62,76,0, (byte) 0x91,62,76,0, (byte) 0x92,55,76,57,
        (byte) 0x90,62,0,3,
        (byte) 0x90,64,76,27,
        (byte) 0x90,64,0,3,
        (byte) 0x90,65,76,27,
        (byte) 0x90,65,0,3,
        (byte) 0x90,67,76,57,
        (byte) 0x90,67,0,0, (byte) 0x91,62,0,0, (byte) 0x92,55,0,3,
        (byte) 0x90,69,76,0, (byte) 0x91,64,76,0, (byte) 0x92,57,76,57,
        (byte) 0x90,69,0,0, (byte) 0x91,64,0,0, (byte) 0x92,57,0,3,
        (byte) 0x90,69,76,0, (byte) 0x91,62,76,57,
        (byte) 0x90,69,0,3,
        (byte) 0x90,67,76,27,
        (byte) 0x90,67,0,3,
        (byte) 0x90,65,76,27,
        (byte) 0x90,65,0,0, (byte) 0x91,62,0,3,
        (byte) 0x90,64,76,0, (byte) 0x91,60,76,0, (byte) 0x92,57,76,27,
        (byte) 0x90,64,0,0, (byte) 0x91,60,0,0, (byte) 0x92,57,0,3,
        (byte) 0x90,65,76,0, (byte) 0x91,59,76,0, (byte) 0x92,59,76,27,
        (byte) 0x90,65,0,0, (byte) 0x91,59,0,0, (byte) 0x92,59,0,3,
        (byte) 0x90,67,76,0, (byte) 0x91,60,76,0, (byte) 0x92,60,76,117,
        (byte) 0x90,67,0,0, (byte) 0x91,60,0,0, (byte) 0x92,60,0};

    /**
     * Set by the 'm' key from input.midi; null when reading failed or was never tried.
     */
    static AccordMidi midiPiece = null;

/**
Deviations in cents: pure fifth and pure major third from equal
temperament, syntonic comma, and fifths narrowed by 1/3, 1/4 and
1/6 comma.
*/

    static final double FIFTH_DELTA = 1.955;
    static final double THIRD_MAJOR_DELTA = 13.686;
    static final double THIRD_MAJOR_COMMA = 21.506;
    static final double THIRD_MINOR_COMMA = 21.506;
    /**
     * Each narrowed fifth equals the pure fifth's 1.955 cents minus a share of the 21.506-cent
     * comma: 1.955 - 21.506/3 = -5.2137, 1.955 - 21.506/4 = -3.4215, and 1.955 - 21.506/6 =
     * -1.6293.
     */
    static final double FIFTH_SALINAS = -5.213666666666667;
    static final double FIFTH_MEAN = -3.4215;
    static final double FIFTH_SILBER = -1.6293333333333333;

    /**
     * Renders one of the built-in pieces or the loaded MIDI piece into sampleSpecial, tick by
     * tick, as up to four voices read through the cycle table, transposed to the selected note and
     * tuned by AccordNote, then starts it. It returns the end time for run to wait on, or 1 when
     * there is nothing to play, which makes run's wait end at its first check.
     */
    @SuppressWarnings("empty-statement")
    long doSpecial(int mode)
// ----------------------
    {
        // Per-voice loudness and phase step, indexed by the low two bits of the status byte.
        double[] level = {1,1,1,1}; // 4 voices for now
        double[] mult = {0,0,0,0};
        // Ticks left until the next event; starting at 1 makes the first event fire at sample 0.
        int clicks = 1;
        byte[] piece;
        int tempo;
        int lgt;
        switch(mode)
        {
            case 10:
                piece = majorPiece;
                tempo = 100;
                // 600 ticks of 100 samples give 60000 samples, 7.5 seconds at 8000 per second.
                lgt = tempo * 600;
                break;
            case 11:
                piece = minorPiece;
                tempo = 100;
                lgt = tempo * 600;
                break;
            case 13:
                piece = testPiece;
                tempo = 100;
                lgt = tempo * 1440;
                break;
            case 14:
                piece = phrygianPiece;
                tempo = 66;
                // 66 * 60000 / 66 = 60000 samples, 909 ticks of 66 samples.
                lgt = tempo * 60000 / 66;
                break;
            case 15:
                if(midiPiece != null)
                {
                    piece = midiPiece.midi;
                    tempo = midiPiece.tempo;
                    // Length comes from the parsed piece, and its harmonic level, when below 9,
                    // replaces the current wave.
                    lgt = midiPiece.duration + 1000 - 200;
                    if(midiPiece.harm < 9)
                        harmonics(midiPiece.harm);
                    break;
                }
                else
                {
                    message = "No MIDI available";
                    return 1;
                }
            default:
                return 1;
        }

        // Reused when the length matches, so playing the same piece again allocates nothing.
        if(sampleSpecial == null || sampleSpecial.length != lgt)
            sampleSpecial = new byte[lgt];
        // Any change of piece, main note or tuning count means the stored bytes no longer match.
        if(specialPiece != piece
                || specialSelected != selected
                || specialReHz != AccordNote.reHzCnt)
        { // recompute only when piece, note or tuning changed

            specialPiece = piece;
            specialSelected = selected;
            specialReHz = AccordNote.reHzCnt;

            message = "Computing audio, please wait...";
            repaint();
            Thread.yield();

            // Skips the opening delay, whose bytes continue while their high bit is set; with the
            // single 0 of the built-in pieces, pos becomes 1.
            int pos = 0;
            while((piece[pos++] & 128) != 0);

            double d;
            int j;
            for(int i = 0; i < sampleSpecial.length; ++i)
            {
                d = 0;
                // With tempo 100 a tick is 100 samples, 12.5 ms, so a 60-tick step lasts 750 ms.
                if(i % tempo == 0) // one tick every tempo samples
                {
                    // Handles every event due on this tick: events separated by a 0 delay form one
                    // chord.
                    if(--clicks == 0)
                        while(clicks == 0)
                        {
                            int channel = piece[pos] & 3;
                            // Key relative to 60; with a main note from 1 to 11, it is moved by
                            // that note's chromatic offset given by circle2chrom.
                            int key = piece[pos+1] - 60;
                            byte setting = piece[pos+2];
                            if(specialSelected > 0 && specialSelected < 12)
                                key += AccordNote.circle2chrom(specialSelected);
                            // The pitch class (shifted by 48 to stay non-negative) is mapped back
                            // to a circle index, so each voice takes that note's frequency in the
                            // current tuning.
                            double mult_ = AccordNote.frequency(
                                       AccordNote.chrom2circle((key + 48) % 12));
                            // Divides by 2^(n/12), written as n * 100 cents over 1200, for the n
                            // semitones of transposition.
                            if(specialSelected > 0 && specialSelected < 12)
                                mult_ /= Math.pow(2,
                                  (double) AccordNote.circle2chrom(specialSelected)
                                         * 100 / 1200);
                            // Louder low notes: full level at key 0 and below, falling linearly to
                            // 0.70 at 24 semitones. Example: key 12 gives 1 - 0.30 * 0.5 = 0.85.
                            if(key <= 0) level[channel] = 1;
                            else if(key < 24)
                                level[channel] = 1 - 0.30 * ((double) key / 24);
                            else level[channel] = 0.70;
                            // Folds the key into one octave, doubling or halving the frequency per
                            // 12 semitones; this runs after the level was taken from the unfolded
                            // key.
                            while(key >= 12) { mult_ *= 2; key -= 12; }
                            while(key < 0) { mult_ /= 2; key += 12; }
                            // 0.045 is 360 / 8000, the table degrees per sample per hertz; a 440
                            // Hz voice advances 19.8 degrees per sample. Zero marks the voice
                            // silent.
                            if(setting != 0) mult[channel] = 0.045 * mult_;
                            else mult[channel] = 0.;
                            if(octava != 1) mult[channel] *= octava;
                            pos += 3;
                            // An event with no delay after it ends the piece; the huge count keeps
                            // any later tick from reading past the array.
                            if(pos >= piece.length)
                            {
                                clicks = 777777777; // end of piece
                                break;
                            }
                            clicks = piece[pos++];
                            // A delay with its high bit set continues into the next byte as a
                            // two-byte value of 7 bits each.
                            if((clicks & 128) != 0)
                                clicks = ((clicks & 127) << 7) + piece[pos++];
                            // A zero where the next status byte belongs is the end marker.
                            if(piece[pos] == 0)
                            {
                                clicks = 777777777; // end marker
                                break;
                            }
                        }
                }
                // Sums the active voices, each interpolated from the cycle table and scaled by its
                // level.
                for(int k = 0; k < 4; ++k)
                {
                    if(mult[k] == 0) continue;
                    double phase = mult[k] * i;
                    j = (int) phase;
                    d += level[k]
                       * (cycle[j%360] + (phase - j)
                          * (cycle[j%360+1] - cycle[j%360]));
                }
                sampleSpecial[i] = muLaw(d);
            }
        }

        // Reports the transposition for the main note (C when none is selected), the tuning label,
        // and whether the tuning was rotated.
        message = "Transpo=" + AccordNote.getTranspo(
                 (specialSelected >= 0) ? specialSelected : 0) + ", "
                 + tunings.labelSelected() +
                 ((AccordNote.currentRotation != 0) ? " +rotated" : " ");
        repaint();
        Thread.yield();
        // Duration at 8000 bytes per second plus a one-second margin.
        long turnoff = 1000 +
             System.currentTimeMillis() + sampleSpecial.length * 1000 / 8000;
        AudioData audio = new AudioData(sampleSpecial);
        AudioDataStream stream = new AudioDataStream(audio);
        AudioPlayer.player.start(stream);
        sounding = true;
        curStream = stream;
        return turnoff;
    }

    /**
     * Guards freq, continuous, updated, playMode and the special-play start, which the event
     * thread and the sound thread both use.
     */
    Object audioLock;

/**
Computes the sample for the requested frequencies if they changed
and starts playing it; returns false when nothing is to be played.
*/

    boolean doPlay()
// ------------------
    {
        double[] freq_;
        boolean update = false;
        int i;

            // copy the requested frequencies under the lock:

        synchronized (audioLock)
        {
            // Copies and scales under the lock so the synthesis below can run without holding it.
            if(freq != null)
            {
                freq_ = new double[freq.length];
                for(i = 0; i < freq.length; i++)
                {
                    // Converts Hz to table degrees per sample (360 / 8000 = 0.045), with the
                    // octave multiplier applied.
                    freq_[i] = 0.045 * freq[i];
                    if(octava != 1) freq_[i] *= octava;
                }
                // In play mode the request is consumed, so it sounds once; repeat mode leaves it
                // for the next pass.
                if(! continuous) freq = null;
                if(updated) update = true;
            }
            else freq_ = null;
            // Cleared even when nothing is posted, so a later request sets it afresh.
            updated = false;
        }

            // let other threads run:

        Thread.yield();

        if(freq_ != null)
        {
            // Without a new request the previous bytes in sample are replayed unchanged, which is
            // what repeat mode does.
            if(update)
            {
                double d;
                int pos;
                int cnt = freq_.length;

                // Each sample sums every note, interpolated from the cycle table; with at most
                // four notes of peak 0.23 the sum stays within 0.92.
                for(i = 0; i < lgt; i++)
                {
                    d = 0;
                    for(int k = 0; k < cnt; k++)
                    {
                        double phase = freq_[k] * i;
                        pos = (int) phase; // truncates, no big issue
                        d += cycle[pos%360] + (phase - pos)
                              * (cycle[pos%360+1] - cycle[pos%360]);
                    }
                    sample[i] = muLaw(d);
                }
            }
            if(samplesFile != null)
            {
                System.err.println("Sample updated");
            }
            // A fresh stream over the same buffer starts playback from its first byte.
            AudioDataStream stream = new AudioDataStream(playable);
            AudioPlayer.player.start(stream);
            sounding = true;
            curStream = stream;
            return true;
        }
        else return false;
    }

/**
Sound thread: plays special pieces, reads console-entered tunings
and plays the selected notes until stopped.
*/

    public void run()
// ----------------
    {
        try {
            // Priority 4 is below the default of 5, so synthesis yields to the interface.
            Thread.currentThread().setPriority(4);
        } catch(Exception ee) {
            System.out.println("Couldn't reduce audio task priority -- no big issue");
        }

        while(true)
        {
            try
            {
                // Console tuning: the reference pitch and the tuning selection are released first,
                // because typed frequencies override both.
                if(specialPlay == 117)
                {
                    if(reference >= 0) {
                        free.selectMain();
                        reference = -1;
                        referenceSelected = -1;
                    }
                    if(tuned) {
                        tunings.deselect();
                        tuned = false;
                    }

                    System.out.println("Enter frequencies, from C....F");
                    double d;
                    try
                    {
                        DataInputStream in = new DataInputStream(System.in);
                        // Reads twelve values, one per line, into notes 0 to 11; a bad or missing
                        // line ends the reading, and the values read so far stay applied.
                        for(int i = 0; i < 12; ++i)
                        {
                            d = Double.valueOf(in.readLine()).doubleValue(); // yuk, JDK 1.0
                            AccordNote.notes[i].reHz(d);
                        }
                    }
                    catch(Exception e2)
                    {
                        System.out.println("Input error: " + e2);
                    }

                    AccordNote.reHzAll(reference,referenceSelected);
                    message = "Custom tuning set";
                    specialPlay = 0;
                    repaint();
                    // Goes back to the loop top without playing anything this pass.
                    continue;
                }

                if(specialPlay > 0)
                {
                    switch(specialPlay)
                    {
                        case 10: // major
                        case 11: // minor
                        case 13: // circle test piece
                        case 14: // phrygian
                        case 15: // MIDI
                            // doSpecial and doOther return the end time; the default case only
                            // waits one second.
                            turnoff = doSpecial(specialPlay);
                            break;
                        case 12:
                            turnoff = doOther(specialPlay);
                            break;
                        default:
                            turnoff = 1000 + System.currentTimeMillis();
                    }
                    repaint(226,285,15,30);
                    // Polls every 500 ms; once the end time has passed, turnoff becomes 0 and the
                    // special button is deselected under the lock, which ends the loop.
                    while(turnoff > 0)
                    {
                        Thread.sleep(500); // recheck
                        if(turnoff < System.currentTimeMillis())
                        {
                            synchronized(audioLock)
                            {
                                turnoff = 0;
                                special.deselect();
                                repaint();
                                Thread.yield();
                            }
                        }
                    }
                    // Clearing specialPlay lets the mouse handler accept a new special piece.
                    specialPlay = 0;
                    if(curStream != null) AudioPlayer.player.stop(curStream);
                    curStream = null;
                    sounding = false;
                    repaint(226,285,15,30);
                }
                else if(doPlay())
                {
                    repaint(226,285,15,30);
                    // The sample's length in milliseconds at 8 bytes per ms, plus 50 ms; 8000
                    // bytes give 1050 ms.
                    int t = 50 + sample.length/8;
                    Thread.sleep(t); // wait for the sample to finish
                    if(curStream != null) AudioPlayer.player.stop(curStream);
                    curStream = null;
                    sounding = false;
                    repaint(226,285,15,30);
                }
                else Thread.sleep(50);
            }
            catch(Exception e)
            {
                System.out.println("Sound thread exception: " + e);
                // Any exception, including an interrupted sleep, ends the thread here.
                return;
            }
        }
    }

    /**
     * Tables are indexed by circle position (C, G, D, A, E, B, F#, C#, G#, D#, A#, F) and give
     * cents from equal temperament. Here each fifth upward adds 1.955: D is 3.91, G# 15.64, D#
     * -5.865.
     */
    static final double[] cents0 = {
        0, FIFTH_DELTA, 2 * FIFTH_DELTA, 3 * FIFTH_DELTA, 4 * FIFTH_DELTA, 5 * FIFTH_DELTA,
        6 * FIFTH_DELTA, 7 * FIFTH_DELTA, 8 * FIFTH_DELTA,
        -3 * FIFTH_DELTA, -2 * FIFTH_DELTA, -FIFTH_DELTA
    };
    /**
     * Pure fifths and pure major thirds from C. Example: E is -13.686; B is E + a fifth, 1.955 -
     * 13.686 = -11.731; C# is A plus a third, -2 * 13.686 - 1.955 = -29.327.
     */
    static final double[] cents1 = {
        0, FIFTH_DELTA, 2 * FIFTH_DELTA,
        -THIRD_MAJOR_DELTA - FIFTH_DELTA,
        -THIRD_MAJOR_DELTA,
        FIFTH_DELTA - THIRD_MAJOR_DELTA,
        2 * FIFTH_DELTA - THIRD_MAJOR_DELTA,
        -2 * THIRD_MAJOR_DELTA - FIFTH_DELTA,
        -2 * THIRD_MAJOR_DELTA,
        THIRD_MAJOR_DELTA + FIFTH_DELTA, THIRD_MAJOR_DELTA + 2 * FIFTH_DELTA, -FIFTH_DELTA };
    /**
     * Each fifth narrowed to -5.2137 cents, so n fifths up give n times that and the three flat
     * notes take negative multiples.
     */
    static final double[] cents2 = {
        0, FIFTH_SALINAS, 2 * FIFTH_SALINAS, 3 * FIFTH_SALINAS, 4 * FIFTH_SALINAS,
        5 * FIFTH_SALINAS, 6 * FIFTH_SALINAS, 7 * FIFTH_SALINAS, 8 * FIFTH_SALINAS,
        -3 * FIFTH_SALINAS,
        -2 * FIFTH_SALINAS,
        -FIFTH_SALINAS };
    /**
     * Same layout with -3.4215 per fifth; E, four fifths up, comes to -13.686, a pure major third.
     */
    static final double[] cents3 = {
        0, FIFTH_MEAN, 2 * FIFTH_MEAN, 3 * FIFTH_MEAN, 4 * FIFTH_MEAN, 5 * FIFTH_MEAN,
        6 * FIFTH_MEAN, 7 * FIFTH_MEAN, 8 * FIFTH_MEAN,
        -3 * FIFTH_MEAN,
        -2 * FIFTH_MEAN,
        -FIFTH_MEAN };
    static final double[] cents4 = {
        0, FIFTH_SILBER, 2 * FIFTH_SILBER, 3 * FIFTH_SILBER, 4 * FIFTH_SILBER,
        5 * FIFTH_SILBER, 6 * FIFTH_SILBER, 7 * FIFTH_SILBER, 8 * FIFTH_SILBER,
        -3 * FIFTH_SILBER,
        -2 * FIFTH_SILBER,
        -FIFTH_SILBER };
    /**
     * C to E in -3.4215 steps; B and F# a pure fifth above E and B (-11.731, -9.776); C# to F
     * counted down from C in pure fifths.
     */
    static final double[] cents5 = {
        0, FIFTH_MEAN, 2 * FIFTH_MEAN, 3 * FIFTH_MEAN, 4 * FIFTH_MEAN,
        FIFTH_DELTA - THIRD_MAJOR_DELTA,
        2 * FIFTH_DELTA - THIRD_MAJOR_DELTA,
        -5 * FIFTH_DELTA,
        -4 * FIFTH_DELTA,
        -3 * FIFTH_DELTA,
        -2 * FIFTH_DELTA,
        -FIFTH_DELTA
    };
    /**
     * Each fifth from F to B is 1.955 cents below equal, so 3.91 below pure (F 5.865 down to B
     * -5.865); the other fifths, B back round to F, are pure.
     */
    static final double[] cents6 = {
        2 * FIFTH_DELTA,
        FIFTH_DELTA,
        0,
        -FIFTH_DELTA,
        -2 * FIFTH_DELTA,
        -3 * FIFTH_DELTA,
        -2 * FIFTH_DELTA,
        -FIFTH_DELTA,
        0,
        FIFTH_DELTA,
        2 * FIFTH_DELTA,
        3 * FIFTH_DELTA
    };
    /**
     * Fifths C-G, G-D, D-A and B-F# are 3.91 cents below equal (5.865 below pure); the other eight
     * are pure, so A to E goes from -11.73 to -9.775.
     */
    static final double[] cents7 = {
        0, -2 * FIFTH_DELTA, -4 * FIFTH_DELTA, -6 * FIFTH_DELTA,
        -5 * FIFTH_DELTA, -4 * FIFTH_DELTA,
        -6 * FIFTH_DELTA, -5 * FIFTH_DELTA, -4 * FIFTH_DELTA, -3 * FIFTH_DELTA,
        -2 * FIFTH_DELTA, -FIFTH_DELTA };
    static final double[] cents8 = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * The only table that is not final: filled by uppercase parameter keys and by the
     * copy-to-custom keys, and used by the custom button.
     */
    static double[] cents9 = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

/**
Sun audio (.au) header parts for writing samples.au.
*/

    static final byte[] auHeader0 = { 0x2e,0x73,0x6e,0x64, 0,0,0,0x20, 0 };
    /**
     * The first header part ends with the top byte of the data size, and the next three bytes are
     * written from lgt + 600; with these 20 bytes the header is 32 bytes long.
     */
    static final byte[] auHeader1 = {
         0,0,0,1,           // mu law
         0,0,31,0x40,       // sample rate
         0,0,0,1,           // 1 channel
         0,0,0,0,           // no annotation
         0,0,0,0
    };

/**
Handles mouse and keyboard events.
*/

    public boolean handleEvent(Event e)
// ---------------------------------
    {
        // Holds the parameter string for the uppercase keys.
        String s;

        switch(e.id)
        {
            // Reached from the frame built in main; stops the sound thread, then exits.
            case Event.WINDOW_DESTROY:
                System.out.println("Event.WINDOW_DESTROY");
                if(soundThread != null)
                {
                    soundThread.stop(); // may throw ThreadDeath
                    System.out.println("Sound thread stopped");
                    soundThread = null;
                }
                System.exit(0);
                break;

            // Breaks out of the switch so the press position is stored at the end.
            case Event.MOUSE_DOWN:
                break;

            case Event.MOUSE_MOVE:
                // Remembered for the arrow keys, then treated like the ignored events below.
                hammerX = e.x;
                hammerY = e.y;
                // fall through
            case Event.KEY_RELEASE:
            case Event.KEY_ACTION_RELEASE:
            case Event.MOUSE_EXIT:
            case Event.LOST_FOCUS:
                return true;

            case Event.KEY_ACTION:
                // While run waits for console input, keys only repeat the prompt.
                if(specialPlay == 117)
                {
                    message = "Enter frequencies in Java console";
                    repaint();
                    return true;
                }
                switch(e.key)
                {
                    case Event.UP:
                    case Event.DOWN:
                    {
                            // retune the note under the cursor, or the
                            // whole pitch with Meta/Alt:

                        AccordBouton button;
                        int note;
                        if((button = circle.near(hammerX,hammerY)) != null
                                && button.getIndex() < 12)
                            note = button.getIndex();
                        else
                            note = -1;
                        int delta;
                        // One step per press, five with Shift, passed to deltaCents for the note
                        // or rePitch for the whole scale.
                        if(e.key == Event.UP)
                            delta = ((e.modifiers & Event.SHIFT_MASK) == 0) ? 1 : 5;
                        else
                            delta = ((e.modifiers & Event.SHIFT_MASK) == 0) ? -1 : -5;
                        if((e.modifiers & (Event.META_MASK | Event.ALT_MASK)) == 0)
                        {
                            if(note >= 0)
                            {
                                AccordNote.notes[note].deltaCents(delta);
                                if(tuned) {
                                    tunings.deselect();
                                    tuned = false;
                                }
                                AccordNote.reHzAll(reference,referenceSelected);
                                // A note under the cursor that is not selected is briefly put in a
                                // free secondary slot, so the change is heard within the current
                                // chord; the slot is freed right after requestPlay.
                                if(button.selected() == AccordBouton.unSelect && selected >= 0)
                                {
                                    for(int i = 0; i < secondary.length; i++)
                                    {
                                        if(secondary[i] < 0)
                                        {
                                            secondary[i] = button.getIndex();
                                            requestPlay();
                                            secondary[i] = -1;
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    requestPlay();
                                }
                            }
                            else
                            {
                                message = "! Cursor not on note";
                            }
                        }
                        else
                        {
                            // Moving the whole pitch is refused while any fixed reference (0 to 5)
                            // is chosen; only free (6) or none allows it.
                            if(reference != 6 && reference >= 0)
                            {
                                message = "! Pitch is constrained";
                            }
                            else
                            {
                                AccordNote.rePitch(delta);
                                requestPlay();
                            }
                        }
                        repaint();
                        break;
                    }
                    case Event.LEFT:
                    case Event.RIGHT:
                    {
                            // transpose the selection, or rotate
                            // the tuning with Meta/Alt:

                        int step;
                        // Steps are in circle positions: 1 is a fifth up and 7 is a semitone up;
                        // 11 and 5 are their inverses modulo 12. Example: A (3) with Shift and
                        // Right becomes A# (10).
                        if(e.key == Event.RIGHT)
                            step = ((e.modifiers & Event.SHIFT_MASK) == 0) ? 1 : 7;
                        else
                            step = ((e.modifiers & Event.SHIFT_MASK) == 0) ? 11 : 5;
                        if((e.modifiers & (Event.META_MASK | Event.ALT_MASK)) != 0)
                        {
                            AccordNote.rotateTuning(step);
                            AccordNote.reHzAll(reference,referenceSelected);
                        }
                        else if(selected >= 0)
                        {
                            // Moves the main note and every filled secondary by the same step, so
                            // the chord keeps its shape.
                            selected = (selected + step) % 12;
                            AccordNote.setMainSelect(selected);
                            circle.selectMain(selected);
                            for(int i = 0; i < secondary.length; i++)
                            {
                                if(secondary[i] >= 0)
                                {
                                    secondary[i] = (secondary[i] + step) % 12;
                                    circle.selectSecond(secondary[i]);
                                }
                                AccordNote.setSecondSelect(secondary);
                            }
                        }
                        requestPlay();
                        repaint();
                        break;
                    }
                    default:
                        break;
                }
                return true;

            case Event.KEY_PRESS:
                if(specialPlay == 117)
                {
                    message = "Enter frequencies in Java console";
                    repaint();
                    return true;
                }
                // While an entry field is open, keys edit it instead of running commands.
                if(dataEntryNote >= 0)
                {
                    if(e.key == Event.BACK_SPACE)
                    {
                        if(dataEntry.length() > 0)
                            dataEntry = dataEntry.substring(0,dataEntry.length()-1);
                    }
                    else if(e.key == 13 || e.key == 10)
                    {
                        try {
                            // Negative values are rejected for Hz and for the milliwatt tone,
                            // while cents may be negative; a parse failure leaves the entry open
                            // for correction.
                            double d = Double.valueOf(dataEntry).doubleValue();
                            if(d < 0 && (dataEntryNote == 12 || ! dataEntryCents))
                                throw new NumberFormatException("negative Hz");
                            if(dataEntryNote == 12)
                            {
                                // The change in milliFreq makes doOther recompute the tone on its
                                // next call.
                                milliFreq = d;
                            }
                            else
                            {
                                if(dataEntryCents) {
                                    AccordNote.notes[dataEntryNote].reCents(d);
                                    } else {
                                    AccordNote.notes[dataEntryNote].reHz(d);
                                    // Typing Hz into the reference note, or under a mean or free
                                    // reference (4 and up), drops back to free pitch.
                                    if(dataEntryNote == referenceSelected
                                        || reference >= 4)
                                    {
                                        free.selectMain();
                                        reference = -1;
                                        referenceSelected = -1;
                                    }
                                }
                                if(tuned) {
                                    tunings.deselect();
                                    tuned = false;
                                }
                                AccordNote.reHzAll(reference,referenceSelected);
                            }
                            dataEntryNote = -1;
                            dataEntry = "";
                        } catch (Exception ee) {
                            message = "! Cannot parse value; please correct";
                        }
                    }
                    else
                    {
                        // At most 10 characters, from the sign, digit and separator set.
                        if((dataEntry.length() < 10)
                                && (".,-+0123456789".indexOf(e.key) >= 0))
                        {
                            dataEntry = dataEntry + new Character((char) e.key).toString();
                        }
                    }
                    repaint();
                }

                else if(e.key == 'd')
                {
                    tunings.dump();
                    pitch.dump();
                    AccordNote.dump();
                    System.out.println("");
                }
                else if(e.key == '-')
                {
                    octava /= 2;
                    message = "Octave down: mult=" + octava;
                    // Changing specialReHz invalidates the cached special piece, so it is rendered
                    // again at the new octave.
                    specialReHz -= 1;
                    requestPlay();
                    repaint();
                    return true;
                }
                else if(e.key == '+')
                {
                    octava *= 2;
                    // 1 or less gets a plain notice; 2 and up gets the aliasing caution.
                    if(octava < 1.1)
                    {
                        message = "Octave up: mult=" + octava;
                    }
                    else
                    {
                        message = "Caution: aliasing problems (" + octava;
                    }
                    specialReHz -= 1;
                    requestPlay();
                    repaint();
                    return true;
                }
                else if(e.key == '~')
                {
                    Random rand = new Random();
                    for(int i = 0; i < 12; ++i)
                    {
                        // nextInt() % 4 lies in -3 to 3, so each note moves by up to 3 steps
                        // either way.
                        AccordNote.notes[i].deltaCents(rand.nextInt() % 4);
                    }
                    if(tuned)
                    {
                        tunings.deselect();
                        tuned = false;
                    }
                    AccordNote.reHzAll(reference,referenceSelected);
                    requestPlay();
                    repaint();
                    return true;
                }

                    // digits set the harmonic content of the wave:

                else if(e.key >= '0' && e.key <= '9')
                {
                    wave = 0; // sine
                    // '0' gives a pure sine and '9' the richest wave; see harmonics(int).
                    harmonics(e.key - '0');
                    message = "Wave: sine with new harmonics";
                    specialReHz -= 1;
                    requestPlay();
                    repaint();
                    return true;
                }

                else if(e.key == 'l')
                {
                    // 16000 bytes are two seconds; run's wait grows to 2050 ms because it uses
                    // sample.length.
                    sample = new byte[16000];
                    playable = new AudioData(sample);
                    lgt = 16000;
                    updated = true; // recomputed into the new buffer
                }

                else if(e.key == 'w')
                {
                    // Prints the twelve current frequencies to the console.
                    for(int i = 0; i < 12; ++i) System.out.println(AccordNote.notes[i].hz);
                    return true;
                }

                    // read a MIDI file:

                else if(e.key == 'm')
                {
                    // Reads input.midi from the working directory; AccordMidi reports errors in
                    // the console.
                    midiPiece = AccordMidi.parseMidi("input.midi");
                    specialReHz -= 1;
                    if(midiPiece == null)
                    {
                        message = "MIDI not read, see Java console";
                    }
                    else
                    {
                        message = "MIDI read in";
                    }
                    repaint();
                }

                    // write the current sample to samples.au:

                else if ((e.key == 'p' || e.key == 'a') && appletBase == null)
                { // stand-alone only
                    int lgt;
                    byte[] sample;
                    // 'a' writes the chord buffer, 'p' the last rendered special piece.
                    if(e.key == 'a') {
                        lgt = this.lgt;
                        sample = this.sample;
                    } else {
                        if(sampleSpecial == null) { // no special piece played yet
                            message = "! No special play to write";
                            repaint();
                            return true;
                        }
                        lgt = sampleSpecial.length;
                        sample = sampleSpecial;
                    }
                    try
                    {
                        // Header is written only when the file is created; later writes append,
                        // and the size is rewritten below.
                        if(samplesFile == null)
                        {
                            FileOutputStream newFile = new FileOutputStream("samples.au");
                            samplesFile = new BufferedOutputStream(newFile);
                            samplesFile.write(auHeader0);
                            // Three low bytes of lgt + 600, the data plus 300 padding bytes each
                            // side.
                            samplesFile.write((byte) ((lgt + 600) >> 16));
                            samplesFile.write((byte) ((lgt + 600) >> 8));
                            samplesFile.write((byte) (lgt + 600));
                            samplesFile.write(auHeader1);
                        }
                        int sum = 0;
                        int offset = 0;
                        // 300 bytes of 255, which muLaw gives for silence, around each sample.
                        for(int i = 0; i < 300; ++i) samplesFile.write(255);

                        byte b;
                        for(int i = 0; i < lgt; ++i)
                        {
                            samplesFile.write(sample[i]);
                            // XOR checksum and a signed sum: inverting undoes the mu-law
                            // inversion, then the sign bit picks whether the 7-bit code is added
                            // or subtracted.
                            sum ^= sample[i];
                            b = (byte) (sample[i] ^ 255);
                            if((b & 128) != 0) offset -= b & 127;
                            else offset += b & 127;
                        }
                        for(int i = 0; i < 300; ++i) samplesFile.write(255);


                        samplesFile.flush();
                        // Rewrites the size at offset 8 as file length minus the 32-byte header,
                        // so it covers every appended block.
                        RandomAccessFile header = new RandomAccessFile("samples.au","rw");
                        header.seek(8); // data size
                        header.writeInt((int) header.length() - 32);
                        header.close();

                        System.out.println("Sample written, lgt=" + lgt +
                                     ", sum=" + Integer.toString(sum) +
                                     ", offset=" + Integer.toString(offset));
                        message = "Sample written";
                        repaint();
                        return true;
                    }
                    catch(Exception ee2)
                    {
                        System.err.println("IO exception: " + ee2);
                    }
                }

                else if(e.key == 'r')
                {
                    message = "Enter frequencies in Java console";
                    // Hands the input to the sound thread, which reads the console.
                    specialPlay = 117;
                    repaint();
                }


                else if(e.key >= 'A' && e.key <= 'Z')
                {
                    String param = new Character((char) e.key).toString();
                    s = null;
                    // Stand-alone has no parameters, so a fixed string with a name and 12 values
                    // is used for every letter.
                    if(appletBase == null)
                        s = "name;0;1;2;3;4;5;6;7;8;9;10;11" ;
                    else
                        s = this.getParameter(param);

                    if(s == null)
                    {
                        message = "! No such parm: " + param;
                    }
                    else
                    {
                        StringTokenizer st = new StringTokenizer(s,";");
                        // Needs a name plus 12 values, split on semicolons.
                        if(st.countTokens() == 13)
                        {
                            String name = st.nextToken();
                            message = "Loading \"" + name + "\" (parm: " + param;
                            for(int i = 0; i < 12; ++i)
                            {
                                try
                                {
                                    cents9[i] = (Double.valueOf(st.nextToken())).
                                                                    doubleValue();
                                    // Folds each value into -50 to 50 cents by whole semitones.
                                    // Example: 130 becomes 30, -75 becomes 25.
                                    while(cents9[i] < -50)
                                        cents9[i] += 100;
                                    while(cents9[i] > 50)
                                        cents9[i] -= 100;
                                }
                                catch(Exception ee)
                                {
                                    // A bad value keeps that slot's previous content and labels
                                    // the tuning "errored".
                                    message = "! Non-numeric data in parm: "
                                        + param;
                                    name = "errored";
                                }
                            }
                            // The result is shown and used as the custom tuning.
                            custom.selectMain();
                            custom.setLabel(name);
                            tuned = true;
                            AccordNote.reTuneAll(cents9);
                            AccordNote.reHzAll(reference,referenceSelected);
                            requestPlay();
                        }
                        else
                        {
                            message = "! Not enough data in parm: " + param;
                        }
                    }
                    repaint();
                }

                    // other lower-case keys copy the current
                    // tuning into the custom one:

                else if(e.key >= 'c')
                {
                    // Reached by keys at or above 'c' not matched earlier; copies the current
                    // adjusted cents into the custom table so the tuning can be selected again.
                    for(int i = 0; i < 12; i++)
                        cents9[i] = AccordNote.getAdjCents(i);
                    custom.selectMain();
                    custom.setLabel("user");
                    tuned = true;
                    AccordNote.reTuneAll(cents9);
                    AccordNote.reHzAll(reference,referenceSelected);
                    requestPlay();
                    repaint();
                    return true;
                }
                return true;

            case Event.MOUSE_UP:
            {
                if(specialPlay == 117)
                {
                    message = "Enter frequencies in Java console";
                    repaint();
                    return true;
                }

                    // a click: released near where it went down

                if((e.x - mouse_x) * (e.x - mouse_x)
                        + (e.y - mouse_y) * (e.y - mouse_y) < 72)
                {
                    if(dataEntryNote >= 0)
                    {
                        dataEntryNote = -1;
                        dataEntry = "";
                    }
                    AccordBouton button;
                    if((button = circle.near(e.x,e.y)) != null)
                    {
                        // A plain click, no main note yet, or the centre button selects that one
                        // note alone and clears the chord.
                        if(e.modifiers == 0 || selected < 0 || button.getIndex() >= 12)
                        {
                            button.selectMain();
                            for(int i = 0; i < secondary.length; i++)
                                secondary[i] = -1;
                            if(button.getIndex() < 12)
                            {
                                selected = button.getIndex();
                                AccordNote.setMainSelect(selected);
                                requestPlay();
                            }
                            else
                            {
                                selected = -1;
                                AccordNote.setMainSelect(selected);
                                requestPlay();
                            }
                        }
                        else if(button.selected() == AccordBouton.mainSelect)
                        {
                                // main note removed: first secondary takes over
                            button.deselect();
                            // Clicking the main note with a modifier promotes the first secondary
                            // and shifts the rest forward; with no secondary, selected becomes -1.
                            selected = secondary[0];
                            for(int i = 0; i < secondary.length - 1; i++)
                                secondary[i] = secondary[i+1];
                            secondary[secondary.length-1] = -1;
                            AccordNote.setMainSelect(selected);
                            AccordNote.setSecondSelect(secondary);
                            if(selected >= 0)
                            {
                                circle.promoteMain(selected);
                                requestPlay();
                            }
                        }
                        else if(button.selected() == AccordBouton.secondSelect)
                        {
                            boolean found = false;
                            button.deselect();
                            // Removes the clicked secondary and shifts later ones down. Example:
                            // [2, 5, 7] without 5 becomes [2, 7, -1].
                            for(int i = 0; i < secondary.length - 1; i++)
                            {
                                if(button.getIndex() == secondary[i])
                                    found = true;
                                if(found)
                                    secondary[i] = secondary[i+1];
                            }
                            secondary[secondary.length-1] = -1;
                            AccordNote.setSecondSelect(secondary);
                            requestPlay();
                        }
                        else if(button.selectSecond())
                        {
                            // Puts the new secondary in the first free slot, keeping filled slots
                            // at the front.
                            for(int i = 0; i < secondary.length; i++)
                            {
                                if(secondary[i] < 0)
                                {
                                    secondary[i] = button.getIndex();
                                    AccordNote.setSecondSelect(secondary);
                                    break;
                                }
                            }
                            requestPlay();
                        }
                        else
                        {
                            message = "! Maximum " + Integer.toString(secondary.length + 1)
                                + " notes (for now)";
                        }
                    }
                    else if((button = modes.near(e.x,e.y)) != null)
                    {
                        button.selectMain();
                        setPlayMode(button.getIndex());
                    }
                    else if((button = pitch.near(e.x,e.y)) != null)
                    {
                        button.selectMain();
                        reference = button.getIndex();
                        // A440, A415 and A466 hold circle index 3 (A) at the chosen pitch.
                        if(reference == 0 || reference == 1 || reference == 2)
                        {
                            referenceSelected = 3; // fixed pitches refer to A
                        }
                        else if(reference == 3)
                        {
                            // "selected" holds the current main note; without one it falls back to
                            // free.
                            if(selected >= 0)
                            {
                                referenceSelected = selected;
                                AccordNote.noteSelected(selected);
                            }
                            else
                            {
                                free.selectMain();
                                reference = -1;
                                referenceSelected = -1;
                            }
                        }
                        AccordNote.reHzAll(reference,referenceSelected);
                        requestPlay();
                    }
                    else if((button = tunings.near(e.x,e.y)) != null)
                    {
                        button.selectMain();
                        tuned = true;
                        // Button index selects the cents table with the same number.
                        switch(button.getIndex())
                        {
                            case 0:
                                AccordNote.reTuneAll(cents0);
                                break;
                            case 1:
                                AccordNote.reTuneAll(cents1);
                                break;
                            case 2:
                                AccordNote.reTuneAll(cents2);
                                break;
                            case 3:
                                AccordNote.reTuneAll(cents3);
                                break;
                            case 4:
                                AccordNote.reTuneAll(cents4);
                                break;
                            case 5:
                                AccordNote.reTuneAll(cents5);
                                break;
                            case 6:
                                AccordNote.reTuneAll(cents6);
                                break;
                            case 7:
                                AccordNote.reTuneAll(cents7);
                                break;
                            case 8:
                                AccordNote.reTuneAll(cents8);
                                break;
                            case 9:
                                AccordNote.reTuneAll(cents9);
                                break;
                            default:
                                break;
                        }
                        AccordNote.reHzAll(reference,referenceSelected);
                        repaint();
                        requestPlay();
                    }
                    else if((button = special.near(e.x,e.y)) != null)
                    {
                        // Starts a piece only when none is selected or running; repeat mode is
                        // switched to play, so the chord loop does not resume after the piece.
                        if(special.selected() < 1 && specialPlay == 0)
                        {
                            synchronized(audioLock)
                            {
                                if(playMode > 1)
                                {
                                    play.selectMain();
                                    playMode = 1;
                                    continuous = false;
                                }
                                button.selectMain();
                                specialPlay = 10 + button.getIndex();
                            }
                        }
                    }
                    else if(milliRect.inside(e.x,e.y))
                    {
                        dataEntryNote = 12;
                        dataEntry = AccordNote.format(milliFreq,3);
                        message = "Modify frequency, then ENTER/RETURN";
                        repaint();
                    }
                    else if(freqsRect.inside(e.x,e.y))
                    {
                        // Row from the click height; the cents or Hz value fills the entry field.
                        dataEntryNote = (e.y - 25) / 20;
                        if(e.x < 495)
                        {
                            dataEntry = AccordNote.format(
                                AccordNote.notes[dataEntryNote].adjustCents,3);
                            dataEntryCents = true;
                        }
                        else
                        {
                            dataEntry = AccordNote.format(
                                AccordNote.notes[dataEntryNote].hz,3);
                            dataEntryCents = false;
                        }
                        message = "Modify freq/cents, then ENTER/RETURN";
                        repaint();
                    }
                    else if(e.x > 545 && e.y > 415 && appletBase == null)
                    {
                        if(soundThread != null) soundThread.stop();
                        System.exit(0);
                    }
                    repaint();
                }
                // Clears the press so the next release needs a new press.
                mouse_x = -33;
                mouse_y = -33;
                return true;
            }

            case Event.MOUSE_ENTER:
                // Takes keyboard focus so keys reach this handler.
                requestFocus();
                return true;

            case Event.ACTION_EVENT:
                return true;

            case Event.GOT_FOCUS:
                return true;

            default:
                // Events not handled are passed to the enclosing container.
                return getParent().handleEvent(e);
        }

            // remember where the mouse went down:

        mouse_x = e.x;
        mouse_y = e.y;

        return true;
    }

/**
Lets one run the application outside a Web browser.
*/

    public static void main(String args[])
    {
        final Accord acc = new Accord();
        // Sends the window's close event to the applet's handler, which stops the sound thread and
        // exits.
        Frame f = new Frame("Accord") { // hands its close box on to the applet
            public boolean handleEvent(Event e) {
                return (e.id == Event.WINDOW_DESTROY) ? acc.handleEvent(e) : super.handleEvent(e);
            }
        };
        // Called by hand because no browser does it; with no applet context, init sets stand-alone
        // mode.
        acc.init();
        acc.start();
        f.add("Center", acc);
        f.resize(610,470);
        f.show();
    }
}
