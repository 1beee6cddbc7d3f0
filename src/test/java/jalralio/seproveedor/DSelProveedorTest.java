/*
 * Each test builds a fresh H2 database and opens the picker on the event dispatch thread. It then
 * steers the picker from the test thread with a java.awt.Robot and reads Swing state back through
 * invokeAndWait. The picker's return value arrives in a CompletableFuture, since abrir blocks
 * while its modal dialog is shown. Helpers find components by name or button text, wait for
 * windows and focus, click cell centres and type text key by key. Some tests also call the
 * controller or the page callback directly to check search and page limits.
 */
package jalralio.seproveedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jalralio.smodulos.comp.JPagePanel;
import jalralio.smodulos.controller.ProveedorController;
import jalralio.smodulos.jpa.Proveedor;

/**
 * Drives the real picker, as abrir() builds it, with the keyboard and the mouse, on an in-memory
 * database of 23 suppliers: Acme, Beta and Proveedor 01 to 21, three pages ordered by nombre.
 */
class DSelProveedorTest {
	private EntityManagerFactory emf;
	private Robot robot;
	private CompletableFuture<Proveedor> resultado;
	private DSelProveedor picker;

	@BeforeEach
	void crearBase() throws Exception {
		// A new database name for each test keeps the rows of one test apart from the next.
		emf = Persistence.createEntityManagerFactory("seproveedor",
			Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:" + System.nanoTime()));
		guardar("Acme", "Juan Perez", "ac", "111", "222");
		guardar("Beta", "Beta", "Bravo", null, "333");
		for (int i = 1; i <= 21; i++) {
			String nombre = String.format("Proveedor %02d", i);
			// Two-digit numbers keep the names in numeric order, and only Proveedor 01 has a
			// phone. Ordered by nombre, page 2 starts at index 10 with Proveedor 09, and page 3 at
			// index 20 with Proveedor 19.
			guardar(nombre, nombre, null, i == 1 ? "444" : null, null);
		}
		robot = new Robot();
		robot.setAutoDelay(20);
	}

	@AfterEach
	void cerrar() throws Exception {
		// Closes any picker or message a failed test left open, so it cannot catch the next test's
		// input.
		for (Window w : Window.getWindows())
			SwingUtilities.invokeAndWait(w::dispose);
		emf.close();
	}

	private void guardar(String nombre, String representante, String alias, String telefono, String celular) {
		Proveedor p = new Proveedor();
		p.setNombre(nombre);
		p.setRepresentante(representante);
		p.setAlias(alias);
		p.setTelefono(telefono);
		p.setCelular(celular);
		EntityManager em = emf.createEntityManager();
		em.getTransaction().begin();
		em.persist(p);
		em.getTransaction().commit();
		em.close();
	}

	private void abrir(boolean agregar) throws Exception {
		resultado = new CompletableFuture<>();
		// abrir blocks until the modal picker closes, so it runs later on the event thread, and
		// its return value completes the future.
		SwingUtilities.invokeLater(() -> resultado.complete(DSelProveedor.abrir(null, true, emf, agregar)));
		picker = (DSelProveedor) esperarVentana(DSelProveedor.class::isInstance);
	}

	private static <T> T enEdt(Callable<T> c) throws Exception {
		FutureTask<T> tarea = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(tarea);
		// An exception in c comes out of get wrapped in ExecutionException and fails the test.
		return tarea.get();
	}

	/**
	 * Polls up to 100 times, every 50 ms, for about five seconds, then asserts once more so that a
	 * timeout fails.
	 */
	private static void esperar(Callable<Boolean> condicion) throws Exception {
		for (int i = 0; i < 100 && !enEdt(condicion); i++)
			Thread.sleep(50);
		assertTrue(enEdt(condicion));
	}

	/** Waits until such a window is shown and focused, and places it at a known spot. */
	private Window esperarVentana(Predicate<Window> cual) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && cual.test(w)) {
					esperar(() -> w.isFocused());
					// Without a window manager, Java may keep the place where X first made the
					// window: moving it sets one place for both, where the robot clicks.
					SwingUtilities.invokeAndWait(() -> w.setLocation(40, 40));
					robot.delay(300);
					return w;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no se abrió la ventana");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> T buscar(Container c, Class<T> clase, String nombreOTexto) {
		// Searches depth first. A component matches if it is of the class and its name equals the
		// key, or if it is a button with that text. With null, the first unnamed component of the
		// class matches, such as tfNombre, the form's first text field.
		for (Component hijo : c.getComponents()) {
			if (clase.isInstance(hijo) && (Objects.equals(nombreOTexto, hijo.getName())
					|| hijo instanceof AbstractButton && nombreOTexto.equals(((AbstractButton) hijo).getText())))
				return (T) hijo;
			if (hijo instanceof Container) {
				T encontrado = buscar((Container) hijo, clase, nombreOTexto);
				if (encontrado != null)
					return encontrado;
			}
		}
		return null;
	}

