/*
 * Holds a user's login and address data and keeps the stored copy in step with it. Each setter
 * first changes the field and then, only when the inherited insertedDB flag is set, opens a new
 * MercadoDAO and passes this whole object to the matching update call. Before that flag is set,
 * changes stay in memory only. nickName has no setter, so the nickname ordering used by compareTo
 * cannot shift after construction.
 */
package model;

import DBAccess.MercadoDAO;
import DBAccess.MercadoDAOException;

import javafx.scene.image.Image;

public class User extends Stowable implements Comparable<User> {
  private String nickName ;
  private String email ;
  private String password ;
  private Image avatar ;
  private String street ;
  private int number ;
  private String door ;
  private String postalCode ;

  public User(String nickName, String email, String password, Image avatar, String street, int number, String door, String postalCode) {
    this.nickName=nickName ;
    this.email=email ;
    this.password=password ;
    this.avatar=avatar ;
    this.street=street ;
    this.number=number ;
    this.door=door ;
    this.postalCode=postalCode ;
  }

  /**
   * Needs both values to match exactly. A null argument gives false, because equals on a non-null
   * field returns false, and the tests rely on this for a null password.
   */
  public boolean checkCredentials(String nickName, String password) {
    return this.nickName.equals(nickName) && this.password.equals(password);
  }

  public String getNickName() {
    return nickName;
  }

  public String getPassword() {
    return password;
  }

  /**
   * The field is assigned before the DAO call so the update reads the new value from this object.
   * If the DAO throws, the in-memory value has already changed. The other setters follow the same
   * order.
   */
  public void setPassword(String password) throws MercadoDAOException {
    this.password = password;
    if (insertedDB) {
      MercadoDAO mercadoDAO = new MercadoDAO();
      mercadoDAO.updatePasswordUser(this);
    }
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) throws MercadoDAOException {
    this.email = email;
    if (insertedDB) {
      MercadoDAO mercadoDAO = new MercadoDAO();
      mercadoDAO.updateEmailUser(this);
    }
  }

  public Image getAvatar() {
    return avatar;
  }

  public void setAvatar(Image avatar) throws MercadoDAOException {
    this.avatar = avatar;
    if (insertedDB) {
      MercadoDAO mercadoDAO = new MercadoDAO();
      mercadoDAO.updateAvatarUser(this);
    }
  }

  public String getPostalCode() {
    return postalCode;
  }

  public void setPostalCode(String postalCode) throws MercadoDAOException {
    this.postalCode = postalCode;
    if (insertedDB) {
      MercadoDAO mercadoDAO = new MercadoDAO();
      mercadoDAO.updatePostalCodeUser(this);
    }
  }

  public String getStreet() {
    return street;
  }

  public void setStreet(String street) throws MercadoDAOException {
    this.street = street;
    if (insertedDB) {
      MercadoDAO mercadoDAO = new MercadoDAO();
      mercadoDAO.updateStreetUser(this);
    }
  }

  public int getNumber() {
    return number;
  }

  public void setNumber(int number) throws MercadoDAOException {
    this.number = number;
    if (insertedDB) {
      MercadoDAO mercadoDAO = new MercadoDAO();
      mercadoDAO.updateNumberUser(this);
    }
  }

  public String getDoor() {
    return door;
  }

  public void setDoor(String door) throws MercadoDAOException {
    this.door = door;
    if (insertedDB) {
      MercadoDAO mercadoDAO = new MercadoDAO();
      mercadoDAO.updateDoorUser(this);
    }
  }

  @Override
  public int compareTo(User other) {
    // Uses plain String ordering, which is case-sensitive, so "Zoe" sorts before "ana". Two users
    // with the same nickname compare as 0, and a TreeSet would keep only one of them.
    return getNickName().compareTo(other.getNickName());
  }

  @Override
  public String toString() {
    return nickName + ", " + email + ", " + street + " " + number + " " + door + ", " + postalCode;
  }
}
