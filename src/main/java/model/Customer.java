/*
 * Customer user holding card details and its own bookings. Each setter and addBooking first
 * changes the object in memory and then, only when the inherited insertedDB flag marks it as
 * stored, writes the change through a new MercadoDAO. Until that flag is set, changes stay in
 * memory only.
 */
package model;

import DBAccess.MercadoDAO;
import DBAccess.MercadoDAOException;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.image.Image;

public class Customer extends User {
  private ArrayList<Booking> bookings ;
  private long visaNumber ;
  private LocalDate visaDate ;
  private int numberCCV ;
  
  public Customer(String nickName, String email, String password, Image avatar, String street, int number, String door, String postalCode, long visaNumber, LocalDate visaDate , int numberCCV ) {
    super(nickName, email, password, avatar, street, number, door, postalCode);
     
    this.visaNumber=visaNumber ;
    this.visaDate= visaDate;
    this.numberCCV=numberCCV ;
    bookings = new ArrayList<>();
  }
  
  

  /**
   * @return the numberCCV
   */
  public int getNumberCCV() {
    return numberCCV;
  }

  /**
   * @param numberCCV the numberCCV to set
   */
  public void setNumberCCV(int numberCCV) throws MercadoDAOException {
    // The field changes before the write, so if the DAO throws, the object keeps the new value
    // while the database may keep the old one.
    this.numberCCV = numberCCV;
    // insertedDB comes from Stowable and is false until setInsertedDB(true) is called.
    if (insertedDB) {
      MercadoDAO mercadoDAO = new MercadoDAO();
      mercadoDAO.updateNumberCCVCustomer(this);
    }
  }

  /**
   * @return the visaDate
   */
  public LocalDate getVisaDate() {
    return visaDate;
  }

  /**
   * @param visaDate the visaDate to set
   */
  public void setVisaDate(LocalDate visaDate) throws MercadoDAOException {
    this.visaDate = visaDate;
    if (insertedDB) {
      MercadoDAO mercadoDAO = new MercadoDAO();
      mercadoDAO.updateVisaDateCustomer(this);
    }
  }

  /**
   * @return the visaNumber
   */
  public long getVisaNumber() {
    return visaNumber;
  }

  /**
   * @param visaNumber the visaNumber to set
   */
  public void setVisaNumber(long visaNumber) throws MercadoDAOException {
    this.visaNumber = visaNumber;
    if (insertedDB) {
      MercadoDAO mercadoDAO = new MercadoDAO();
      mercadoDAO.updateVisaNumberCustomer(this);
    }
  }
  
  public boolean addBooking(Booking booking) throws MercadoDAOException {
    // Only bookings whose customer equals this object are accepted; a booking made without a
    // customer has a null getCustomer(), so this line throws NullPointerException.
    if (booking.getCustomer().equals(this)) {
      bookings.add(booking);
      // The booking is already in the list, so a failing insert leaves it in memory.
      if (insertedDB) {
        MercadoDAO mercadoDAO = new MercadoDAO();
        mercadoDAO.insertCustomerBooking(booking);
      }
      return true;
    }
    // Returning false tells Market.addBooking2Customer not to add the booking to the market's
    // list.
    return false;
  }
  
  public List<Booking> getBookings() {
    // Read-only view that still reflects later addBooking calls.
    return Collections.unmodifiableList(bookings);
  }
}
