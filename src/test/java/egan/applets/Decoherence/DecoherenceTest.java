/*
 * Tests the Decoherence applet inside a real AppletFrame window, painting each frame by calling
 * update() directly. sweeps() repeats frames until phase 0 has the required number of samples, and
 * the assertions then read the per-phase counts and totals. The experiment Choice and the mouse
 * handlers are driven with hand-built events, and the status output is captured from standard
 * output.
 */
package egan.applets.Decoherence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import egan.applets.AppletFrame;
import egan.graphics.GraphicsUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the applet as the start class hosts it, painting frames through update().
 */
public class DecoherenceTest {
	AppletFrame host;
	Decoherence d;
	Graphics g;

	@Before
	public void open() {
		host = new AppletFrame(new Decoherence(), "Decoherence", 640, 480);
		d = (Decoherence) host.applet;
		d.tStep = -1;	// every update() draws a frame
		g = d.getGraphics();
	}

	@After
	public void close() {
		// dispose() does not fire windowClosing, so the host's System.exit is never reached
		// between tests.
		host.frame.dispose();
	}

	/** Picks experiment i (0 is Experiment 1) as the Choice does. */
	void choose(int i) {
		d.expChoice.select(i);
		// Choice.select() raises no ItemEvent by itself, so the event is built and passed to the
		// listener by hand.
		d.itemStateChanged(new ItemEvent(d.expChoice, ItemEvent.ITEM_STATE_CHANGED,
				d.expChoice.getItem(i), ItemEvent.SELECTED));
	}

	/** Paints frames until phase 0 has been sampled n times in this run. */
	void sweeps(int n) {
		// The do-while paints at least one frame even when counts[0] already meets n.
		do {
			d.update(g);
		} while (d.counts[0] < n);
	}

	MouseEvent mouse(int id) {
		return new MouseEvent(d, id, 0, 0, 5, 5, 1, false);
	}

	/** Every sample is +1 at theta = 0 and -1 at theta = pi. */
	void assertCosineSigns() {
		sweeps(5);
		int half = d.NPHASES/2;	// theta = pi
		// A total equals its count only when every sample was +1, and equals minus the count only
		// when every sample was -1.
		assertEquals(d.counts[0], d.totals[0]);
		assertTrue(d.counts[half] > 0);
		assertEquals(-d.counts[half], d.totals[half]);
	}

	@Test
	public void experimentOneFollowsCosine() {
		assertCosineSigns();
	}

	@Test
	public void experimentTwoGivesBothOutcomes() {
		choose(1);
		sweeps(20);
		// A total smaller in size than its count proves phase 0 has seen both +1 and -1; for
		// example, 20 samples of +1 alone would give a total of 20.
		assertTrue(Math.abs(d.totals[0]) < d.counts[0]);
	}

	@Test
	public void experimentThreeProductFollowsCosine() {
		choose(2);
		assertCosineSigns();
	}

	@Test
	public void newExperimentOrClickRestarts() {
		sweeps(2);
		// Re-picking the experiment already shown keeps the run going, so the count stays 2;
		// picking a different one, or a mouse press, restarts so that the next frame gives 1.
		choose(0);	// already shown
		d.update(g);
		assertEquals(2, d.counts[0]);
		choose(1);
		d.update(g);
		assertEquals(1, d.counts[0]);
		sweeps(2);
		d.mousePressed(mouse(MouseEvent.MOUSE_PRESSED));
		d.update(g);
		assertEquals(1, d.counts[0]);
	}

	@Test
	public void hoverShowsStatus() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		BufferedImage img = new BufferedImage(d.getWidth(), d.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		// Two pixels above the bottom edge lies inside the status strip, which is one text line
		// high.
		int y = d.getHeight() - 2;
		System.setOut(new PrintStream(printed, true));
		try {
			d.mouseEntered(mouse(MouseEvent.MOUSE_ENTERED));
			d.update(img.getGraphics());
			assertEquals(Color.lightGray.getRGB(), img.getRGB(1, y));
			d.mouseExited(mouse(MouseEvent.MOUSE_EXITED));
			d.update(img.getGraphics());
			assertEquals(Color.white.getRGB(), img.getRGB(1, y));
		} finally {
			System.setOut(stdout);
		}
		String nl = System.lineSeparator();
		// Entering prints the message and exiting prints an empty status, which gives two line
		// separators.
		assertEquals("Click to restart experiment" + nl + nl, printed.toString());
	}

	@Test
	public void niceFontDisplaysLabels() {
		String family = GraphicsUtils.getNiceFont(d);
		assertTrue(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames()).contains(family));
		// -1 means the whole string, theta plus the root sign, can be drawn in the chosen family.
		assertEquals(-1, new Font(family, Font.PLAIN, 16)
				.canDisplayUpTo(Decoherence.theta + Decoherence.sqrt));
	}
}
