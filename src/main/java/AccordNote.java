/*
 * Keeps a shared table of twelve notes of a tuning, each with a fixed base pitch in cents (a
 * multiple of 100), an adjustment in cents and a derived frequency, and draws them with AWT
 * Graphics. init must run first: it allocates the static notes array, which each constructor fills
 * by index. The tuning operations change adjustCents or the global shift freqAdjCents and
 * recompute hz. paint draws everything and records what it drew in the displayed* fields, so that
 * update can redraw only what changed. The interval columns compare up to three secondary selected
 * notes with the main selected note.
 */
import java.awt.Font;
import java.awt.Graphics;

//==========================================
//AccordNote class for jaccord applet
//==========================================
final class AccordNote {

  // globals
  static AccordNote[] notes;
  /**
   * meanCents is the sum, not the average, of all twelve adjustCents as set by reMean, and the
   * display divides it by 12; freqAdjCents is a shift added to every note's pitch; freqAdjSelected
   * holds the total offset captured by noteSelected.
   */
  static double meanCents, freqAdjCents,freqAdjSelected;
  /**
   * Values drawn last, compared in update to decide whether the summary text must be redrawn.
   */
  static double displayedMeanCents, displayedFreqAdjCents;
  static int currentRotation, displayedRotation;
  /**
   * Slot 0 is the main note and slots 1 to 3 are secondary notes; -1 marks an empty slot.
   */
  static int[] selectedNotes = {-1, -1, -1, -1};
  static int[] displayedNotes = {-1, -1, -1, -1};
  /**
   * Per slot, the interval in cents above the main note and its deviation from the matched
   * reference interval; slot 0 is never computed.
   */
  static int[] computedIntCents = {0, 0, 0, 0};
  static int[] computedDevCents = {0, 0, 0, 0};
  /**
   * Starting at notAvail makes the first updateIntervals treat every slot as changed.
   */
  static int[] displayedIntCents = {7777, 7777, 7777, 7777};
  /**
   * Index of the note whose frequency is drawn bold as the pitch reference; -1 means none.
   */
  static int pitchRef = -1, displayedPitchRef = -1;
  static final int notAvail = 7777;

  /**
   * Counts frequency recomputations; it is only ever incremented here.
   */
  static int reHzCnt;

  String name,transpo ;
  double baseCents, adjustCents, hz;
  double displayedCents, displayedHz;
  String displayedName, displayedCircName;
  /**
   * y is the note's row in the list; cx and cy place its name on the circle.
   */
  int y, cx, cy;

  /**
   * Registers itself in notes[i] before reHz, so notes must already be allocated, and hz uses
   * whatever freqAdjCents holds at that moment.
   */
  AccordNote(int i, int bc, int y0, int cx0, int cy0 ) {
    baseCents = bc;
    y = y0;
    cx = cx0;
    cy = cy0;
    adjustCents = 0;
    notes[i] = this;

    reHz();
  }

  //------------------------------------
  // init()
  //------------------------------------
  static void init() {

    notes = new AccordNote[12];
    // Base cents follow the circle of fifths, index i getting 700*i mod 1200; for example index 3
    // gets 2100 - 1200 = 900, which reHz maps to 440 Hz when all offsets are zero.
    new AccordNote( 0, 0, 40, 270, 15);
    new AccordNote( 1, 700, 60, 310, 26);
    new AccordNote( 2, 200, 80, 339, 55);
    new AccordNote( 3, 900, 100, 350, 95);
    new AccordNote( 4, 400, 120, 339, 135);
    new AccordNote( 5, 1100, 140, 310, 164);
    new AccordNote( 6, 600, 160, 270, 175);
    new AccordNote( 7, 100, 180, 230, 164);
    new AccordNote( 8, 800, 200, 201, 135);
    new AccordNote( 9, 300, 220, 190, 95);
    new AccordNote(10, 1000, 240, 201, 55);
    new AccordNote(11, 500, 260, 230, 26);

    meanCents = 0;
    freqAdjCents = 0;
    setMainSelect(-1);
    currentRotation = 0;
    // With rotation 0, base 9 puts names[9..20] on notes 0..11, so notes[0] is "C", notes[3] is
    // "A" and notes[9] is "Eb".
    renameAll(currentRotation + 9);
  }

  /**
   * Twenty-five names in fifths order; renameAll takes a window of twelve consecutive entries.
   */
  static String names[] =
  { "Dbb", "Abb", "Ebb", "Bbb", "Fb", "Cb",
    "Gb", "Db", "Ab", "Eb", "Bb", "F",
    "C", "G", "D", "A", "E", "B",
    "F#", "C#", "G#", "D#", "A#", "E#", "B#" };

