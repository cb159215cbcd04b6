/*
 * Base class giving model objects a flag that decides whether later changes are also written to
 * the database.
 */
package model;

public class Stowable {
  protected Boolean insertedDB = false;
  
  public void setInsertedDB (Boolean insertedDB) {
    this.insertedDB=insertedDB;
  }
}
