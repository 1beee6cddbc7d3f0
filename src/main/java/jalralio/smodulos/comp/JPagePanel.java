/*
 * Builds a back button, a page label and a forward button whose action commands go straight to the
 * ProveedorController, and relabels itself from the controller's page values.
 */
package jalralio.smodulos.comp;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import jalralio.smodulos.controller.ProveedorController;

/**
 * Shows the controller's page as "<  Página 2 de 5  >", the buttons paging back and forth.
 */
public class JPagePanel extends JPanel {
	private final ProveedorController controller;
	private final JLabel lPagina = new JLabel();

	/**
	 * The given components lose their own PgUp/PgDn bindings, so that those keys reach the
	 * window's shortcuts while they have focus.
	 */
	public JPagePanel(ProveedorController controller, JComponent[] componentes){
		this.controller = controller;
		setOpaque(false);
		add(crearBoton("<", "PGUP"));
		add(lPagina);
		add(crearBoton(">", "PGDN"));
		for (JComponent componente : componentes) {
			componente.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "none");
			componente.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "none");
		}
		// Every property the controller fires lands here, so a reload, a new search or a page
		// change all refresh the label; equal old and new values fire nothing.
		controller.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				mostrarPagina();
			}
		});
		// Shows the controller's current values at once, which before any load are page 1 of 1.
		mostrarPagina();
	}

	private JButton crearBoton(String texto, String cmd){
		JButton boton = new JButton(texto);
		boton.setActionCommand(cmd);
		boton.addActionListener(controller);
		return boton;
	}

	private void mostrarPagina(){
		lPagina.setText("Página " + controller.getPagina() + " de " + controller.getPaginas());
	}
}
