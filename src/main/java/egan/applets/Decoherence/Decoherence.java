/*
 * Animates a repeated spin-measurement experiment and plots, for each input phase, the running
 * average of the measured left-right result. A background thread calls repaint every few tens of
 * milliseconds, and update throttles drawing to at most one frame per tStep milliseconds into an
 * off-screen buffer. Frame 0 recomputes the layout, redraws the static schematic and axes into
 * bgImage, and clears the counters. Each later frame samples one outcome at the current phase,
 * accumulates it, and redraws the dial, labels and plotted averages. Choosing another experiment
 * or pressing the mouse sets frame back to 0, which restarts the run; these handlers synchronize
 * on the applet as update does, so a reset lands between frames.
 */
package egan.applets.Decoherence;

import egan.graphics.GraphicsUtils;

import java.applet.Applet;
import java.awt.BasicStroke;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Random;

/**
 * Simulation of electron spin measurements in which the phase
 * of the input spin can be varied and the electron can be
 * entangled with a positron before measurement.
 */
public class Decoherence extends Applet implements Runnable, MouseListener,
		ItemListener {
	private static final long serialVersionUID = 1L;

	final static BasicStroke thinStroke = new BasicStroke(0.5f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	// thin outline
	final static RenderingHints aaON = new RenderingHints(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);

	boolean mouseIN = false;
	Image offImage;
	Image bgImage;
	Font fnt;
	Graphics offGraphics;
	Graphics bgGraphics;
	long frame = 0;
	long tStep = 80; // milliseconds between updates
	long lastUpdate;
	boolean done = false;

    /**
     * Volatile so the loop in run sees stop() clearing it; run exits once this no longer refers to
     * its own thread.
     */
    private volatile Thread runner;   // Here is the animation thread.
    
    Random random;

	// Experiment selection
	int experiment = 0;
	Choice expChoice;

	// counters and displays
	int NPHASES;
	/**
	 * Sum of the +1/-1 results recorded at each phase index; paired with counts, which holds how
	 * many results each index has received.
	 */
	int[] totals;
	int[] counts;
	int phase;

	// Scaling
	int fh; // font height above baseline
	int fd; // font depth below baseline
	int ft; // font height  (ht + depth)
	int border;
	int xinc = 5; // pixels between phase points

	// Schematic drawing
	int schematicH;
	int sH;	// schematic height of each large box
	int sW;	// schematic width of large box
	int xaxis;
	int haxis;
	int origX;
	int origY;
	int phaseDialX;
	int phaseDialY;
	int phaseDialR;
	int lreX;
	int lreY;
	int lrpX;
	int lrpY;
	static final String theta = "\u03b8";
	static final String sqrt = "\u221A";
	
	static final String xlabel = "phase " + theta;

	String statusString = "";

	public void init() {
		expChoice = new Choice();
		for (int i=0; i<3; ++i)
			expChoice.addItem("Experiment "+(i+1));
        expChoice.select(experiment);
        add(expChoice);
        
        expChoice.addItemListener(this);
	}

	public void run() {
		// Registered here rather than in init because stop() removes the listener.
		addMouseListener(this);
		Thread me = Thread.currentThread();
		while (runner == me) {
			long tm = System.currentTimeMillis();
			synchronized (this) {
				// Also repaints if the clock has gone backwards, so a clock change cannot freeze
				// the animation.
				if (tm-lastUpdate > tStep || tm < lastUpdate)
					repaint();
			}
			try {
				Thread.sleep(done? 500: 50);
			} catch (Exception e) {
				break;
			}
		}
	}

	public void start() {
		runner = new Thread(this);
		runner.start();
		runner.setPriority(Thread.MIN_PRIORITY);
	}

	public void stop() {
		runner = null;
		removeMouseListener(this);	// run() adds it again on the next start()
	}

	public void paint(Graphics g) {
		update(g);
	}

	public synchronized void update(Graphics g) {
		long tm = System.currentTimeMillis();
		// paint also routes here, so this check keeps any repaint source to one frame per tStep;
		// with tStep 80, calls 50 ms apart draw only every other time.
		if (tm-lastUpdate > tStep || tm < lastUpdate) {
			lastUpdate = tm;
			Dimension d = getSize();
			int w = d.width;
			int h = d.height;
			// Both buffers are created once, at the applet size seen on the first update.
			if (offImage == null) {
				offImage = createImage(w, h);
				offGraphics = offImage.getGraphics();
				bgImage = createImage(w, h);
				bgGraphics = bgImage.getGraphics();
			}
			// double buffered: erase, repaint, and flip immediately:
			// only one repaint per time step, so might miss frames.
			draw(offGraphics, w, h, frame);
			g.drawImage(offImage, 0, 0, null);
			maybeShowStatus(g);
			++frame;
		}
	}

	public void draw(Graphics g, int w, int h, long frame) {
		
		if (frame == 0) {  // Initialize
			random = new Random();
			String family =
				GraphicsUtils.getNiceFont(this);
			fnt = new Font (family, Font.PLAIN, 16);
			FontMetrics fm = getFontMetrics(fnt);
			fh = fm.getAscent();
			fd = fm.getDescent();
			ft = fh + fd;
			int strW = fm.stringWidth(xlabel);
			schematicH = h/4;
			sH = schematicH/3;
			// The border must fit the axis label, three text lines and the experiment Choice with
			// equal space above it.
			border = Math.max(Math.max(strW+10, Math.max(3*ft, 30)),
					2*expChoice.getLocation().y + expChoice.getSize().height);
			// Rounds the plot width down to a multiple of ten phase points; e.g. w=600, border=40:
			// (520/5)/10 = 10, so NPHASES=100, xaxis=500, then the border is re-centred to
			// (600-500)/2 = 50.
			NPHASES = 10 * ((w - 2*border)/xinc/10);
			xaxis = xinc * NPHASES;
			border = (w - xaxis)/2;
			sW = xaxis/5;
			// Half-height of the plot: an average of +1 plots haxis pixels above origY and -1 the
			// same distance below.
			haxis = (h - 3*border - schematicH)/2;
			origX = border;
			origY = h - border - haxis - 1; // align 0 y-position at pixel above
			phase = 0;
			totals = new int[NPHASES];
			counts = new int[NPHASES];
			
			// Schematic drawing
			
			bgGraphics.setColor(Color.white);
			bgGraphics.fillRect(0, 0, w, h);
			bgGraphics.setColor(Color.black);
			bgGraphics.setFont(fnt);
			((Graphics2D)bgGraphics).setRenderingHints(aaON);
			bgGraphics.drawRect(border, border, sW, sH);
			final String es = "electron source";
			final int esStrW = fm.stringWidth(es);
			bgGraphics.drawString(es, border + (sW-esStrW)/2, border + sH + ft);
			
			phaseDialX = border + sW/2;
			phaseDialY = border + sH/2;
			phaseDialR = Math.min(sW, sH)/3;
			bgGraphics.drawOval(phaseDialX-phaseDialR, phaseDialY-phaseDialR,
					2*phaseDialR+1, 2*phaseDialR+1);
			bgGraphics.drawString(theta, phaseDialX+phaseDialR+5,
					phaseDialY + ft/2 - fd);
			
			final String formula = "(UP + exp(i" + theta + ") DOWN)/" + sqrt + "2";
			int wform = fm.stringWidth(formula);
			bgGraphics.drawString(formula, border + (sW-wform)/2, border + sH + 2*ft);
			
			// With sW = xaxis/5, the schematic uses five columns: the source in column 0, the
			// entangler in column 2, and the measuring boxes in column 4.
			final int rbox = border + 4*sW;
			bgGraphics.drawRect(rbox, border, sW, sH);
			final String ms = "measure x-axis spin";
			final int msStrW = fm.stringWidth(ms);
			bgGraphics.drawString(ms, rbox + (sW-msStrW)/2, border + sH + ft);
			lreX = rbox + sW/2 - fm.stringWidth("RIGHT")/2;
			lreY = border + sH/2 + ft/2 - fd;
			final int yTraj = border + sH/2;
			
			if (experiment == 0) {
				bgGraphics.setColor(Color.green);
				bgGraphics.drawLine(border + sW +1, yTraj,
						rbox - 1, yTraj);
			} else { // positron entangler
				final int ent = border + 2*sW;
				bgGraphics.drawRect(ent, border, sW, schematicH);
				final String pos = "positron entangler";
				final int posStrW = fm.stringWidth(pos);
				bgGraphics.drawString(pos, ent + (sW-posStrW)/2, border + schematicH + ft);
				if (experiment == 2) {
					// The positron's measuring box sits two box-heights down, level with yTraj2,
					// so its trajectory ends at the box's centre.
					final int rbox2 = border + 2*sH;
					bgGraphics.drawRect(rbox, rbox2, sW, sH);
					bgGraphics.drawString(ms, rbox + (sW-msStrW)/2, rbox2 + sH + ft);
					lrpX = lreX;
					lrpY = lreY + 2*sH;
				}
				bgGraphics.setColor(Color.green);
				bgGraphics.drawLine(border + sW +1, yTraj,
						ent - 1, yTraj);
				bgGraphics.drawLine(ent + sW +1, yTraj,
						rbox - 1, yTraj);
				bgGraphics.setColor(Color.blue);
				final int yTraj2 = yTraj + 2*sH;
				// In experiment 1 the positron line runs to the end of the last column, since
				// nothing measures it.
				final int trajEnd = experiment == 2? rbox : rbox+sW;
				bgGraphics.drawLine(ent + sW +1, yTraj2,
						trajEnd - 1, yTraj2);
			}
			
			// Counters
			bgGraphics.setColor(Color.black);
			bgGraphics.drawLine(origX, origY, origX + xaxis, origY);
			bgGraphics.drawLine(origX, origY-haxis, origX, origY+haxis);	
			bgGraphics.drawString(xlabel, origX + xaxis + 5, origY);
			final int xLabel = origX - Math.min(15, border/2);
			final int yAvg = origY - haxis - fd - 4*ft;
			// Lifts the label block by one line so the extra positron line fits above the axis.
			final int offset = experiment == 2? ft: 0;
			bgGraphics.drawString("Average", xLabel, yAvg - offset + ft);
			bgGraphics.drawString("electron spin", xLabel, yAvg - offset + 2*ft);
			if (experiment == 2) {
				bgGraphics.drawString("times positron spin", xLabel, yAvg - offset + 3*ft);
			}
			bgGraphics.drawString("measured left-right", xLabel, yAvg - offset + 3*ft + offset);
				
		} // frame == 0
		
		((Graphics2D)g).setRenderingHints(aaON);
		
		final double maxPhase = 2*Math.PI;
		// Maps the phase index onto [0, 2π); e.g. with NPHASES=100, index 25 gives π/2.
		double p = maxPhase * phase / NPHASES;     // input phase
		double lot = random.nextDouble();
		int esign = 0;
		int psign = 0;
		int ysign = 0;
		if (experiment == 0) {
			// RIGHT with probability (1+cos p)/2: always RIGHT at p=0, always LEFT at p=π, even
			// odds at p=π/2.
			esign = ysign = lot < 0.5 * (1 + Math.cos(p))? 1: -1;
		} else if (experiment == 1) {
			// Once entangled, the electron alone gives even odds at every phase, so the plotted
			// average stays near zero.
			esign = ysign = lot < 0.5? 1: -1;
		} else { // experiment == 2
			// Cumulative thresholds for the four joint outcomes; the last, DOWN-DOWN, gets the
			// remaining 0.25(1+cos p). The product is therefore +1 with probability (1+cos p)/2,
			// as in experiment 0; at p=0 only UP-UP and DOWN-DOWN occur.
			double pUU = 0.25 * (1+Math.cos(p));
			double pUD = pUU + 0.25 * (1-Math.cos(p));
			double pDU = pUD + 0.25 * (1-Math.cos(p));
			if (lot < pUU) {
				esign = 1;
				psign = 1;
			} else if (lot < pUD) {
				esign = 1;
				psign = -1;
			} else if (lot < pDU) {
				esign = -1;
				psign = 1;
			} else {
				esign = -1;
				psign = -1;
			}
			ysign = esign * psign;
		}

		totals[phase] += ysign;
		counts[phase] += 1;

		// Display data
		
		g.drawImage(bgImage, 0, 0, null);	// schematic
		
		// phase dial
		g.setColor(Color.black);
		// Screen y grows downward, so ySin is subtracted to turn the needle counterclockwise as
		// the phase increases.
		final int xCos = (int) (phaseDialR*Math.cos(p));
		final int ySin = (int) (phaseDialR*Math.sin(p));
		g.drawLine(phaseDialX, phaseDialY, phaseDialX+xCos, phaseDialY-ySin);
		
		g.setColor(Color.green);
		g.setFont(fnt);
		g.drawString(esign == 1? "RIGHT": "LEFT", lreX, lreY);
		if (experiment == 2) {
			g.setColor(Color.blue);
			g.drawString(psign == 1? "RIGHT": "LEFT", lrpX, lrpY );
		}

		g.setColor(Color.green);
		int y0;
		
		for (int i=0; i<NPHASES; ++i) { // plot totals so far
			if (counts[i] != 0) {
				int x = origX + xinc * i;
				// Integer arithmetic: totals 3, counts 5 and haxis 100 give 300/5 = 60 pixels
				// above the axis.
				y0 = origY - totals[i] * haxis / counts[i];
				g.drawRect(x-2, y0-2, 5, 5);
				if (experiment == 2) {
					g.setColor(Color.blue);
					g.drawRect(x-1, y0-1, 3, 3);
					g.setColor(Color.green);
				}
			}
		}

		g.setColor(Color.black);
		// Phase 0 is sampled first on each pass, so counts[0] is the number of passes begun.
		String s = (phase+1) + " phase points of " +
				NPHASES + " in run " + counts[0];
		g.drawString(s, 2*border, h - fd - ft);

		// Advanced last, so the phase point count drawn above includes the point just recorded.
		phase = (phase + 1) % NPHASES;
	} // draw()

	/**
	 * Keeps the message so maybeShowStatus can also paint it into the applet after each frame.
	 */
	public void showStatus(String s) {
		super.showStatus(s);
		statusString = s;
	}

	void maybeShowStatus(Graphics g) {
		if (statusString.length() != 0)
			GraphicsUtils.showStatus(statusString, g, this);
	}

	public synchronized void itemStateChanged(ItemEvent e) {
		if (e.getSource() == expChoice) {
			int i = expChoice.getSelectedIndex();	      
			if (i != experiment) {
				experiment = i;
				// The next draw rebuilds the schematic for the new experiment and allocates fresh
				// counters.
				frame = 0;	// will reset display
				done = false;
			}
		}
	}

	public synchronized void mouseEntered(MouseEvent e) {
		mouseIN = true;
		showStatus("Click to restart experiment");
	}

	public synchronized void mouseExited(MouseEvent e) {
		mouseIN = false;
		showStatus("");
	}

	/**
	 * Restarts the run by the same frame reset as choosing an experiment, keeping the current
	 * experiment.
	 */
	public synchronized void mousePressed(MouseEvent e) {
		frame = 0;
		done = false;
		mouseIN = true;
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

}