	private JTable tabla() {
		return buscar(picker, JTable.class, "tProveedores");
	}

	private String pagina() throws Exception {
		// The page label is the only JLabel in the page panel.
		return enEdt(() -> buscar(buscar(picker, JPagePanel.class, "jPagePanel1"), JLabel.class, null).getText());
	}

	private JTextField campoBuscar() {
		return buscar(picker, JTextField.class, "tfBuscar");
	}

	private void clic(Component c, Rectangle r, int veces) throws Exception {
		Point p = enEdt(() -> c.getLocationOnScreen());
		// Aims at the centre of r, which is given in the coordinates of c.
		robot.mouseMove(p.x + r.x + r.width / 2, p.y + r.y + r.height / 2);
		for (int i = 0; i < veces; i++) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		robot.waitForIdle();
	}

	private void clic(Component c) throws Exception {
		// A rectangle built from the size alone sits at 0,0, so this clicks the middle of c.
		clic(c, new Rectangle(c.getSize()), 1);
	}

	private void clicFila(int fila, int veces) throws Exception {
		JTable t = tabla();
		// Column 1 holds the name; true includes the intercell spacing in the rectangle.
		clic(t, enEdt(() -> t.getCellRect(fila, 1, true)), veces);
	}

	/** Presses and releases at once, so that the X server repeats no key. */
	private void tecla(int codigo) {
		robot.keyPress(codigo);
		robot.keyRelease(codigo);
		robot.waitForIdle();
	}

	private void escribir(String texto) {
		for (char c : texto.toCharArray()) {
			// The extended key code is the same for both cases, so capitals need Shift held down.
			if (Character.isUpperCase(c))
				robot.keyPress(KeyEvent.VK_SHIFT);
			tecla(KeyEvent.getExtendedKeyCodeForChar(c));
			if (Character.isUpperCase(c))
				robot.keyRelease(KeyEvent.VK_SHIFT);
		}
	}

	/** Waits for a message, closes it with Enter and returns its text. */
	private String cerrarMensaje() throws Exception {
		// Matches any window that holds a JOptionPane; Enter then presses its default button.
		Window w = esperarVentana(v -> buscar(v, JOptionPane.class, null) != null);
		String mensaje = (String) buscar(w, JOptionPane.class, null).getMessage();
		tecla(KeyEvent.VK_ENTER);
		esperar(() -> !w.isShowing());
		return mensaje;
	}

	private Object celda(int fila, int columna) throws Exception {
		return enEdt(() -> tabla().getValueAt(fila, columna));
	}

	private static List<String> nombres(ProveedorController controller) {
		return controller.getListaElementos().stream().map(Proveedor::getNombre).toList();
	}

	private Proveedor elegido() throws Exception {
		// A picker that never returns fails the test here after five seconds.
		return resultado.get(5, TimeUnit.SECONDS);
	}

	private long contar() {
		EntityManager em = emf.createEntityManager();
		try {
			return em.createQuery("select count(p) from Proveedor p", Long.class).getSingleResult();
		} finally {
			em.close();
		}
	}

