/*
 * A modal dialog lets the user pick a supplier from a paged table that can be searched, and hands
 * the pick back to the caller of abrir. ProveedorController owns the result list, the search text
 * and the current page; Beans Binding feeds that list into the table, writes the search text into
 * the controller and keeps the selected row in proveedorSel. A double click, or Enter on a
 * selected row, runs seleccionar, which copies proveedorSel into proveedor and disposes the
 * dialog, so the blocked abrir returns it. F3 or the add button opens a DProveedor that shares the
 * same controller and gets this dialog as its IProveedorRP callback.
 */
package jalralio.seproveedor;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import jalralio.selemento.ActionValidator;
import jalralio.smodulos.controller.ProveedorController;
import jalralio.smodulos.jpa.Proveedor;
import jalralio.sutil.Dialogo;

/**
 * The class implements ActionListener only to receive the "Agregar" command that
 * registrarShortcuts binds to F3 on the root pane.
 */
public class DSelProveedor extends javax.swing.JDialog implements IProveedorRP,
																  java.awt.event.ActionListener {
	/**
	 * Kept only so that agregar can build the DProveedor editor later.
	 */
	private EntityManagerFactory emf;
	/**
	 * Created as a field initializer so that it already exists when the constructor calls
	 * initComponents, which binds to it and passes it to JPagePanel.
	 */
	private ProveedorController proveedorController = new ProveedorController();
	/**
	 * Built on the first agregar call and reused on later calls.
	 */
	private DProveedor dPro;
	
	/**
	 * Stays null if the dialog closes without seleccionar running, and abrir then returns null.
	 */
	private Proveedor proveedor; //Este es el que contiene el proveedor elegido
									//sirve como retorno en el método abrir.

	private Proveedor proveedorSel;
	/**
	 * Must match the "${proveedorSel}" expression in the table selection binding, because the
	 * binding observes changes through this property name.
	 */
	public static final String PROP_PROVEEDORSEL = "proveedorSel";

	//Selecciona en la tabla la fila del proveedor indicado, si está en la lista
	public void setProveedorRP(Proveedor proveedor, int hisMov){
	  // The list index is used as the row index, since the table rows are bound to this same list
	  // in order. The result is -1 when the supplier is not in the current list, and nothing is
	  // selected then.
	  int i = proveedorController.getListaElementos().indexOf(proveedor);
	  if (i != -1) {
		// Selecting the row lets the selectedElement binding push the supplier into proveedorSel.
		tProveedores.getSelectionModel().setSelectionInterval(i,i);		
	  }
	}
	
	public Proveedor getProveedorSel(){
		return proveedorSel;
	}
	
	public void setProveedorSel(Proveedor proveedorSel){
		Proveedor oldProveedorSel = this.proveedorSel;
		this.proveedorSel = proveedorSel;
		// The event lets the selection binding move the table selection when proveedorSel is set
		// from code.
		firePropertyChange(PROP_PROVEEDORSEL, oldProveedorSel, proveedorSel);
	}
	
	private void createControllers(EntityManagerFactory emf){
		// The controller needs the factory before abrir calls actualizarResultados.
		proveedorController.setEntityManagerFactory(emf);
	}
	
	/**
	 * The order matters: results load into the already-bound table, then the view scrolls to the
	 * top and the dialog is shown. Only when modal is true does setVisible block until seleccionar
	 * or a close disposes the dialog, so that proveedor is final when it is read.
	 */
	public static Proveedor abrir(Frame parent, boolean modal, EntityManagerFactory emf, boolean agregar){
		DSelProveedor dSPro = new DSelProveedor(parent, modal, emf, agregar);
		dSPro.proveedorController.actualizarResultados();
		dSPro.tfBuscar.requestFocus();
		// This runs after the load, so the row count reflects the fresh results.
		dSPro.primerRegistro();
		dSPro.setLocationRelativeTo(parent);
		dSPro.setVisible(true);
		return dSPro.proveedor;
	}

	/**
	 * The constructor is private, so callers go through abrir, which also loads the data and waits
	 * for the choice.
	 */
	private DSelProveedor(Frame parent, boolean modal, EntityManagerFactory emf, boolean agregar){
		super(parent, modal);
		Dialogo.addEscapeListener(this); //crea el listener del escape
		initComponents();
		// When agregar is false, the add button is taken out of the bar.
		if (!agregar)
			pBar.remove(bAgregar);
		// The header uses the table's bold font rather than the default header font.
		tProveedores.getTableHeader().setFont(tProveedores.getFont());
		
		//Esto elimina la respuesta al enter en la tabla
		//Si no existe acción, entonces se anula el enter
		//se usa el listener agregado anteriormente en la jtabla donde registramos el enter.
		tProveedores.getActionMap().put("selectNextRowCell", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        });
		
		this.emf = emf;
		createControllers(emf);
		registrarShortcuts();
	}

	/**
	 * With WHEN_IN_FOCUSED_WINDOW these keys work wherever focus is inside the dialog. Page Up and
	 * Page Down go straight to the controller as its ActionListener, with the commands "PGUP" and
	 * "PGDN".
	 */
	private void registrarShortcuts(){
		JRootPane rp = getRootPane();
		rp.registerKeyboardAction(this, "Agregar",
			KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);		
		rp.registerKeyboardAction(proveedorController, "PGUP",
			KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		rp.registerKeyboardAction(proveedorController, "PGDN",
			KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Only the "Agregar" command is handled here; other commands are ignored.
	 */
	public void actionPerformed(java.awt.event.ActionEvent e){
		String cmd = e.getActionCommand();

		if (cmd.equals("Agregar")){
		  agregar();
		}
	}

	/**
	 * The bindings reach the controller through this getter, as in
	 * "${proveedorController.busqueda}".
	 */
	public ProveedorController getProveedorController() {
		return proveedorController;
	}
	
	public void setPaginaSeleccionada(int pag){
		// Page 0 is treated as page 1; for example, 0 becomes 1 and 3 stays 3.
		proveedorController.setPagina((pag == 0 ? 1 : pag));
	}
	
	/**
	 * With nothing selected, this shows a message and the dialog stays open. Otherwise it saves
	 * the choice and disposes the dialog, which lets the blocked setVisible in abrir() return.
	 */
	public void seleccionar(){
		if (proveedorSel == null){
			JOptionPane.showMessageDialog(this, "Debes seleccionar un proveedor de la lista", "Mensaje",
				                          javax.swing.JOptionPane.INFORMATION_MESSAGE);			
			return;
		}
		// This is the only place proveedor is assigned, so it is the only way abrir returns a
		// supplier.
		proveedor = proveedorSel;
		dispose();
	}

	@ActionValidator(clazz="jalralio.seproveedor.PProveedores", 
					 action="agregar", 
					 message="No tienes permiso de agregar proveedores")
	public void agregar(){
	  // The editor is built once, with this dialog's controller, so that it works on the same list
	  // and page. It also gets this dialog as its IProveedorRP callback.
	  if (dPro == null)
		dPro = new DProveedor((Frame)getParent(), true, emf, proveedorController, this);
	  
	  // The editor receives the current page number.
	  dPro.agregar(proveedorController.getPagina());
	}

	/**
	 * Scrolls the table to its first cell; with no rows it does nothing.
	 */
	private void primerRegistro(){
		if (tProveedores.getRowCount() > 0) {
			// The scroll is deferred through the event queue, so it runs after the dialog has been
			// laid out and shown rather than before it has a size.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Rectangle r = tProveedores.getCellRect(0, 0, true);
					tProveedores.scrollRectToVisible(r);
				}
			});
		}
	}

    /**
     * Builds the panels, the layouts and every binding; bindingGroup.bind near the end activates
     * the bindings once all of them are added.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        pCont = new javax.swing.JPanel();
        pBar = new javax.swing.JPanel();
        bAgregar = new javax.swing.JButton();
        tfBuscar = new javax.swing.JTextField();
        lBuscar = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tProveedores = new javax.swing.JTable();
        jPanel2 = new javax.swing.JPanel();
        jPagePanel1 = new jalralio.smodulos.comp.JPagePanel(proveedorController,
            new javax.swing.JComponent[]{tProveedores,jScrollPane1});

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccionar Proveedor");
        pCont.setBackground(new java.awt.Color(255, 255, 255));
        pCont.setName("pCont"); // NOI18N

        pBar.setBackground(new java.awt.Color(235, 235, 235));
        pBar.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(205, 205, 205)));
        pBar.setName("pBar"); // NOI18N
        pBar.setOpaque(false);

        bAgregar.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        bAgregar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seproveedor/resources/add16.png"))); // NOI18N
        bAgregar.setText("Agregar (F3)");
        bAgregar.setName("bAgregar"); // NOI18N
        bAgregar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bAgregarActionPerformed(evt);
            }
        });

        tfBuscar.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        tfBuscar.setName("tfBuscar"); // NOI18N

        // With text_ON_ACTION_OR_FOCUS_LOST, the controller's busqueda is updated only on Enter or
        // when focus leaves the field, not on each keystroke.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${proveedorController.busqueda}"), tfBuscar, org.jdesktop.beansbinding.BeanProperty.create("text_ON_ACTION_OR_FOCUS_LOST"));
        bindingGroup.addBinding(binding);

        tfBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfBuscarActionPerformed(evt);
            }
        });

        lBuscar.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        lBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/seproveedor/resources/search16.png"))); // NOI18N
        lBuscar.setText("Buscar:");
        lBuscar.setName("lBuscar"); // NOI18N

        GroupLayout pBarLayout = new GroupLayout(pBar);
        pBar.setLayout(pBarLayout);
        pBarLayout.setHorizontalGroup(
            pBarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pBarLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lBuscar)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tfBuscar, GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bAgregar)
                .addContainerGap())
        );
        pBarLayout.setVerticalGroup(
            pBarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pBarLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pBarLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lBuscar)
                    .addComponent(tfBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(bAgregar))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        tProveedores.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        tProveedores.setName("tProveedores"); // NOI18N
        // The row height leaves room for the two-line HTML cells built by the column expressions
        // below.
        tProveedores.setRowHeight(36);
        // Single selection keeps selectedElement down to one Proveedor.
        tProveedores.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tProveedores.getTableHeader().setReorderingAllowed(false);

        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${proveedorController.listaElementos}");
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, tProveedores);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${proId}"));
        columnBinding.setColumnName("No. Prov");
        columnBinding.setColumnClass(Integer.class);
        columnBinding.setEditable(false);
        // When representante differs from nombre, the cell is HTML with both on separate lines;
        // for example, nombre A and representante B give "<html>A<br>B". Otherwise the cell shows
        // only nombre.
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${representante != nombre ? '<html>' : ''}${nombre}${representante != nombre ? '<br>' : ''}${representante != nombre ? representante : ''}"));
        columnBinding.setColumnName("Nombre/Representante");
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${alias}"));
        columnBinding.setColumnName("Alias");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        // Each part is shown only when it is not empty. Both filled, for example 111 and 222,
        // gives "<html>Tel: 111<br>Cel: 222". Only telefono gives "Tel: 111", and neither gives an
        // empty cell.
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${empty telefono == false && empty celular == false ? '<html>' : '' }${empty telefono ? '' : 'Tel: ' }${empty telefono ? '' : telefono }${empty telefono == false && empty celular == false ? '<br>' : '' }${empty celular ? '' : 'Cel: ' }${empty celular ? '' : celular }"));
        columnBinding.setColumnName("Tel/Cel");
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        // When the selection is cleared, proveedorSel becomes null, which is the case seleccionar
        // rejects with its message.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${proveedorSel}"), tProveedores, org.jdesktop.beansbinding.BeanProperty.create("selectedElement"));
        bindingGroup.addBinding(binding);

        tProveedores.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tProveedoresMouseClicked(evt);
            }
        });
        tProveedores.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tProveedoresKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(tProveedores);
        // The column count is checked first because the columns come from the table binding above;
        // the widths follow the binding order.
        if (tProveedores.getColumnModel().getColumnCount() > 0) {
            tProveedores.getColumnModel().getColumn(0).setPreferredWidth(50);
            tProveedores.getColumnModel().getColumn(1).setPreferredWidth(460);
            tProveedores.getColumnModel().getColumn(2).setPreferredWidth(90);
            tProveedores.getColumnModel().getColumn(3).setPreferredWidth(150);
        }

        jPanel2.setBackground(new java.awt.Color(235, 235, 235));
        jPanel2.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(205, 205, 205)));
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setOpaque(false);
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

        jPagePanel1.setName("jPagePanel1"); // NOI18N
        jPanel2.add(jPagePanel1);

        GroupLayout pContLayout = new GroupLayout(pCont);
        pCont.setLayout(pContLayout);
        pContLayout.setHorizontalGroup(
            pContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pContLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pContLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 788, Short.MAX_VALUE)
                    .addComponent(pBar, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 788, Short.MAX_VALUE))
                .addContainerGap())
        );
        pContLayout.setVerticalGroup(
            pContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pContLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pCont, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pCont, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        bindingGroup.bind();

        // pack sizes the dialog from the preferred sizes set in the layouts.
        pack();
    }//GEN-END:initComponents

    private void bAgregarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bAgregarActionPerformed
        agregar();
    }//GEN-LAST:event_bAgregarActionPerformed

    private void tProveedoresKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tProveedoresKeyPressed
	        // Enter chooses the selected row. Backspace drops the selection and returns focus to
	        // the search field for a new query.
	        if (evt.getKeyCode() == KeyEvent.VK_ENTER && tProveedores.getSelectedRow() != -1){
            seleccionar();
        } else if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE){
            tProveedores.clearSelection();
            tfBuscar.requestFocus();
        }
    }//GEN-LAST:event_tProveedoresKeyPressed

    private void tfBuscarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tfBuscarActionPerformed
	       // Enter in the search field moves focus to the table and selects the first row, so a
	       // second Enter chooses it. With no results, focus stays in the search field.
	       if (tProveedores.getRowCount() > 0){
            tProveedores.requestFocusInWindow();
            tProveedores.getSelectionModel().setSelectionInterval(0, 0);
        } else {
            tfBuscar.requestFocus();
        }
    }//GEN-LAST:event_tfBuscarActionPerformed

    private void tProveedoresMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tProveedoresMouseClicked
        // A double click chooses a row only when one is selected.
        if (evt.getClickCount() == 2 && tProveedores.getSelectedRow() != -1) {
            seleccionar();
        }
    }//GEN-LAST:event_tProveedoresMouseClicked

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton bAgregar;
    private javax.swing.JLabel lBuscar;
    /**
     * This panel is built in initComponents from the controller plus the table and its scroll
     * pane.
     */
    private jalralio.smodulos.comp.JPagePanel jPagePanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel pBar;
    private javax.swing.JPanel pCont;
    private javax.swing.JTable tProveedores;
    private javax.swing.JTextField tfBuscar;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
    
}
