/*
 * Draws a small round button with AWT line primitives and keeps a three-level selection state for
 * it: unselected, secondary or main. Selection methods change only logicalState, and some consult
 * the owning AccordBoutonSet, which add() must have set first. paint draws the whole button, while
 * update redraws only the filled center when the drawn state lags the logical one, plus the label
 * after setLabel. Colours come from Accord's static fields.
 */
import java.awt.Color;
import java.awt.Graphics;

final class AccordBouton
{
    int x;
    int y;
    AccordBoutonSet abs;
    String label;
    int logicalState;
    /**
     * State last drawn; -1 from the constructor never equals a real state, so the first update
     * always redraws the center.
     */
    int visualState;
    static final int unSelect = 0;
    static final int secondSelect = 1;
    static final int mainSelect = 2;
    /**
     * Position within the owning set, assigned by AccordBoutonSet.add; stays -1 until then.
     */
    int index = -1;
    /**
     * Set by setLabel so the next update wipes and redraws the label text.
     */
    boolean relabel = false;

    AccordBouton(String name, int px, int py)
    {
	x = px; y = py; label = name;
	visualState = -1;
	logicalState = unSelect;
    }

    int getIndex()
    {
	return(index);
    }

    void selectMain()
    {
	// Clears every button in the set, this one included, before marking it, so at most one button
	// ends up main from this call.
	abs.deselect();
	logicalState = mainSelect;
    }

    void promoteMain()
    {
	logicalState = mainSelect;
    }

    /**
     * Refuses once four or more buttons in the set are already selected, main or secondary,
     * counting this one if it already is; returns whether it took effect.
     */
    boolean selectSecond()
    {
	if(abs.selected() < 4){
	    logicalState = secondSelect;
	    return(true);
	}
	return(false);
    }

    void deselect()
    {
	logicalState = unSelect;
    }

    int selected()
    {
	return(logicalState);
    }

    String name()
    {
	return(label);
    }

    /**
     * Squared distance below 72 is a hit: an offset of (6,5) gives 61 and hits, (6,6) gives 72 and
     * misses.
     */
    boolean near(int px, int py)
    {
	if((px - x)*(px - x) + (py - y)*(py - y) < 72)
	    return(true);
	else
	    return(false);
    }

    static void drawCircle(Graphics g, int u, int v)
    {
	g.drawLine(u - 1, v - 5, u + 2, v - 5);
	g.drawLine(u - 3, v - 4, u - 2, v - 4);
	g.drawLine(u + 3, v - 4, u + 4, v - 4);
	g.drawLine(u - 4, v - 3, u - 4, v - 2);
	g.drawLine(u + 5, v - 3, u + 5, v - 2);
	g.drawLine(u - 5, v - 1, u - 5, v + 2);
	g.drawLine(u + 6, v - 1, u + 6, v + 2);
	g.drawLine(u - 4, v + 3, u - 4, v + 4);
	g.drawLine(u + 5, v + 3, u + 5, v + 4);
	g.drawLine(u - 3, v + 5, u - 2, v + 5);
	g.drawLine(u + 3, v + 5, u + 4, v + 5);
	g.drawLine(u - 1, v + 6, u + 2, v + 6);
    }

    static void drawCenter(Graphics g, int u, int v)
    {
	g.drawLine(u - 1, v - 2, u + 2, v - 2);
	g.drawLine(u - 2, v - 1, u + 3, v - 1);
	g.drawLine(u - 2, v,     u + 3, v);
	g.drawLine(u - 2, v + 1, u + 3, v + 1);
	g.drawLine(u - 2, v + 2, u + 3, v + 2);
	g.drawLine(u - 1, v + 3, u + 2, v + 3);
    }

    static void drawRectangle(Graphics g, int X, int Y, int W, int H)
    {
	g.drawLine(X + 3,     Y,         X + W - 3, Y);
	g.drawLine(X + 3,     Y + H,     X + W - 3, Y + H);
	g.drawLine(X,         Y + 3,     X,         Y + H - 3);
	g.drawLine(X + W,     Y + 3,     X + W,     Y + H - 3);
	g.drawLine(X + 1,     Y + 2,     X + 2,     Y + 1);
	g.drawLine(X + 1,     Y + H - 2, X + 2,     Y + H - 1);
	g.drawLine(X + W - 1, Y + 2,     X + W - 2, Y + 1);
	g.drawLine(X + W - 1, Y + H - 2, X + W - 2, Y + H - 1);
    }

    static void drawVandersteen(Graphics g, int u, int v)
    {
	g.drawLine(u - 5, v - 5, u - 5, v + 5);
	g.drawLine(u - 5, v - 5, u,     v - 5);
	g.drawLine(u - 5, v + 5, u,     v + 5);
	g.drawLine(u,     v - 5, u,     v + 5);
	g.drawLine(u,     v - 5, u + 5, v - 10);
	g.drawLine(u,     v + 5, u + 5, v + 10);
	g.drawLine(u + 5, v - 10, u + 5, v + 10);
    }

    public void paint(Graphics g)
    {
	Color ourFore;
	switch(logicalState){
	case secondSelect:
	    ourFore=Accord.gray;
	    break;
	case mainSelect:
	    ourFore=Accord.fore;
	    break;
	default:
	    ourFore=Accord.back;
	    break;
	}
	// The outline uses whatever colour g already holds; only the center takes the state colour.
	drawCircle(g, x, y);
        g.setColor(ourFore);
	drawCenter(g, x, y);
        g.setColor(Accord.fore);
	if (label != null){
	  // The label sits 9 pixels right of the center and 6 below, a baseline position.
	  g.drawString(label, x + 15 - 6, y + 6);
	}
	visualState = logicalState;
    }

    public void update(Graphics g)
    {
	// Only the center depends on the state, so the outline is left alone here.
	if(visualState != logicalState){
	    Color ourFore;
	    switch(logicalState){
	    case secondSelect:
		ourFore=Accord.gray;
		break;
	    case mainSelect:
		ourFore=Accord.fore;
		break;
	    default:
		ourFore=Accord.back;
		break;
	    }
            g.setColor(ourFore);
	    drawCenter(g, x, y);
            g.setColor(Accord.fore);
	    visualState = logicalState;
	}
	if (relabel) {
	  relabel = false;
	  // wipe the old label before drawing the new one
	  g.clearRect(x + 15 - 6,  y + 6 - 15, 175, 20);
	  g.drawString(label, x + 15 - 6, y + 6);
	}
    }

    public void setLabel(String newLabel)
    {
      label = newLabel;
      relabel = true;
    }
}