	@Test
	void abrirMuestraLaPrimeraPaginaConSusCeldas() throws Exception {
		abrir(true);
		// 23 rows give three pages of 10.
		assertEquals(10, (int) enEdt(() -> tabla().getRowCount()));
		assertEquals("<html>Acme<br>Juan Perez", celda(0, 1));
		assertEquals("<html>Tel: 111<br>Cel: 222", celda(0, 3));
		assertEquals("Beta", celda(1, 1));
		assertEquals("Cel: 333", celda(1, 3));
		assertEquals("Tel: 444", celda(2, 3));
		// Row 3 is Proveedor 02, which has no phones and so gets an empty cell.
		assertEquals("", celda(3, 3));
		assertEquals("Página 1 de 3", pagina());
	}

	@Test
	void eligeConEnterYConDobleClic() throws Exception {
		abrir(true);
		clicFila(1, 1);
		// Enter chooses the clicked row, and the picker is then disposed.
		tecla(KeyEvent.VK_ENTER);
		assertEquals("Beta", elegido().getNombre());
		assertFalse(enEdt(picker::isDisplayable));

		abrir(true);
		// A double click chooses the row without Enter.
		clicFila(0, 2);
		assertEquals("Acme", elegido().getNombre());
	}

	@Test
	void sinSeleccionAvisaYSigueAbierto() throws Exception {
		abrir(true);
		// Runs with invokeLater because the message is modal and would block the thread that waits
		// for it.
		SwingUtilities.invokeLater(picker::seleccionar);
		assertEquals("Debes seleccionar un proveedor de la lista", cerrarMensaje());
		assertTrue(enEdt(picker::isShowing));
		assertFalse(resultado.isDone());
	}

	@Test
	void escapeCancelaYSinAgregarNoHayBoton() throws Exception {
		abrir(false);
		assertNull(buscar(picker, AbstractButton.class, "bAgregar"));
		// Escape returns null even with a row selected.
		clicFila(0, 1);
		tecla(KeyEvent.VK_ESCAPE);
		assertNull(elegido());
	}