  /**
   * Parallel to names, index for index, so a note's transposition text matches its name.
   */
  static String transpos[] =
  { "+ dim 2nd", "+ dim 6th", "+ dim 3rd", "- aug 2nd", "+ dim 4th", "- semitone",
    "+ dim 5th", "+ min 2nd", "+ min 6th", "+ min 3rd", "- maj 2nd", "+ per 4th",
    "none", "+ per 5th", "+ maj 2nd", "- min 3rd", "+ maj 3rd", "- min 2nd",
    "+ aug 4th", "+ semitone", "+ aug 5th", "+ aug 2nd", "- dim 3rd", "+ aug 3rd",
    "+ aug 7th" };

  /**
   * Reducing base to at most 12 keeps base + 11 within the 25 entries; for example base 20 becomes
   * 8 and names[8..19] are used.
   */
  static void renameAll(int base) {

    // fix base value
    while (base > 12) base -= 12;

    for (int i = base; i < base + 12; i++)
      notes[i % 12].name = names[i];

    for (int i = base; i < base + 12; i++)
      notes[i % 12].transpo = transpos[i];

  } // renameAll(int base)

  static String getTranspo(int note) {

    // Indices outside 0..11, such as the -1 of an empty selection, give "?".
    if (note < 0 || note >= 12) return "?";
    else
      return notes[note].transpo;

  } // getTranspo(int base)

  static String getName(int note) {

    if (note < 0 || note >= 12) return "?";
    else
      return notes[note].name;

  } // getName(int base)

  static double getAdjCents(int note) {

    // Out-of-range indices give no adjustment.
    if (note < 0 || note >= 12) return 0;
    else
      return notes[note].adjustCents;
  }

  // format(double d, int decimals) --> String
  // "decimals" is number of digits after decimal dot (1...3 allowed)
  //
  static String format(double d, int decimals) {

    int i;
    StringBuffer buf;

    // The sign is written separately so that the rounding below works on the magnitude; for
    // example -3.456 with 2 decimals gives i = (int)(345.6 + 0.5) = 346, printed as "-3.46".
    if (d < 0) {
      buf = new StringBuffer("-");
      d = -d;
    }
    else
      buf = new StringBuffer();

    switch (decimals) {
      case 1:
        i = (int)(d * 10 + 0.5);
        buf.append(Integer.toString(i/10));
        buf.append(".");
        buf.append(Integer.toString(i % 10));
        break;
      case 2:
        i = (int)(d * 100 + 0.5);
        buf.append(Integer.toString(i/100));
        buf.append(".");
        i = i % 100;
        // Pads so that 5 hundredths prints as ".05" and not ".5".
        if (i < 10) buf.append("0");
        buf.append(Integer.toString(i));
        break;
      case 3:
        i = (int)(d * 1000 + 0.5);
        buf.append(Integer.toString(i/1000));
        buf.append(".");
        i = i % 1000;
        if (i < 10) buf.append("00");
        else if (i < 100) buf.append("0");
        buf.append(Integer.toString(i));
        break;
      // Any other decimals value yields the text "formatError", after a "-" when d is negative.
      default: // error
        buf.append("formatError");
    }

    return buf.toString();

  } // format(double d, int decimals)

  // these are used below
  //
  final static int circleSeq[] =
  { 0, 7, 2, 9, 4, 11, 6, 1, 8, 3, 10, 5 };

  /**
   * Shifts each adjustment num places forward, so with num = 1 note 0's value moves to note 1 and
   * note 11's to note 0; num must be non-negative so that the % results stay in 0..11.
   */
  static void rotateTuning(int num) {

    // copy of the current adjustments
    double[] p = new double[12];

    // The snapshot is needed because writing in place would overwrite values not yet moved.
    for (int i = 0; i < 12; i++)
      p[i] = notes[i].adjustCents;

    for (int i = 0; i < 12; i++) {
      notes[(i + num) % 12].adjustCents = p[i];
      notes[(i + num) % 12].reHz();
    }

    // meanCents needs no update here, since the same twelve values are only moved around.
    currentRotation = (currentRotation + num) % 12;
    renameAll(currentRotation + 9);

  }

  /**
   * nCents needs at least twelve entries; the rotation and names are reset to their initial state.
   */
  static void reTuneAll(double[] nCents) {

    for (int i = 0; i < 12; i++) {
      notes[i].adjustCents = nCents[i];
      notes[i].reHz();
    }

    reMean();
    currentRotation = 0;
    renameAll(currentRotation + 9);
  }

