/*
 * Holds a static helper that binds the Escape key in a dialog to the same close path as the
 * window's close button.
 */
package jalralio.sutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class Dialogo {
	/**
	 * Escape anywhere in the dialog closes it as its close button does, following its default
	 * close operation.
	 */
	public static void addEscapeListener(final JDialog dialog){
		// WHEN_IN_FOCUSED_WINDOW catches Escape whichever component has focus; window listeners
		// also receive the event.
		dialog.getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
}
