/*
 * Checked exception carrying only a message, declared by the model's database-backed operations.
 */
package DBAccess;

public class MercadoDAOException extends Exception {
  public MercadoDAOException (String message) {
    super (message);
  }
}