  /**
   * Shifts every frequency by inc cents; meanCents is unaffected because it sums only adjustCents.
   */
  static void rePitch(int inc) {

    freqAdjCents += inc;
    for (int i = 0; i < 12; i++)
      notes[i].reHz();

  }

  static void noteSelected(int n){
	  // Stores the note's total offset; reHzAll method 3 later sets freqAdjCents = freqAdjSelected
	  // - adjustCents, so if the adjustment goes from 5 to 8 with a stored 5, freqAdjCents becomes
	  // -3 and the note's frequency stays the same.
	  freqAdjSelected=freqAdjCents+ notes[n].adjustCents;
  }

  static void reHzAll(int method, int selectedNote) {

    // Cleared first so that methods 4, 5 and any unknown method leave no bold reference.
    pitchRef = -1;

    double oldAdjCents = freqAdjCents;

    switch (method) {
      case 5:  // reference MDC, one semitone down
        freqAdjCents = -meanCents/12 - 100;
        break;

      case 4:  // reference MDC --> A4 = 440 Hz
        freqAdjCents = -meanCents/12;
        break;

      case 0:  // reference A4 == 440 Hz always
        // Cancels note 3's adjustment so its frequency is exactly 440 Hz; the cases below move it
        // 100 cents, to about 415.3 or 466.2 Hz.
        freqAdjCents = -notes[3].adjustCents;
        pitchRef = 3;
        break;

      case 1:  // reference A4 == 415 Hz always
        freqAdjCents = -notes[3].adjustCents - 100;
        pitchRef = 3;
        break;

      case 2:  // reference A4 == 466 Hz always
        freqAdjCents = -notes[3].adjustCents + 100;
        pitchRef = 3;
        break;

     case 3:  // keep the frequency the selected note had when it was selected
    	 freqAdjCents = -notes[selectedNote].adjustCents + freqAdjSelected;
    	 pitchRef=selectedNote;
    	 break;

      default:
    	  return;

      } // switch method

      // Frequencies are recomputed only when the shift actually changed, using an exact double
      // comparison.
      if (oldAdjCents != freqAdjCents)
      for (int i = 0; i < 12; i++)
       notes[i].reHz();

  } // reHzAll(int)


  static void dump() {

    double absCents;
    for (int i = 0; i < 12; i++) {

      // Recovers the pitch in cents above C from hz, for example 440 Hz gives 0 + 900 = 900;
      // subtracting baseCents leaves adjustCents + freqAdjCents.
      absCents = (Math.log(notes[i].hz) - Math.log(440)) / Math.log(2) * 1200
      + 900; // +900 = in tune pitch

      System.out.println(
        notes[i].name + ", cents=" + notes[i].adjustCents
        + ", frequency=" + notes[i].hz
        +",      absCents=" + format(absCents,1)
        + " (" + format(absCents - notes[i].baseCents,1) + ")"
        );
      // Prints the same fifth deviation that paintNote draws between rows.
      System.out.println("  " +
      Long.toString(Math.round(notes[(i+1) % 12].adjustCents
      - notes[i].adjustCents) - 2));
    }
    System.out.println("freqAdjCents = " + freqAdjCents);
    System.out.println("meanCents="
     + format(meanCents / 12,1));

  } // dump()

  /**
   * Entry i is the sine of i*30 degrees; entry (n+9)%12 equals minus the cosine of n*30 degrees.
   */
  final static double sico[] =
  { 0, 0.5, 0.866, 1, 0.866, 0.5, 0, -0.5, -0.866, -1, -0.866, -0.5 };

  static void drawMarker(Graphics g, int note) {

    final int radius = 45;
    final int mx = 275, my = 90;

    // Draws a radial tick from radius 37 to 45 around (275, 90), measured clockwise from the top;
    // note 0 points straight up and note 3 points right.
    g.drawLine(
      mx + (int)(37.0 * sico[note] + 0.5),
      my + (int)(37.0 * sico[(note+9) % 12] + 0.5),
      mx + (int)(radius * sico[note] + 0.5),
      my + (int)(radius * sico[(note+9) % 12] + 0.5)
    );

  } // drawMarker(int)

