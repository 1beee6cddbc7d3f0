/*
 * Declares one callback that receives the page number to reload.
 */
package jalralio.smodulos.inter;

/**
 * A list that an editor asks to reload one of its pages after it saved.
 */
public interface IRefrescarPagina {
  public void setPaginaSeleccionada(int pag);
}
