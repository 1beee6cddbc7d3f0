/*
 * Keeps the search text and the current page, and on each change runs two JPQL queries through a
 * short-lived EntityManager: a count to find the number of pages, then the rows of the page.
 * Listeners added through addPropertyChangeListener learn of every change. setEntityManagerFactory
 * must be called before any search or page change, since each one queries at once.
 */
package jalralio.smodulos.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import jalralio.smodulos.jpa.Proveedor;

/**
 * One page of the suppliers that match the search text. "PGUP" and "PGDN" move to the previous
 * and the next page.
 */
public class ProveedorController implements ActionListener {
	/** Ten 36 px rows fill the picker's table at its default height. */
	public static final int REGISTROS_POR_PAGINA = 10;
	/**
	 * Shared by the count and the page query, so both see the same rows; both sides are lowercased
	 * and the text is wrapped in % wildcards.
	 */
	private static final String FILTRO = " from Proveedor p where lower(p.nombre) like :texto"
		+ " or lower(p.representante) like :texto or lower(p.alias) like :texto";

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private EntityManagerFactory emf;
	private List<Proveedor> listaElementos = new ArrayList<Proveedor>();
	private String busqueda = "";
	private int pagina = 1;
	private int paginas = 1;

	public void setEntityManagerFactory(EntityManagerFactory emf){
		this.emf = emf;
	}

	/**
	 * Counts the matching suppliers, keeps the page between 1 and the last one, and loads it
	 * ordered by nombre.
	 */
	public void actualizarResultados(){
		String texto = "%" + busqueda.toLowerCase() + "%";
		EntityManager em = emf.createEntityManager();
		try {
			long total = em.createQuery("select count(p)" + FILTRO, Long.class)
				.setParameter("texto", texto).getSingleResult();
			int oldPaginas = paginas;
			// Ceiling division: 23 rows give (23 + 9) / 10 = 3 pages; no rows give 0, which is
			// raised to 1.
			paginas = Math.max(1, (int) ((total + REGISTROS_POR_PAGINA - 1) / REGISTROS_POR_PAGINA));
			// Clamps requests from setPagina: page 0 becomes 1, and page 4 of 3 becomes 3.
			pagina = Math.max(1, Math.min(pagina, paginas));
			List<Proveedor> oldListaElementos = listaElementos;
			// Page 3 of 23 rows starts at offset 20 and returns the last 3 rows.
			listaElementos = em.createQuery("select p" + FILTRO + " order by p.nombre", Proveedor.class)
				.setParameter("texto", texto)
				.setFirstResult((pagina - 1) * REGISTROS_POR_PAGINA)
				.setMaxResults(REGISTROS_POR_PAGINA).getResultList();
			changeSupport.firePropertyChange("paginas", oldPaginas, paginas);
			// PropertyChangeSupport skips equal values, and the lists compare their rows by proId,
			// so reloading the same rows fires no event here.
			changeSupport.firePropertyChange("listaElementos", oldListaElementos, listaElementos);
		} finally {
			em.close();
		}
	}

	public List<Proveedor> getListaElementos(){
		return listaElementos;
	}

	public String getBusqueda(){
		return busqueda;
	}

	/** A new text loads its first page at once. */
	public void setBusqueda(String busqueda){
		String oldBusqueda = this.busqueda;
		this.busqueda = busqueda;
		changeSupport.firePropertyChange("busqueda", oldBusqueda, busqueda);
		// The text must not be null, because equals is called on it; the same text keeps the page
		// and does not reload.
		if (!busqueda.equals(oldBusqueda))
			setPagina(1);
	}

	public int getPagina(){
		return pagina;
	}

	public int getPaginas(){
		return paginas;
	}

	public void setPagina(int pagina){
		int oldPagina = this.pagina;
		this.pagina = pagina;
		actualizarResultados();
		// Fired after the reload with the clamped page, so PGUP on page 1 fires no page change.
		changeSupport.firePropertyChange("pagina", oldPagina, this.pagina);
	}

	public void actionPerformed(ActionEvent e){
		String cmd = e.getActionCommand();

		if (cmd.equals("PGUP")){
			setPagina(pagina - 1);
		} else if (cmd.equals("PGDN")){
			setPagina(pagina + 1);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener){
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener){
		changeSupport.removePropertyChangeListener(listener);
	}
}