  /**
   * Full redraw that also records every displayed value, so that later update calls redraw only
   * the differences.
   */
  static void paint(Graphics g) {

    paintIntervals(g);

    for (int i = 0; i < 12; i++) {
      notes[i].paintCircNote(g, i);
      notes[i].paintNote(g, i);
    }

    g.drawString("C", 435, 280);
    // mdc is the average adjustment meanCents / 12 and fac is the global shift.
    g.drawString("(mdc: "+format(meanCents / 12, 1)+", fac: "+format(freqAdjCents, 1)+")",  435,300);

    displayedMeanCents = meanCents;
    displayedFreqAdjCents = freqAdjCents;

    // marker
    //
    drawMarker(g, currentRotation);

    displayedRotation = currentRotation;

  } // paint()

  static void update(Graphics g) {

    updateIntervals(g);

    // Zeroing displayedHz on the old and new reference forces updateNote to redraw both rows,
    // switching which frequency is bold.
    if (displayedPitchRef != pitchRef) {
      if (displayedPitchRef >= 0)
        notes[displayedPitchRef].displayedHz = 0;
      if (pitchRef >= 0)
        notes[pitchRef].displayedHz = 0;
      displayedPitchRef = pitchRef;
    }

    for (int i = 0; i < 12; i++) {
      notes[i].updateCircNote(g, i);
      notes[i].updateNote(g, i);
    }

    if ( (displayedMeanCents != meanCents)
      || (displayedFreqAdjCents != freqAdjCents) ){

      g.clearRect(435, 285, 165, 20);
      g.drawString("(mdc: "+format(meanCents / 12, 1)+", fac: "+format(freqAdjCents, 1)+")",  435,300);

      displayedMeanCents = meanCents;
      displayedFreqAdjCents = freqAdjCents;
    }

    if (displayedRotation != currentRotation) {

      // withdraw old marker (display in background colour)
      //
      g.setColor(Accord.back);
      // Erases the old marker by redrawing it in the background colour.
      drawMarker(g, displayedRotation);

      g.setColor(Accord.fore);
      drawMarker(g, currentRotation);

      displayedRotation = currentRotation;

    }

  } // update()


  /**
   * Clears the secondary slots, so setSecondSelect must be called after this.
   */
  static void setMainSelect(int idx) {
    selectedNotes[0] = idx;
    for (int i = 1; i < selectedNotes.length; i++)
      selectedNotes[i] = -1;
  }


  /**
   * idx fills slots 1 onward, so it may hold at most three entries; negative entries clear their
   * slot.
   */
  static void setSecondSelect(int[] idx) {

    for(int i = 0; i < idx.length; i ++)
      if (idx[i] >= 0)
        selectedNotes[i + 1] = idx[i];
      else
        selectedNotes[i + 1] = -1;

  }

  /**
   * Resetting the displayed state makes updateIntervals redraw every slot.
   */
  static void paintIntervals(Graphics g) {
    for (int i = 0; i < displayedNotes.length; i ++) {
      displayedNotes[i] = -1;
    }
    for (int i = 0; i < displayedIntCents.length; i ++) {
      displayedIntCents[i] = notAvail;
    }
    updateIntervals(g);
  }

