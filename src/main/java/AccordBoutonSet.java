/*
 * Holds buttons in a fixed-capacity array, recording each button's owner and index as it is added
 * and widening a padded bounding box used to reject clicks quickly. Painting, updating,
 * deselecting and hit-testing walk the buttons in insertion order. Queries on the main selection
 * report the first main-selected button found.
 */
import java.awt.Graphics;

final class AccordBoutonSet
{
    AccordBouton[] list;
    int currSize;
    /**
     * The minimum bounds start at 700 and the maximum bounds at 0, so the first add sets all four
     * bounds.
     */
    int min_x = 700, min_y = 700, max_x, max_y;
    String label;

    AccordBoutonSet(String name, int size)
    {
	list = new AccordBouton[size];
	currSize = 0;
	label = name;
    }
    
    void add(AccordBouton what)
    { 
	// No capacity check: adding past the size given to the constructor throws
	// ArrayIndexOutOfBoundsException.
	list[currSize] = what;
	what.abs = this;
	what.index = currSize;
	if (what.x - 6 < min_x) min_x = what.x - 6;
	if (what.x + 6 > max_x) max_x = what.x + 6;
	if (what.y - 6 < min_y) min_y = what.y - 6;
	if (what.y + 6 > max_y) max_y = what.y + 6;
	currSize++;
    }

    void dump()
    {
	int i;

	for(i = 0; i < currSize; i++){
	    if(list[i].selected() == AccordBouton.mainSelect){
		System.out.println(label + ": " + list[i].label);
		return;
	    }
	}
	System.out.println(label + ": <none>");
    }
    
    void paint(Graphics g)
    {
	int i;

	for(i = 0; i < currSize; i++)
	    list[i].paint(g);
    }

    void update(Graphics g)
    {
	int i;

	for(i = 0; i < currSize; i++)
	    list[i].update(g);
    }

    void selectMain(int what)
    {
	list[what].selectMain();
    }

    void promoteMain(int what)
    {
	list[what].promoteMain();
    }

    void selectSecond(int what)
    {
	list[what].selectSecond();
    }

    void deselect()
    {
	int i;

	for(i = 0; i < currSize; i++)
	    list[i].deselect();
    }

    int selected()
    {
	int i, cnt = 0;

	for(i = 0; i < currSize; i++)
	    if(list[i].selected() != AccordBouton.unSelect)
		cnt++;
	return(cnt);
    }

    AccordBouton near(int px, int py)
    {
	int i;

	// Points outside the box of centers padded by 6 return null without testing each button.
	if (px < min_x || px > max_x || py < min_y || py > max_y) return null;
	for(i = 0; i < currSize; i++)
	    if(list[i].near(px, py))
		return(list[i]);
	return(null);
    }

    /**
     * Returns the main button's name up to its first space, so "C maj" gives "C"; "unknown" if
     * none is main.
     */
    String labelSelected()
    {
	int i;
	int sep;

	for(i = 0; i < currSize; i++)
	    if (list[i].selected() == AccordBouton.mainSelect)
	      if((sep = list[i].name().indexOf(' ')) >= 0)
		return(list[i].name().substring(0, sep));
	      else
		return(list[i].name());
	return("unknown");
    }
}