	@Test
	void buscaResaltaLaPrimeraFilaYEligeConOtroEnter() throws Exception {
		abrir(true);
		esperar(() -> campoBuscar().isFocusOwner());
		// No match leaves zero rows, with focus staying in the search field.
		escribir("zzz");
		tecla(KeyEvent.VK_ENTER);
		assertEquals(0, (int) enEdt(() -> tabla().getRowCount()));
		esperar(() -> campoBuscar().isFocusOwner());

		// Ctrl+A selects the old text, so typing replaces it.
		robot.keyPress(KeyEvent.VK_CONTROL);
		tecla(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		escribir("acm");
		// A single match is selected, and focus moves to the table.
		tecla(KeyEvent.VK_ENTER);
		assertEquals(1, (int) enEdt(() -> tabla().getRowCount()));
		assertEquals(0, (int) enEdt(() -> tabla().getSelectedRow()));
		esperar(() -> tabla().isFocusOwner());

		// Backspace in the table clears the selection and returns focus to the search field.
		tecla(KeyEvent.VK_BACK_SPACE);
		assertEquals(-1, (int) enEdt(() -> tabla().getSelectedRow()));
		esperar(() -> campoBuscar().isFocusOwner());

		// Enter again with the same text moves focus to the table once more, and a second Enter
		// chooses Acme.
		tecla(KeyEvent.VK_ENTER);
		esperar(() -> tabla().isFocusOwner());
		tecla(KeyEvent.VK_ENTER);
		assertEquals("Acme", elegido().getNombre());
	}

	@Test
	void buscaSinMayusculasEnNombreRepresentanteYAliasDesdeLaPaginaUno() {
		ProveedorController controller = new ProveedorController();
		controller.setEntityManagerFactory(emf);
		// Page 3 is loaded with the empty search; setting the same empty text keeps it.
		controller.setPagina(3);
		controller.setBusqueda("");
		assertEquals(3, controller.getPagina());
		// 21 names match, so page one shows 10 of them.
		controller.setBusqueda("proveedor");
		assertEquals(1, controller.getPagina());
		assertEquals(10, controller.getListaElementos().size());
		// Upper case finds Juan Perez by representante; rav finds Beta by its alias, Bravo.
		controller.setBusqueda("PEREZ");
		assertEquals(List.of("Acme"), nombres(controller));
		controller.setBusqueda("rav");
		assertEquals(List.of("Beta"), nombres(controller));
	}

	@Test
	void paginaConTeclasYBotonesSinSalirDelRango() throws Exception {
		abrir(true);
		ProveedorController controller = picker.getProveedorController();
		// Clicking a row first puts focus in the table, so PgDn must get past the table's own
		// paging keys.
		clicFila(0, 1);
		tecla(KeyEvent.VK_PAGE_DOWN);
		assertEquals("Proveedor 09", celda(0, 1));
		// Two more presses from page 2 reach page 3 and then stay there, since page 4 is clamped
		// back.
		tecla(KeyEvent.VK_PAGE_DOWN);
		tecla(KeyEvent.VK_PAGE_DOWN);
		assertEquals(3, controller.getPagina());
		// Page 3 holds the last 3 rows, Proveedor 19 to 21.
		assertEquals("Proveedor 19", celda(0, 1));
		assertEquals(3, (int) enEdt(() -> tabla().getRowCount()));

		clic(campoBuscar());
		// Paging also works from the search field; three PgUp go 3, 2, 1, and the third is clamped
		// at 1.
		tecla(KeyEvent.VK_PAGE_UP);
		tecla(KeyEvent.VK_PAGE_UP);
		tecla(KeyEvent.VK_PAGE_UP);
		assertEquals(1, controller.getPagina());
		assertEquals("<html>Acme<br>Juan Perez", celda(0, 1));

		clic(buscar(picker, AbstractButton.class, ">"));
		assertEquals("Página 2 de 3", pagina());
		clic(buscar(picker, AbstractButton.class, "<"));
		assertEquals(1, controller.getPagina());

		clic(buscar(picker, AbstractButton.class, ">"));
		// Page 0 ends on page one, whose first row is Acme.
		SwingUtilities.invokeAndWait(() -> picker.setPaginaSeleccionada(0));
		assertEquals("<html>Acme<br>Juan Perez", celda(0, 1));
	}

	@Test
	void agregaConF3YSeleccionaElNuevoSiEstaEnLaPagina() throws Exception {
		abrir(true);
		tecla(KeyEvent.VK_F3);
		DProveedor form = (DProveedor) esperarVentana(DProveedor.class::isInstance);
		// Saving with an empty name shows the message, keeps the form open and stores nothing.
		clic(buscar(form, AbstractButton.class, "Guardar"));
		assertEquals("Debes escribir el nombre del proveedor", cerrarMensaje());
		assertTrue(enEdt(form::isShowing));
		assertEquals(23, contar());

		// The fields have no names, so this finds the first one, tfNombre.
		clic(buscar(form, JTextField.class, null));
		escribir("Abc");
		clic(buscar(form, AbstractButton.class, "Guardar"));
		esperar(() -> !form.isDisplayable());
		assertEquals(24, contar());
		// Abc sorts before Acme, since b comes before c, so it lands on row 0 of page one and is
		// selected.
		assertEquals(0, (int) enEdt(() -> tabla().getSelectedRow()));
		assertEquals("Abc", picker.getProveedorSel().getNombre());

		clic(campoBuscar());
		tecla(KeyEvent.VK_F3);
		esperarVentana(DProveedor.class::isInstance);
		// The same form instance is shown again, so the old reference still finds its fields.
		clic(buscar(form, JTextField.class, null));
		escribir("zeta");
		// zeta sorts after every other name, onto page 3 of 25 rows and off page one, so the
		// selection stays on Abc.
		clic(buscar(form, AbstractButton.class, "Guardar"));
		esperar(() -> !form.isDisplayable());
		assertEquals(25, contar());
		assertEquals("Abc", picker.getProveedorSel().getNombre());
	}
}