  static void updateIntervals(Graphics g) {

    for (int i = 0; i < selectedNotes.length; i ++) {

      String strInt = null;
      boolean deviant = false;
      Font f = null;

      // Slot 0 and empty slots skip this, keeping their earlier computed values.
      if (i > 0 && selectedNotes[i] >= 0) {

      // in cents, semitone = 100 cents
        computedIntCents[i] =
        (int)Math.round(notes[selectedNotes[i]].baseCents + notes[selectedNotes[i]].adjustCents
          - (notes[selectedNotes[0]].baseCents + notes[selectedNotes[0]].adjustCents));

        // correct
        if (computedIntCents[i] < 0)
          computedIntCents[i] += 1200;

        // The equal-tempered interval picks the category; for example main C and a G adjusted by
        // -2 give 698 cents, category 7, "5th", deviation -4, within the limit of 8.
        int baseInt = (int)Math.round(notes[selectedNotes[i]].baseCents
          - (notes[selectedNotes[0]].baseCents));

        // correct
        if (baseInt < 0)
          baseInt += 1200;

        switch (baseInt / 100) {
          case 3:
            strInt = "-3rd";
            computedDevCents[i] = computedIntCents[i] - 316;
            if (Math.abs(computedDevCents[i]) > 23) deviant = true;
            break;

          case 4:
            strInt = "+3rd";
            computedDevCents[i] = computedIntCents[i] - 386;
            if (Math.abs(computedDevCents[i]) > 23) deviant = true;
            break;

          case 5:
            strInt = "4th";
            computedDevCents[i] = computedIntCents[i] - 498;
            if (Math.abs(computedDevCents[i]) > 8) deviant = true;
            break;

          case 7:
            strInt = "5th";
            computedDevCents[i] = computedIntCents[i] - 702;
            if (Math.abs(computedDevCents[i]) > 8) deviant = true;
            break;

          case 8:
            strInt = "-6th";
            computedDevCents[i] = computedIntCents[i] - 814;
            if (Math.abs(computedDevCents[i]) > 23) deviant = true;
            break;

          case 9:
            strInt = "+6th";
            computedDevCents[i] = computedIntCents[i] - 884;
            if (Math.abs(computedDevCents[i]) > 23) deviant = true;
            break;

          default:
            computedDevCents[i] = notAvail;
        }

        // A deviant or unnamed interval is tried against these ratios in order, and the first
        // within tolerance wins and is shown in italics; for example 969 cents in category 10
        // matches "7/4" with deviation 0, while a deviant interval that matches none keeps its
        // label and is later drawn bold.
        if (deviant || strInt == null) {

          if (Math.abs(computedIntCents[i] - 204) < 5 ) {
            strInt = "9/8"; computedDevCents[i] = computedIntCents[i] - 204;
            f = Accord.italic;
          }

          else if (Math.abs(computedIntCents[i] - 231) < 9 ) {
            strInt = "8/7"; computedDevCents[i] = computedIntCents[i] - 231;
            f = Accord.italic;
          }

          else if (Math.abs(computedIntCents[i] - 267) < 9 ) {
             strInt = "7/6"; computedDevCents[i] = computedIntCents[i] - 267;
             f = Accord.italic;
          }

          else if (Math.abs(computedIntCents[i] - 435) < 9 ) {
             strInt = "9/7"; computedDevCents[i] = computedIntCents[i] - 435;
             f = Accord.italic;
          }

          else if (Math.abs(computedIntCents[i] - 583) < 9 ) {
            strInt = "7/5"; computedDevCents[i] = computedIntCents[i] - 583;
            f = Accord.italic;
          }

          else if (Math.abs(computedIntCents[i] - 969) < 9 ) {
            strInt = "7/4"; computedDevCents[i] = computedIntCents[i] - 969;
            f = Accord.italic;
          }

          else if (Math.abs(computedIntCents[i] - 1018) < 9 ) {
            strInt = "9/5"; computedDevCents[i] = computedIntCents[i] - 1018;
            f = Accord.italic;
          }

        }

      } // if i>0

      // Each slot has a 40 pixel wide column starting at x = 400.
      int xBase = 400 + i*40;

      // the interval is also redrawn when the note stays the same
      // but its cent value changed, since the cent-difference
      // has to be deleted and written again
      //
      if ((selectedNotes[i] < 0 && displayedNotes[i] >= 0 )
        || (selectedNotes[i] != displayedNotes[i])
        ||	(selectedNotes[i] >= 0
          && notes[selectedNotes[i]].name != notes[selectedNotes[i]].displayedName )
        || computedIntCents[i] != displayedIntCents[i]) {

        g.clearRect(xBase, 325, 40, 80);

      }

      // Only occupied slots are drawn, so an emptied slot stays cleared.
      if ((selectedNotes[i] >= 0 && displayedNotes[i] < 0 )
        || (selectedNotes[i] >= 0
        && (selectedNotes[i] != displayedNotes[i]
        || notes[selectedNotes[i]].name != notes[selectedNotes[i]].displayedName
        || computedIntCents[i] != displayedIntCents[i])) ) {

        g.drawString(notes[selectedNotes[i]].name, xBase, 340);

        if (i > 0)
          g.drawString(Integer.toString(computedIntCents[i]), xBase, 380);
        else
          g.drawString("0", xBase, 380);

        // interval name
        if (f != null)
          g.setFont(f);

        if (strInt != null)
          g.drawString(strInt,xBase,360);
        else
          g.drawString("-",xBase,360);

        // update cents deviance
        if (computedDevCents[i] != notAvail){
          // Bold marks a deviant interval that matched no ratio.
          if (deviant && f == null) g.setFont(Accord.bold);
          g.drawString(Integer.toString(computedDevCents[i]),xBase,400);
        }

        else g.drawString("-",xBase,400);

        // Restores the font, which may have been changed above for this column.
        g.setFont(Accord.normal);
      }

      // store for next update--------

      displayedNotes[i] = selectedNotes[i];
      // Recorded even for empty slots, so that the next call sees no change.
      displayedIntCents[i] = computedIntCents[i];

    }

  } // updateIntervals(Graphics)

