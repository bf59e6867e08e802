/*
 * Lays out a container in two passes: the first finds the widest preferred width among the visible
 * components from index 1 on, and the second sizes component 0 to everything left of that width
 * and then places the others top to bottom at their preferred heights. Add and remove are no-ops
 * and the reported sizes are fixed, so the layout keeps no per-component state.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Scrollbar;

// Component 0 fills the left area; the remaining components are stacked
// in a column on the right, as wide as the widest of them.

class CircOscLayout implements LayoutManager {

	public CircOscLayout() {
	}
	public void addLayoutComponent(String name, Component comp) {
	}
	public void removeLayoutComponent(Component comp) {
	}
	public Dimension preferredLayoutSize(Container target) {
		return new Dimension(500, 500);
	}

	public Dimension minimumLayoutSize(Container target) {
		return new Dimension(100, 100);
	}

	public void layoutContainer(Container target) {
		int width = 0;
		// Starting at 1 leaves component 0 out of the column width, and invisible components add
		// nothing.
		for (int i = 1; i < target.getComponentCount(); i++) {
			Component m = target.getComponent(i);
			if (m.isVisible()) {
				Dimension d = m.getPreferredSize();
				if (d.width > width)
					width = d.width;
			}
		}
		Insets insets = target.insets();
		// For example, a 600-pixel-wide target with zero insets and a widest column item of 150
		// gives component 0 a width of 450, and the column starts at x = 450.
		int areaWidth = target.size().width - insets.left - insets.right - width;
		int areaHeight = target.size().height - (insets.top + insets.bottom);
		// This needs at least one component, because getComponent(0) throws on an empty container.
		target.getComponent(0).move(insets.left, insets.top);
		target.getComponent(0).resize(areaWidth, areaHeight);
		int x = areaWidth + insets.left;
		int y = insets.top;
		for (int i = 1; i < target.getComponentCount(); i++) {
			Component m = target.getComponent(i);
			if (m.isVisible()) {
				Dimension d = m.getPreferredSize();
				if (m instanceof Scrollbar)
					d.width = width;
				if (m instanceof Label) {
					// A Label gets a gap of a fifth of its height above it; a 20-pixel label moves
					// y down 4 before placement.
					y = y + d.height / 5;
					d.width = width;
				}
				m.move(x, y);
				m.resize(d.width, d.height);
				y = y + d.height;
			}
		}
	} // final layoutContainer
}
