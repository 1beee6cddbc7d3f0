/*
 * Collects five text fields for a new Proveedor and stores it in its own transaction. agregar
 * clears the fields, remembers the list page and shows the dialog. guardar checks the name,
 * persists the entity, closes the dialog and then calls back the IProveedorRP with that page and
 * the saved entity. The same dialog can be shown again after it is disposed, so agregar must run
 * before each showing.
 */
package jalralio.seproveedor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jalralio.smodulos.controller.ProveedorController;
import jalralio.smodulos.jpa.Proveedor;
import jalralio.sutil.Dialogo;

/**
 * Form to enter a new Proveedor. Guardar saves it and has the IProveedorRP reload its page and
 * select the new row.
 */
public class DProveedor extends javax.swing.JDialog {
	/** hisMov handed to setProveedorRP after an add. */
	public static final int HIS_AGREGAR = 1;

	private EntityManagerFactory emf;
	private IProveedorRP proveedorRP;
	/**
	 * The page handed to setPaginaSeleccionada after a save; agregar sets it.
	 */
	private int pagina;

	private JTextField tfNombre = new JTextField(25);
	private JTextField tfRepresentante = new JTextField(25);
	private JTextField tfAlias = new JTextField(25);
	private JTextField tfTelefono = new JTextField(25);
	private JTextField tfCelular = new JTextField(25);

	public DProveedor(Frame parent, boolean modal, EntityManagerFactory emf,
					  ProveedorController proveedorController, IProveedorRP proveedorRP){
		super(parent, modal);
		// Escape raises WINDOW_CLOSING, which DISPOSE_ON_CLOSE below turns into a plain dispose
		// with nothing saved.
		Dialogo.addEscapeListener(this); //Escape cancela
		this.emf = emf;
		this.proveedorRP = proveedorRP;
		setTitle("Agregar Proveedor");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel pCampos = new JPanel(new GridLayout(0, 2, 5, 5));
		pCampos.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		agregarCampo(pCampos, "Nombre:", tfNombre);
		agregarCampo(pCampos, "Representante:", tfRepresentante);
		agregarCampo(pCampos, "Alias:", tfAlias);
		agregarCampo(pCampos, "Teléfono:", tfTelefono);
		agregarCampo(pCampos, "Celular:", tfCelular);

		JButton bGuardar = new JButton("Guardar");
		bGuardar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				guardar();
			}
		});
		JButton bCancelar = new JButton("Cancelar");
		bCancelar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				dispose();
			}
		});
		JPanel pBotones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pBotones.add(bGuardar);
		pBotones.add(bCancelar);

		getContentPane().add(pCampos, BorderLayout.CENTER);
		getContentPane().add(pBotones, BorderLayout.SOUTH);
		pack();
	}

	private void agregarCampo(JPanel panel, String texto, JTextField campo){
		panel.add(new JLabel(texto));
		panel.add(campo);
	}

	/**
	 * Shows the form empty. pag is the page of the list to reload after saving.
	 */
	public void agregar(int pag){
		pagina = pag;
		// Clears what the last entry left, since this dialog may be shown again.
		for (JTextField campo : new JTextField[]{tfNombre, tfRepresentante, tfAlias, tfTelefono, tfCelular})
			campo.setText("");
		setLocationRelativeTo(getParent());
		// If the dialog was built modal, this blocks until Guardar or Cancelar disposes it.
		setVisible(true);
	}

	private void guardar(){
		// Only the name is checked, and only after trimming; the other fields may stay empty and
		// are then saved as empty strings, not null.
		if (tfNombre.getText().trim().isEmpty()){
			JOptionPane.showMessageDialog(this, "Debes escribir el nombre del proveedor", "Mensaje",
				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Proveedor proveedor = new Proveedor();
		// The name is saved as typed, with any spaces around it.
		proveedor.setNombre(tfNombre.getText());
		proveedor.setRepresentante(tfRepresentante.getText());
		proveedor.setAlias(tfAlias.getText());
		proveedor.setTelefono(tfTelefono.getText());
		proveedor.setCelular(tfCelular.getText());

		// If persist or commit throws, the manager is still closed and the exception leaves before
		// dispose, so the form stays open with its text.
		EntityManager em = emf.createEntityManager();
		try {
			em.getTransaction().begin();
			em.persist(proveedor);
			em.getTransaction().commit();
		} finally {
			em.close();
		}
		dispose();
		// The page is reloaded before the entity is handed over, so the freshly loaded rows can
		// hold a copy of it, equal to it by the proId that persist filled in.
		proveedorRP.setPaginaSeleccionada(pagina);
		proveedorRP.setProveedorRP(proveedor, HIS_AGREGAR);
	}
}