  // frequency of note i
  //
  static double frequency(int i) {

    return notes[i].hz;

  }

  static int chrom2circle(int i) {

    return circleSeq[i];
  }

  static int circle2chrom(int i) {

    // For example notes[1], with base 700, gives 7.
    return (int)Math.round(notes[i].baseCents)/100;
  }

  /**
   * Draws the note's row, and below it the deviation of the fifth to the next note from 702 cents:
   * the base step is 700, so the deviation is the adjustment difference minus 2, bold beyond 8
   * cents.
   */
  public void paintNote(Graphics g, int current) {

    g.drawString(name,435,y);

    String s = Integer.toString((int)Math.round(adjustCents));

    g.drawString(s,435+28,y);

    // special handling of reference frequency

    if (current == pitchRef) // bold
      g.setFont(Accord.bold);

    g.drawString(format(hz, 2),500,y);

    if (current == pitchRef) // normal
      g.setFont(Accord.normal);

    int cDiff = (int)Math.round(notes[(current + 1) % 12].adjustCents
      - adjustCents) - 2;

    boolean b = (Math.abs(cDiff) > 8);

    if (b)
      g.setFont(Accord.bold);

    g.drawString(Integer.toString(cDiff),400,y+10);

    if (b)
      g.setFont(Accord.normal);

    displayedCents = adjustCents;
    displayedHz = hz;
    displayedName = name;

  } // paintNote(Graphics)

  public void paintCircNote(Graphics g, int current) {

    // Also records the circle name, which updateCircNote compares against.
    g.drawString(name, cx, cy);
    displayedCircName = name;

  }

  public void updateNote(Graphics g, int current) {

    // When anything changed, both this row and the fifth from the preceding note are redrawn,
    // since that fifth also depends on this note's adjustment.
    if ((displayedCents != adjustCents)
      || (displayedHz != hz)
      || (displayedName != name)
    ){
      g.clearRect(435,y - 15,165,20);
      g.clearRect(400,y - 5,35,20);
      paintNote(g, current);

      // update also the interval from the preceding note
      int cDiff = (int)Math.round(adjustCents
        - notes[(current + 11) % 12].adjustCents) - 2;

      boolean b = (Math.abs(cDiff) > 8);

      g.clearRect(400, notes[(current + 11) % 12].y - 5,35,20);

      if (b)
        g.setFont(Accord.bold);

      g.drawString(Integer.toString(cDiff), 400, notes[(current + 11) % 12].y + 10);

      if (b) g.setFont(Accord.normal);
    }

  } // Note.update()

  public void updateCircNote(Graphics g, int icurrent) {

    if (displayedCircName != name){

      g.setColor(Accord.back);
      // update calls this before updateNote, so displayedName still holds the previously drawn
      // name, which is erased by drawing it in the background colour.
      g.drawString(displayedName,cx,cy);
      g.setColor(Accord.fore);
      g.drawString(name,cx,cy);

      displayedCircName = name;

    }

  } // Note.update()

  /**
   * Stores the sum of the adjustments; readers divide it by 12.
   */
  static void reMean() {

    meanCents = 0;

    for (int i = 0; i < 12; i++){
        meanCents += notes[i].adjustCents;
    }

  }

  /**
   * Shifts one note only, leaving the other frequencies untouched.
   */
  void deltaCents(int diff) {
    adjustCents += diff;
    reMean();
    reHz();
  }

  public void reHz() {
    // The -900 makes base 900 sound at 440 Hz when offsets are zero; base 0 with zero offsets
    // gives 440 * 2^(-0.75), about 261.63 Hz.
    hz = 440 * Math.pow(2, (baseCents + adjustCents + freqAdjCents - 900) / 1200);
    reHzCnt++;
  }

  public void reCents(double newCents) {
    adjustCents = newCents;
    hz = 440 * Math.pow(2, (baseCents + adjustCents + freqAdjCents - 900) / 1200);
    reMean();
    reHzCnt++;
  }

  public void reHz(double newHz) {
    // Inverts the reHz formula, so the adjustment reproduces newHz; 440 Hz on note 3 with no shift
    // gives 0.
    adjustCents = (Math.log(newHz) - Math.log(440)) / Math.log(2) * 1200
      + 900 - baseCents - freqAdjCents;

    hz = newHz;
    reMean();
    reHzCnt++;
  }


} // class AccordNote
