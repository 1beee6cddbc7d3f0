package jalralio.seproveedor;

import jalralio.smodulos.inter.IRefrescarPagina;
import jalralio.smodulos.jpa.Proveedor;

/**
 * Callback an editor uses to refresh the row of a supplier it just saved.
 */
public interface IProveedorRP extends IRefrescarPagina {
  /**
   * En modificación, metodo que se usa (al modificar) para refrescar la fila del registro
   * modificado en el lista del controller
   */
  public void setProveedorRP(Proveedor proveedor, int hisMov) ;
}
