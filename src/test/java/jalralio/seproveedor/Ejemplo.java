/*
 * Runs the picker with the Agregar option against the default persistence settings, then prints
 * either the chosen id and name or that none was chosen.
 */
package jalralio.seproveedor;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import jalralio.smodulos.jpa.Proveedor;

/**
 * The host program's part: opens the picker on the database file of the working folder and prints
 * the choice.
 */
public class Ejemplo {
	public static void main(String[] args){
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("seproveedor");
		Proveedor proveedor = DSelProveedor.abrir(null, true, emf, true);
		if (proveedor == null)
			System.out.println("No se eligió ningún proveedor");
		else
			System.out.println(proveedor.getProId() + " " + proveedor.getNombre());
		emf.close();
		// Ends the JVM, which Swing's threads could otherwise keep alive.
		System.exit(0);
	}
}
