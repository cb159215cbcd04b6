/*
 * Drives the Market singleton against its database file and checks each change twice: once through
 * Market's own lists, and once by reading the store back through a fresh MercadoDAO. The class
 * setup deletes mercado.db before the singleton is first obtained, so the run starts from an empty
 * store. All tests share that one market, so each uses its own nicknames and product names to keep
 * registrations from clashing. removeAllData wipes everything, but the other tests register what
 * they check, so they do not depend on earlier data.
 */
package model;

import static org.junit.Assert.*;

import DBAccess.MercadoDAO;
import DBAccess.MercadoDAOException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.TreeSet;

import javafx.scene.image.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MarketTest {
  private static Market market;

  @BeforeClass
  public static void openFreshMarket() throws Exception {
    // File.delete returns false rather than throwing when the file is absent, so a first run needs
    // no special case.
    new File("mercado.db").delete();
    market = Market.getSingletonMarket();
  }

  // a new DAO reading in Market's order: bookings and crops need the products and baskets first
  private static MercadoDAO readBack() throws Exception {
    // The returned maps are thrown away; these calls matter only for what they load into the DAO.
    MercadoDAO dao = new MercadoDAO();
    dao.getProductsDB();
    dao.getBasketsDB();
    return dao;
  }

  private static Customer customer(String nickName) throws MercadoDAOException {
    return market.registerCustomer(nickName, nickName + "@mail.es", "pw", null, "Mayor", 1, "1A", "46001",
        4111111111111111L, LocalDate.of(2028, 5, 31), 123);
  }

  @Test
  public void registerAndLogin() throws Exception {
    Customer customer = customer("carla");
    Farmer farmer = market.registerFarmer("fede", "fede@mail.es", "pw", null, "Huerta", 2, "", "46002");
    assertSame(customer, market.loginCustomer("carla", "pw"));
    assertSame(farmer, market.loginFarmer("fede", "pw"));
    // A null password, a wrong password, and a farmer's nickname used for a customer login all
    // return null, which shows customers and farmers are looked up apart.
    assertNull(market.loginCustomer("carla", null));
    assertNull(market.loginFarmer("fede", "wrong"));
    assertNull(market.loginCustomer("fede", "pw"));
    try {
      customer("carla");
      fail("taken customer nickname");
    } catch (MercadoDAOException expected) { }
    try {
      market.registerFarmer("fede", "x@mail.es", "pw", null, "Huerta", 2, "", "46002");
      fail("taken farmer nickname");
    } catch (MercadoDAOException expected) { }
    assertTrue(market.getConsumers().contains(customer));
    assertTrue(market.getFarmers().contains(farmer));
  }

  @Test
  public void productWithoutImageGetsDefaultAndBasketIsListed() throws Exception {
    Product product = market.registerProduct("pepper", null);
    // A product registered with a null image gets a default image 1 pixel wide, and the read-back
    // check shows the default is also what gets stored.
    assertEquals(1, product.getImage().getWidth(), 0);
    Basket basket = market.registerBasket(7, 12.5, null);
    assertTrue(market.getBaskets().contains(basket));
    MercadoDAO dao = new MercadoDAO();
    assertEquals(1, dao.getProductsDB().get("pepper").getImage().getWidth(), 0);
    Basket stored = dao.getBasketsDB().get(basket.getID());
    assertEquals(7, stored.getWeek());
    assertEquals(12.5, stored.getPrice(), 0);

    // listed in name and ID order, and as many in a sorted set
    market.registerProduct("apple", null);
    market.registerBasket(7, 9.5, null);
    List<Product> products = market.getProducts();
    assertEquals("apple", products.get(0).getName());
    // Equal sizes mean no two entries compare as 0, so compareTo tells every listed product apart,
    // and the same holds for baskets.
    assertEquals(products.size(), new TreeSet<>(products).size());
    assertEquals(market.getBaskets().size(), new TreeSet<>(market.getBaskets()).size());
  }

  @Test
  public void profileAndCardChangesAreStored() throws Exception {
    Customer customer = customer("dora");
    // This is the same 1-pixel-wide image, which the stored-avatar check below relies on.
    Image avatar = new Image(getClass().getResourceAsStream("/images/default.png"));
    customer.setPassword("new");
    customer.setEmail("dora@new.es");
    customer.setAvatar(avatar);
    customer.setPostalCode("28001");
    customer.setStreet("Sol");
    customer.setNumber(9);
    customer.setDoor("3C");
    customer.setVisaNumber(5500000000000004L);
    customer.setVisaDate(LocalDate.of(2030, 1, 31));
    customer.setNumberCCV(987);
    Farmer farmer = market.registerFarmer("eloy", "eloy@mail.es", "pw", null, "Campo", 4, "", "46003");
    farmer.setEmail("eloy@new.es");

    // A fresh DAO reads from the store, not from the in-memory objects changed above, so each
    // assertion proves the setter's DAO call ran.
    MercadoDAO dao = readBack();
    Customer stored = dao.getCustomersDB().get("dora");
    assertTrue(stored.checkCredentials("dora", "new"));
    assertEquals("dora@new.es", stored.getEmail());
    assertEquals(1, stored.getAvatar().getWidth(), 0);
    assertEquals("28001", stored.getPostalCode());
    assertEquals("Sol", stored.getStreet());
    assertEquals(9, stored.getNumber());
    assertEquals("3C", stored.getDoor());
    assertEquals(5500000000000004L, stored.getVisaNumber());
    assertEquals(LocalDate.of(2030, 1, 31), stored.getVisaDate());
    assertEquals(987, stored.getNumberCCV());
    assertEquals("eloy@new.es", dao.getFarmersDB().get("eloy").getEmail());
  }

  @Test
  public void textExportListsCustomersAndFarmers() throws Exception {
    customer("gala");
    market.registerFarmer("hugo", "hugo@mail.es", "pw", null, "Campo", 5, "", "46004");
    Path file = Files.createTempFile("mercado", ".txt");
    market.getMarketDAO().toTextFile(file.toString());
    String text = Files.readString(file);
    // The customer line must appear before the "Farmers IN DB" header and the farmer line after
    // it, which checks that each user lands in the right section.
    assertTrue(text.indexOf("gala, gala@mail.es") < text.indexOf("Farmers IN DB"));
    assertTrue(text.indexOf("hugo, hugo@mail.es") > text.indexOf("Farmers IN DB"));
  }

  @Test
  public void bookingIsListedAndStored() throws Exception {
    Customer customer = customer("ines");
    Basket basket = market.registerBasket(8, 20, null);
    // Seconds are included so the round trip also checks that stored booking times keep second
    // precision.
    LocalDateTime when = LocalDateTime.of(2027, 3, 1, 10, 30, 15);
    Booking booking = new Booking(when, 3, basket, customer);
    market.addBooking2Customer(customer, booking);
    assertTrue(market.getBookings().contains(booking));

    // Takes index 0 because ines has exactly one booking at this point.
    Booking stored = readBack().getCustomersDB().get("ines").getBookings().get(0);
    assertEquals(basket.getID(), stored.getBasket().getID());
    assertEquals(3, stored.getUnits());
    assertEquals(when, stored.getDateTime());
  }

  @Test
  public void cropIsStored() throws Exception {
    Farmer farmer = market.registerFarmer("juan", "juan@mail.es", "pw", null, "Campo", 6, "", "46005");
    Product onion = market.registerProduct("onion", null);
    market.addCrop2Farmer(farmer, new Crop(11, LocalDate.of(2027, 3, 15), onion, 40, 1.25, null));

    Crop stored = readBack().getFarmersDB().get("juan").getCropss().get(0);
    assertEquals("onion", stored.getProduct().getName());
    assertEquals(11, stored.getWeek());
    assertEquals(40, stored.getQuantity());
    assertEquals(1.25, stored.getPrice(), 0);
    assertEquals(LocalDate.of(2027, 3, 15), stored.getDelivery());
  }

  @Test
  public void removeAllDataEmptiesMarketAndStore() throws Exception {
    Customer customer = customer("kike");
    market.registerFarmer("lola", "lola@mail.es", "pw", null, "Campo", 7, "", "46006");
    market.registerProduct("leek", null);
    // The booking is attached so that removeAllData is also shown to clear bookings, not just
    // users and products.
    market.addBooking2Customer(customer, new Booking(LocalDateTime.of(2027, 4, 1, 9, 0), 1, market.registerBasket(9, 5, null), customer));
    market.removeAllData();
    assertTrue(market.getConsumers().isEmpty());
    assertTrue(market.getFarmers().isEmpty());
    assertTrue(market.getProducts().isEmpty());
    assertTrue(market.getBookings().isEmpty());

    // Reading back through a new DAO confirms the store itself was emptied, not just Market's
    // lists.
    MercadoDAO dao = readBack();
    assertTrue(dao.getProductsDB().isEmpty());
    assertTrue(dao.getCustomersDB().isEmpty());
    assertTrue(dao.getFarmersDB().isEmpty());
    assertTrue(dao.getBookingsDB().isEmpty());
  }
}
