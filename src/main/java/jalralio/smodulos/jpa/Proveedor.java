/*
 * Maps a supplier row with a database-generated key and five text columns; its identity rests on
 * proId alone.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A supplier. Two instances are equal when they have the same proId, so a row read again from the
 * database is found in a list loaded before.
 */
@Entity
public class Proveedor implements Serializable {
	/**
	 * proId stays null until persist, because the database assigns it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer proId;
	private String nombre;
	private String representante;
	private String alias;
	private String telefono;
	private String celular;

	public Integer getProId(){
		return proId;
	}

	public String getNombre(){
		return nombre;
	}

	public void setNombre(String nombre){
		this.nombre = nombre;
	}

	public String getRepresentante(){
		return representante;
	}

	public void setRepresentante(String representante){
		this.representante = representante;
	}

	public String getAlias(){
		return alias;
	}

	public void setAlias(String alias){
		this.alias = alias;
	}

	public String getTelefono(){
		return telefono;
	}

	public void setTelefono(String telefono){
		this.telefono = telefono;
	}

	public String getCelular(){
		return celular;
	}

	public void setCelular(String celular){
		this.celular = celular;
	}

	@Override
	public boolean equals(Object obj){
		// An unsaved instance, whose proId is null, equals only itself; the other fields never
		// count, so an edited copy still matches.
		return obj == this || obj instanceof Proveedor && proId != null && proId.equals(((Proveedor) obj).proId);
	}

	@Override
	public int hashCode(){
		// Agrees with equals; the hash changes once persist fills proId, so an instance added to a
		// hash set before saving is not found there afterwards.
		return Objects.hashCode(proId);
	}
}
