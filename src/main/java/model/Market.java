/*
 * Single in-memory registry of the market, loaded from the database once and then kept in step
 * with it. The first getSingletonMarket call creates tables if needed and fills maps of products
 * by name, baskets by ID, and customers and farmers by nickname, plus a booking list; later calls
 * reuse that instance. Login, lookup and listing read these maps, while the register methods
 * insert through the DAO and update them.
 */
package model;

import DBAccess.MercadoDAO;
import DBAccess.MercadoDAOException;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.image.Image;

public class Market {
	private HashMap<String,Customer> customers ;
	private HashMap<String,Farmer> farmers ;
	private HashMap<Integer,Basket> baskets;
	private HashMap<String,Product> products;
	private static Market MARKET = null;
	private MercadoDAO marketDAO ;
	private ArrayList<Booking> bookings = null;
	
	/**
	 * Private so instances come only from getSingletonMarket; the tables must exist before any
	 * loading query runs.
	 */
	private Market() throws MercadoDAOException, IOException  {
		marketDAO = new MercadoDAO();
		marketDAO.createDatabaseTablesIfNoExist();
		products = marketDAO.getProductsDB();
		baskets=marketDAO.getBasketsDB();
		customers=marketDAO.getCustomersDB();
		farmers=marketDAO.getFarmersDB();
		bookings=marketDAO.getBookingsDB();
	}

	public static Market getSingletonMarket() throws MercadoDAOException, IOException{
		// Checked again inside the lock so a thread that waited on it reuses the Market the first
		// thread built instead of creating another.
		if (MARKET == null) {
			synchronized(Market .class) {
				if (MARKET == null) {
					MARKET = new Market();	
				}
			}
		}
		return MARKET;
	}
	
	  @Override
	  public Market clone() throws CloneNotSupportedException  {
	      // Refuses copies, which would give a second Market beside the singleton.
	      throw new  CloneNotSupportedException("Market implements singleton. It is not possible to clone");
	  }
	  
	public MercadoDAO getMarketDAO() {
		return marketDAO ;
	}
	
	/**
	 * Database rows go first, so if that throws the maps are untouched; the baskets map is not
	 * cleared here.
	 */
	public void  removeAllData() throws MercadoDAOException {
		marketDAO.removeAllUserData();
		customers.clear();
		farmers.clear();
		products.clear();
		bookings.clear();
	}
	
	//LOGIN
	public Customer loginCustomer(String nickName,String password) {
		// Returns null both for an unknown nickname and a wrong password, so callers cannot tell
		// which one failed.
		Customer user = customers.get(nickName);
		if (user != null && user.checkCredentials(nickName, password)) {
			return user;
		} else {
			return null;
		}
	}
	public Farmer loginFarmer(String nickName,String password) {
		Farmer user = farmers.get(nickName);
		if (user != null && user.checkCredentials(nickName, password)) {
			return user;
		} else {
			return null;
		}
	}
	/**
	 * Typed as User, so callers needing Customer members must cast.
	 */
	public User getCustomer(String nickname) {
		return customers.get(nickname);
	}

	public User getFarmer(String nickname) {
		return farmers.get(nickname);
	}
	
	//USUARIOS
	public Boolean exitsNickNameCustomer(String nickName) {
		return customers.containsKey(nickName);
	}
	public Boolean exitsNickNameFarmer(String nickName) {
		return farmers.containsKey(nickName);
	}
	
	//GET DATA
	public List<Product> getProducts() {
	  // Each call sorts a fresh copy with the elements' compareTo, e.g. products by name and
	  // baskets by ID, so later registrations do not appear in earlier lists.
	  return Collections.unmodifiableList(products.values().stream().sorted().collect(Collectors.toList()));
	}
	public List<Basket> getBaskets() {
	  return Collections.unmodifiableList(baskets.values().stream().sorted().collect(Collectors.toList()));
	}
	public List<Farmer> getFarmers() {
	  return Collections.unmodifiableList(farmers.values().stream().sorted().collect(Collectors.toList()));
	}
    public List<Customer> getConsumers() {
	  return Collections.unmodifiableList(customers.values().stream().sorted().collect(Collectors.toList()));
	}
    public List<Booking> getBookings() {
	  // Unlike the other getters this is a live view of the shared list in insertion order, not a
	  // sorted snapshot.
	  return Collections.unmodifiableList(bookings);
	}
	
	//Registrar 
    public Customer registerCustomer(String nickName, String email, String password, Image avatar, String street, int number, String door, String postalCode, long visaNumber, LocalDate visaDate , int numberCCV) throws MercadoDAOException {
        Customer customer = new Customer( nickName,  email,  password,  avatar,  street,  number,  door,  postalCode, visaNumber,  visaDate , numberCCV);
        // The map changes only when the DAO reports a successful insert; otherwise null is
        // returned and memory is unchanged.
        if (marketDAO.insertCustomer(customer)){
              customers.put(nickName, customer);
              return customer;
        }
        return null;
      }
    
    public Farmer registerFarmer(String nickName, String email, String  password, Image avatar, String street, int number, String door, String postalCode) throws MercadoDAOException  {
      Farmer farmer = new Farmer( nickName,  email,  password,  avatar,  street,  number,  door,  postalCode);
      if (marketDAO.insertFarmer(farmer)){
          farmers.put(nickName, farmer);
          return farmer;
      }
      return null;
    }
    
    public Product registerProduct(String name, Image image) throws MercadoDAOException, IOException{
      Product product = new Product(name, image);
      // Unlike the other register methods, the product enters the map before the insert, so it
      // stays listed even if the insert returns false or throws.
      products.put(name,product);

      if (marketDAO.insertProduct(product)){
        return product;
      }
      return null;
    }
    
    public Basket registerBasket(int week, double price, Image image) throws MercadoDAOException, IOException{
      // The new ID is the current count: with baskets 0, 1 and 2 loaded, the next gets ID 3, which
      // relies on loaded IDs running from 0 without gaps.
      Basket basket = new Basket(baskets.size(),week, price, image);

      if (marketDAO.insertBasket(basket)){
        baskets.put(basket.getID(), basket);
        return basket;
      }
      return null;
    }
    
    public void addBooking2Customer(Customer customer, Booking booking) throws MercadoDAOException {
      // The customer decides first; the market list grows only when the customer accepted the
      // booking.
      if (customer.addBooking(booking)) {
        bookings.add(booking);
      }
    }
    
    public void addCrop2Farmer(Farmer farmer, Crop crop) throws MercadoDAOException, IOException {
      // Crops live only on the farmer; the market keeps no crop collection of its own.
      farmer.addCrop(crop);
    }
}
