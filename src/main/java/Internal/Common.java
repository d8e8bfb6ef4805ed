package Internal;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Common {
	public static final String FONT = "Times New Roman";

	/**
	 * Sets the grid bag constraints and adds a empty jlabel at the grid specified and with the coordinates
	 * @param jPanel
	 * @param gridBag
	 * @param y
	 */
	public static void addJGap(JPanel jPanel, GridBagConstraints gridBag, int y) {
		// A single-space label with a 100x40 preferred size reserves empty space in column 0. The
		// gridx, gridy and anchor set here stay on the caller's constraints for later adds.
		JLabel jGap = new JLabel(" ");
		jGap.setPreferredSize(new Dimension(100, 40));
		gridBag.gridx = 0;
		gridBag.gridy = y;
		gridBag.anchor = GridBagConstraints.CENTER;
		jPanel.add(jGap, gridBag);
	}
}
