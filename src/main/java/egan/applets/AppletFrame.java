/*
 * Runs the Decoherence applet in a desktop window in place of a browser. main builds a 640 by 480
 * host and then calls start(). The constructor registers the host as the stub before init(), so
 * the applet's calls for its context, parameters and status all land on this object. Closing the
 * window runs stop(), then destroy(), then ends the JVM.
 */
package egan.applets;

import egan.applets.Decoherence.Decoherence;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Start class. It stands in for the browser that hosted the applet: it gives the applet its stub
 * and context, shows it in a window and runs its life cycle. Status text goes to standard
 * output. Members the applet never calls do nothing.
 */
@SuppressWarnings("removal")
public class AppletFrame implements AppletStub, AppletContext {

	public final Applet applet;
	public final Frame frame;

	/**
	 * Puts the applet in a window with a width by height applet area, initialises it and shows
	 * the window; the caller starts the applet.
	 */
	public AppletFrame(final Applet applet, String title, int width, int height) {
		this.applet = applet;
		// The stub must be set before init(), because the applet reaches getAppletContext,
		// getParameter and showStatus through it and would otherwise have no stub to use.
		applet.setStub(this);
		// pack() sizes the window from this preferred size, so the applet area comes out at width
		// by height and the frame borders are added around it.
		applet.setPreferredSize(new Dimension(width, height));
		frame = new Frame(title);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		// init() runs before pack(), so any components the applet adds during init are included in
		// the window layout.
		applet.init();
		frame.pack();
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		// The test class builds the same host but never calls start(), so start is left to the
		// caller.
		new AppletFrame(new Decoherence(), "Decoherence", 640, 480).applet.start();
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public AppletContext getAppletContext() {
		// The stub and the context are the same object, so the applet's status text goes through
		// showStatus below to standard output.
		return this;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return null;
	}

	public URL getCodeBase() {
		return null;
	}

	/**
	 * No parameters are defined, so every name gives null.
	 */
	public String getParameter(String name) {
		return null;
	}

	public void appletResize(int width, int height) {
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.emptyEnumeration();
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
