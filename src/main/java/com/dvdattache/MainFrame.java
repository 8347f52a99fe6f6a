/*
 * Top-level application window, 640 by 480, that exits the JVM when closed.
 */
package com.dvdattache;

import javax.swing.JFrame;

public class MainFrame extends JFrame {

    public MainFrame() {
	super("DVD Attache");
	setSize(640,480);
	setDefaultCloseOperation(EXIT_ON_CLOSE);
    }

}
