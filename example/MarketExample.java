/*
 * Runs a demonstration against the singleton Market: it clears the market, registers one farmer,
 * one customer, a product and a basket, then attaches a crop to the farmer and a booking to the
 * customer. It then prints a login result and the market's listings, and writes the data to
 * mercado.txt through the market's DAO. Every call goes through the same Market instance, so the
 * registrations must come first because the crop and the booking use the objects they return.
 */
import java.time.LocalDate;
import java.time.LocalDateTime;

import model.Basket;
import model.Booking;
import model.Crop;
import model.Customer;
import model.Farmer;
import model.Market;
import model.Product;

// Example: opens the market (mercado.db in the working folder), fills it and prints what it lists.
public class MarketExample {
  public static void main(String[] args) throws Exception {
    Market market = Market.getSingletonMarket();
    market.removeAllData();

    Farmer farmer = market.registerFarmer("ana", "ana@mercado.es", "secret", null, "Huerta", 3, "A", "46001");
    Customer customer = market.registerCustomer("luis", "luis@mercado.es", "1234", null, "Mayor", 7, "2B", "46002",
        4111111111111111L, LocalDate.now().plusYears(2), 123);
    Product tomato = market.registerProduct("tomato", null);
    Basket basket = market.registerBasket(12, 15.5, null);
    market.addCrop2Farmer(farmer, new Crop(12, LocalDate.now().plusDays(7), tomato, 40, 2.5, null));
    // withNano(0) truncates the booking time to whole seconds.
    market.addBooking2Customer(customer, new Booking(LocalDateTime.now().withNano(0), 2, basket, customer));

    System.out.println("Logged in: " + market.loginCustomer("luis", "1234"));
    System.out.println("Farmers: " + market.getFarmers());
    System.out.println("Customers: " + market.getConsumers());
    System.out.println("Products: " + market.getProducts().size() + ", baskets: " + market.getBaskets().size()
        + ", bookings: " + market.getBookings());
    market.getMarketDAO().toTextFile("mercado.txt");
    System.out.println("Exported to mercado.txt");
  }
}
