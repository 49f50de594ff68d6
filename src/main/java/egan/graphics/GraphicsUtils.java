/*
 * Helpers for choosing a label font and painting a browser-style status strip. getNiceFont checks
 * the installed font families against a preference list and needs each candidate to render the
 * label symbols. showStatus measures the text with the Graphics' current font and paints it
 * bottom-left over whatever is already drawn.
 */
package egan.graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;

/**
 * Drawing helpers shared by the applets.
 */
public class GraphicsUtils {

	// Preferred sans-serif families, best first.
	static final String[] niceFonts = {"Lucida Sans", "DejaVu Sans", "Arial",
			"Helvetica", "Liberation Sans", "FreeSans"};
	// Characters the applets' labels need: theta and the square root sign.
	static final String symbols = "\u03b8\u221A";

	/**
	 * Returns the first preferred family that is installed and can display the labels'
	 * symbols, or the logical family "SansSerif" when none is.
	 */
	public static String getNiceFont(Component c) {
		// The installed families are queried again on every call; nothing is cached.
		List<String> installed = Arrays.asList(GraphicsEnvironment
				.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		for (String family : niceFonts) {
			// canDisplayUpTo returns -1 only when every character of symbols can be drawn, so a
			// family that lacks theta or the root sign is skipped.
			if (installed.contains(family)
					&& new Font(family, Font.PLAIN, 16).canDisplayUpTo(symbols) < 0)
				return family;
		}
		return Font.SANS_SERIF;
	}

	/**
	 * Draws s on a filled strip one text line high at the bottom left of c, the way a browser
	 * shows its status line over the page.
	 */
	public static void showStatus(String s, Graphics g, Component c) {
		FontMetrics fm = g.getFontMetrics();
		int h = fm.getHeight();
		// y is the strip's top edge, so the strip ends flush with the component's bottom edge.
		int y = c.getSize().height - h;
		g.setColor(Color.lightGray);
		// The strip is 8 pixels wider than the text, which leaves a 4-pixel margin on each side of
		// a string drawn at x = 4.
		g.fillRect(0, y, fm.stringWidth(s) + 8, h);
		g.setColor(Color.black);
		// The baseline sits at y plus the ascent, so the glyph tops line up with the strip's top.
		g.drawString(s, 4, y + fm.getAscent());
	}
}
