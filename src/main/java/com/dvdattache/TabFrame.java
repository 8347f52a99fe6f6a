/*
 * Main window variant that swaps its content pane for an empty tabbed pane.
 */
package com.dvdattache;

import javax.swing.JTabbedPane;

public class TabFrame extends MainFrame {

    public TabFrame() {
	setContentPane(new JTabbedPane());
    }

}
