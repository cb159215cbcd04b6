/*
 * Stores the market's customers, farmers, products, baskets, crops and bookings in a SQLite file
 * and rebuilds model objects from it. Each public method opens its own connection through
 * SqliteConnection, runs one or a few prepared statements, closes the connection and wraps
 * SQLException, and in most methods IOException, in MercadoDAOException. Images are stored as PNG
 * bytes in BLOB columns and dates as localized text, so the writers and the builders that read
 * rows back must use the same formatters. Loading depends on call order: getProductsDB and
 * getBasketsDB fill the products and baskets fields that the crop and booking builders look up, so
 * they must run before getFarmersDB and getCustomersDB.
 */
package DBAccess;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import model.Basket;
import model.Booking;
import model.Crop;
import model.Customer;
import model.Farmer;
import model.Product;
import model.User;

public class MercadoDAO 
{
	
  /**
   * The path is relative, so the database file is resolved against the process working directory.
   * Every connection and every connection error message uses this path.
   */
  private String dbFilePath = "mercado.db";
  /**
   * Only getBasketsDB fills this map, keyed by basket ID. buildBookingFromResultSet reads it, so
   * it stays null until getBasketsDB has run.
   */
  HashMap<Integer, Basket> baskets;
  /**
   * Only getProductsDB fills this map, keyed by product name. buildCropFromResultSet resolves each
   * crop's product here, so getProductsDB must run before getFarmersDB.
   */
  HashMap<String, Product> products;
  /**
   * getCustomersDB replaces this with a new list on each call and adds every booking it reads.
   * getBookingsDB hands out this same list object.
   */
  ArrayList<Booking> bookings = new ArrayList<Booking>();

  /**
   * The constructor does no work; the database file and its tables are first touched by later
   * calls such as createDatabaseTablesIfNoExist.
   */
  public MercadoDAO () throws MercadoDAOException{
  }
  
  public void createDatabaseTablesIfNoExist() throws MercadoDAOException
  {
     try
     {
          // The order creates each referenced table (product, basket, customer, farmer) before
          // basketproduct, booking and crop, which declare foreign keys to them. Every statement
          // uses IF NOT EXISTS, so calling this on an existing database leaves its tables and rows
          // as they are. A failure stops the remaining steps, and the message reports it as a
          // connection problem on dbFilePath.
          createProductTable();
          createBasketTable();
          createCustomerTable();
          createFarmerTable();
          createBasketProductTable();
          createBookingTable();
          createCropTable();
     }
	catch (SQLException ex)
        { throw new MercadoDAOException("Mercado. DAO: error connecting database with path:  "
	       		+ dbFilePath+ "\n"+ex.getMessage()); }
   }
  
  private void createCustomerTable() throws SQLException 
  {
    Connection connection = SqliteConnection.connectSqlite(dbFilePath);
    // There is one row per customer, keyed by nickName, so inserting a second customer with the
    // same nickName fails. The card number, CCV and card date sit next to the address fields and
    // the PNG avatar BLOB.
    String sql = "CREATE TABLE IF NOT EXISTS customer (" 
                 + "nickName\tTEXT," + 
                 "password\tTEXT," + 
                 "email        TEXT," + 
                 "postalcode\tTEXT," + 
                 "street\tTEXT," + 
                 "number\tINTEGER," + 
                 "door         TEXT," + 
                 "visanumber\tTEXT," + 
                 "numberCCV\tINTEGER," + 
                 "visaDate     TEXT," + 
                 "avatar\tBLOB," + 
                 "PRIMARY KEY(nickName)" + 
                 ") WITHOUT ROWID;";

    // executeUpdate runs the DDL, and the connection is closed right after. Each table creator
    // therefore works on its own short-lived connection.
    PreparedStatement pstmt = connection.prepareStatement(sql);
    pstmt.executeUpdate();
    connection.close();
  }
  
  private void createFarmerTable() throws SQLException 
  {
    Connection connection = SqliteConnection.connectSqlite(dbFilePath);
    // This table has the same address and avatar columns as customer but no card fields. Farmers
    // and customers are in separate tables with separate keys, so one nickName can exist in both.
    String sql = "CREATE TABLE IF NOT EXISTS farmer (" + 
                 "nickName\tTEXT," + 
                 "password\tTEXT," + 
                 "email        TEXT," + 
                 "postalcode\tTEXT," + 
                 "street\tTEXT," + 
                 "number\tINTEGER," + 
                 "door         TEXT," + 
                 "avatar\tBLOB,"+ 
                 "PRIMARY KEY(nickName)" + 
                 ") WITHOUT ROWID;";
    PreparedStatement pstmt = connection.prepareStatement(sql);
    pstmt.executeUpdate();
    connection.close();
  }
        
  private void createProductTable() throws SQLException 
  {
    Connection connection = SqliteConnection.connectSqlite(dbFilePath);
    // Products are keyed by name alone. crop and basketproduct refer to that name through foreign
    // keys declared ON UPDATE CASCADE and ON DELETE CASCADE.
    String sql = "CREATE TABLE IF NOT EXISTS product ("+ 
                 "name         TEXT," + 
                 "image\tBLOB," + 
                 "PRIMARY KEY(name)" + 
                 ") WITHOUT ROWID;";
    PreparedStatement pstmt = connection.prepareStatement(sql);
    pstmt.executeUpdate();
    connection.close();
   }
  
  private void createCropTable() throws SQLException 
  {
    Connection connection = SqliteConnection.connectSqlite(dbFilePath);
    // The composite key (farmernickName, nameProduct, week) allows one crop row per farmer,
    // product and week. For example, a farmer offering the same product in weeks 10 and 11 has two
    // rows, but a second row for week 10 is rejected.
    String sql = "CREATE TABLE IF NOT EXISTS crop ("+ 
                 "farmernickName   TEXT," + 
                 "nameProduct   TEXT," + 
                 "week             INTEGER," + 
                 "quantity         INTEGER," + 
                 "price            REAL," + 
                 "dateDelivery     TEXT," +
                 "image\tBLOB," +
                 "PRIMARY KEY (farmernickName, nameProduct, week), "+
                 "FOREIGN KEY(farmernickName)REFERENCES farmer (nickName )\t"+ 
                 "  ON UPDATE CASCADE\t"+ 
                 "  ON DELETE CASCADE "+ 
                 "FOREIGN KEY(nameProduct)REFERENCES product (name )\t"+ 
                 "  ON UPDATE CASCADE\t"+ 
                 "  ON DELETE CASCADE "+ 
                 ") WITHOUT ROWID;";
    PreparedStatement pstmt = connection.prepareStatement(sql);
    pstmt.executeUpdate();
    connection.close();
   }

  
   private void createBasketTable() throws SQLException 
   {
    Connection connection = SqliteConnection.connectSqlite(dbFilePath);
    // ID INTEGER PRIMARY KEY makes ID the rowid of an ordinary table, unlike the WITHOUT ROWID
    // tables above. insertBasket supplies the ID value itself.
    String sql = "CREATE TABLE IF NOT EXISTS basket (" +
                 "ID       INTEGER PRIMARY KEY," + 
                 "week     INTEGER," + 
                 "price         REAL," + 
                 "image\tBLOB" + 
                 ") ;";
    PreparedStatement pstmt = connection.prepareStatement(sql);
    pstmt.executeUpdate();
    connection.close();
   }
   
   private void createBasketProductTable() throws SQLException 
   {
    Connection connection = SqliteConnection.connectSqlite(dbFilePath);
    // This table links products to baskets with a weight for each product. The key (nameProduct,
    // IDBasket) lets a given product appear at most once in a given basket.
    String sql = "CREATE TABLE IF NOT EXISTS basketproduct ("+ 
                 "nameProduct         TEXT, " + 
                 "IDBasket     INTEGER," + 
                 "weight\tinteger, " + 
                 "PRIMARY KEY (nameProduct, IDBasket), "+
                 "FOREIGN KEY(nameProduct)REFERENCES product (name )\t"+ 
                 "  ON UPDATE CASCADE\t"+ 
                 "  ON DELETE CASCADE ,"+
                 "FOREIGN KEY(IDBasket)REFERENCES basket (ID )\t"+ 
                 "  ON UPDATE CASCADE\t"+ 
                 "  ON DELETE CASCADE "+ 
                 ") WITHOUT ROWID;";
    PreparedStatement pstmt = connection.prepareStatement(sql);
    pstmt.executeUpdate();
    connection.close();
  }
   
   private void createBookingTable() throws SQLException 
   { 
    Connection connection = SqliteConnection.connectSqlite(dbFilePath);
    // The key (customernickName, IDBasket) allows at most one booking per customer and basket. A
    // second insertCustomerBooking for the same pair fails, so the quantity is carried by units.
    // date2Serve holds MEDIUM localized date-time text.
    String sql = "CREATE TABLE IF NOT EXISTS booking (" +
                "customernickName\tTEXT," + 
                "IDBasket\tINTEGER," + 
                "units\tINTEGER," + 
                "date2Serve    TEXT," + 
                "PRIMARY KEY (customernickName, IDBasket), "+
                "FOREIGN KEY(customerNickName)REFERENCES customer (nickName )\t"+ 
                "  ON UPDATE CASCADE\t"+ 
                "  ON DELETE CASCADE "+ 
                "FOREIGN KEY(IDBasket)REFERENCES basket (ID )\t"+ 
                "  ON UPDATE CASCADE\t"+ 
                "  ON DELETE CASCADE "+ 
                ") WITHOUT ROWID;";
     
    PreparedStatement pstmt = connection.prepareStatement(sql);
    pstmt.executeUpdate();
    connection.close();
   }
   
//** INSERT into DB new object

   // Insert a row into FARMER table with Farmer user. Return true if the row has been inserted,
   // otherwise return false
   
    public boolean insertFarmer(Farmer user) throws MercadoDAOException 
    {
       Connection connection;
       String sql;
		
        try 
        {
            // A failure to connect is reported separately from a statement failure, with a hint
            // about the file path, before any parameter is bound.
            connection = SqliteConnection.connectSqlite(dbFilePath);
		sql = "INSERT INTO farmer(nickName, password, email, postalcode, street, "
				+ "number, door, avatar) VALUES(?,?,?,?,?,?,?,?)";
	}
	catch (SQLException e)
        {throw new MercadoDAOException("Mercado. DAO: error connecting database with path:  "
			+ dbFilePath+ "\nCheck if the file exists."+e.getMessage()); }	
        try
        {
        	PreparedStatement pstmt = connection.prepareStatement(sql);
		pstmt.setString(1, user.getNickName());
		pstmt.setString(2, user.getPassword());
		pstmt.setString(3, user.getEmail());
		pstmt.setString(4, user.getPostalCode());
		pstmt.setString(5, user.getStreet());
		// The house number is bound as text. The INTEGER column's type affinity stores a value
		// such as "12" as the integer 12, which getInt later reads back.
		pstmt.setString(6, String.valueOf(user.getNumber()));
	    pstmt.setString(7, user.getDoor()); 
			
		// When there is no avatar the stream stays empty, so an empty byte array, not SQL NULL,
		// goes into the BLOB.
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		// SwingFXUtils converts the JavaFX image to a BufferedImage so ImageIO can encode it as
		// PNG. The builders read these bytes back through new Image.
		if (user.getAvatar()!=null) 
		  ImageIO.write(SwingFXUtils.fromFXImage(user.getAvatar(), null),
						              "png", byteOutput);
		pstmt.setBytes(8, byteOutput.toByteArray());
			
		// One row is expected. A duplicate nickName makes executeUpdate throw rather than return
		// 0, and the catch below turns that into MercadoDAOException.
		int rowCount=pstmt.executeUpdate();
		// The Farmer is marked as stored only when a row was actually written.
		if (rowCount>0)
		    user.setInsertedDB(Boolean.TRUE);
		connection.close();
		return rowCount > 0;
  }
  catch (IOException ex)
  {throw new MercadoDAOException("Mercado. DAO: insert farmer "
  		+ user.getNickName()+" error \n"+ex.getMessage()); }
  catch (SQLException ex)
  {throw new MercadoDAOException("Mercado. DAO: insert farmer "
  		+ user.getNickName()+" error\n "+ex.getMessage()); }
	}

    public boolean insertCustomer(Customer user) throws MercadoDAOException 
    {
    		Connection connection;
    		String sql;
    		
            try 
            {
                // This uses the same split error handling as insertFarmer: a connection failure
                // gets the path hint, and statement or encoding failures name the customer.
                connection = SqliteConnection.connectSqlite(dbFilePath);
    			sql = "INSERT INTO customer(nickName, password, email, postalcode, street, "
    					+ "number, door, visanumber, numberCCV, visaDate, avatar) "
    					+ "VALUES(?,?,?,?,?,?,?,?,?,?,?)";
    	} catch (SQLException e){throw new MercadoDAOException("Mercado. DAO: error connecting database with path:  "
    			+ dbFilePath+ "\nCheck if the file exists."+e.getMessage()); }	
            try  {
            	PreparedStatement pstmt = connection.prepareStatement(sql);
    			pstmt.setString(1, user.getNickName());
    			pstmt.setString(2, user.getPassword());
    			pstmt.setString(3, user.getEmail());
    			pstmt.setString(4, user.getPostalCode());
    			pstmt.setString(5, user.getStreet());
    			pstmt.setString(6, String.valueOf(user.getNumber()));
    		    pstmt.setString(7, user.getDoor()); 
                // The card number and CCV are bound as text from their numeric getters.
                // buildCustomerFromResultSet reads them back with getLong and getInt.
                pstmt.setString(8, String.valueOf(user.getVisaNumber()));
    		    pstmt.setString(9, String.valueOf(user.getNumberCCV())); 
    		    // The card date is written as SHORT localized text in the default locale, the same
    		    // formatter that buildCustomerFromResultSet and updateVisaDateCustomer use. A null
    		    // visa date throws NullPointerException here, outside MercadoDAOException.
    		    pstmt.setString(10, user.getVisaDate().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT))); 
     			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
    			if (user.getAvatar()!=null) ImageIO.write(SwingFXUtils.fromFXImage(user.getAvatar(), null), "png", byteOutput);
    			pstmt.setBytes(11, byteOutput.toByteArray());
    			int rowCount=pstmt.executeUpdate();
                if (rowCount >0) user.setInsertedDB(Boolean.TRUE);
                connection.close();
    			return rowCount > 0;
    		 }
    		catch (IOException ex)
    		  {throw new MercadoDAOException("Mercado. DAO: insert customer "
    		  		+ user.getNickName()+" error \n"+ex.getMessage()); }
    		catch (SQLException ex)
    		  {throw new MercadoDAOException("Mercado. DAO: insert customer "
    			+ user.getNickName()+" error\n "+ex.getMessage()); }
    	}

    	public boolean insertProduct (Product product) throws MercadoDAOException, IOException{
   		 // Unlike the user inserts, this gets its connection from connect(). An IOException from
   		 // PNG encoding reaches the caller unwrapped, as the throws clause allows.
   		 Connection connection = connect();
   		 String sql = "INSERT INTO product(name, image) VALUES(?,?)";
   		 try {
   			 PreparedStatement pstmt = connection.prepareStatement(sql);
   			 pstmt.setString(1, product.getName());
   			 ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
   			 // A null product image stores an empty byte array. buildProductFromResultSet
   			 // tolerates a failing image build by leaving the image null.
   			 if (product.getImage()!=null) ImageIO.write(SwingFXUtils.fromFXImage(product.getImage(), null), "png", byteOutput);
   			 pstmt.setBytes(2, byteOutput.toByteArray());
   			 int rowCount=pstmt.executeUpdate();
   			 if (rowCount >0) product.setInsertedDB(Boolean.TRUE);
   			 connection.close();
   			 return rowCount > 0;
   		 }
   		 catch (SQLException ex)
   			{throw new MercadoDAOException("Mercado. DAO: insert product " + product.getName()
 			+ " error\n "+ex.getMessage()); }
      	}
    	
    	public boolean insertBasket (Basket basket) throws MercadoDAOException, IOException{
   		 Connection connection = connect();
   		 String sql = "INSERT INTO basket(ID, week, price, image) VALUES(?,?,?,?)";
   		 try {
   			 PreparedStatement pstmt = connection.prepareStatement(sql);
   			 // ID, week and price are bound as text. For example, price 12.5 becomes "12.5", which
   			 // the REAL column stores as 12.5, and buildBasketFromResultSet parses it back with
   			 // parseDouble.
   			 pstmt.setString(1, String.valueOf(basket.getID()));
   			 pstmt.setString(2, String.valueOf(basket.getWeek()));
   			 pstmt.setString(3, String.valueOf(basket.getPrice()));
   			 ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
   			 if (basket.getImage()!=null) 
   		      ImageIO.write(SwingFXUtils.fromFXImage(basket.getImage(), null), "png", byteOutput);
   			 pstmt.setBytes(4, byteOutput.toByteArray());
   			 int rowCount=pstmt.executeUpdate();
   			 connection.close();
   			 return rowCount > 0;
   		 }
   		 catch (SQLException ex)
   			 {throw new MercadoDAOException("Mercado. DAO: insert crop for farmer " + basket.getID()
 			+ " error\n "+ex.getMessage()); }
    	}
    	
      	public boolean insertCropFarmer (Crop crop, Farmer farmer) throws MercadoDAOException, IOException{
       		 Connection connection = connect();
       		 String sql = "INSERT INTO crop(farmerNickName, nameProduct, week, quantity, price, dateDelivery, image ) VALUES(?,?,?,?,?,?,?)";
       		 try {
       			 PreparedStatement pstmt = connection.prepareStatement(sql);
       			 // The farmer's nickName comes from the separate farmer argument, not from the
       			 // crop. The product name comes from crop.getProduct(), which must be non-null.
       			 pstmt.setString(1, farmer.getNickName());
       			 pstmt.setString(2, crop.getProduct().getName());
       			 pstmt.setString(3, String.valueOf(crop.getWeek()));
        		 pstmt.setString(4, String.valueOf(crop.getQuantity()));
       			 pstmt.setString(5, String.valueOf(crop.getPrice()));
       			 // The delivery date uses the SHORT localized format that buildCropFromResultSet
       			 // parses back, so both sides depend on the same default locale.
       			 pstmt.setString(6, crop.getDelivery().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));
       			 ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
       		 	 if (crop.getImage()!=null) 
       		       ImageIO.write(SwingFXUtils.fromFXImage(crop.getImage(), null),
    		               "png", byteOutput);
       			 pstmt.setBytes(7, byteOutput.toByteArray());
      			 int rowCount=pstmt.executeUpdate();
      			 connection.close();
      			 return rowCount > 0;		
       		 }
       		 catch (SQLException ex)
       			 {throw new MercadoDAOException("Mercado. DAO: insert crop for farmer " + farmer.getNickName()
     			+ " error\n "+ex.getMessage()); }
      	}
      	
      	public boolean insertCustomerBooking (Booking booking) throws MercadoDAOException{
       		 Connection connection = connect();
       		 String sql = "INSERT INTO booking(customernickName, IDBasket, units, date2Serve) VALUES(?,?,?,?)";
       		 try {
       			 PreparedStatement pstmt = connection.prepareStatement(sql);
       			 // The customer's nickName and the basket's ID form this row's primary key.
       			 pstmt.setString(1, booking.getCustomer().getNickName());
       			 pstmt.setString(2, String.valueOf(booking.getBasket().getID()));
           		 pstmt.setString(3, String.valueOf(booking.getUnits()));
       			 // The serving time is written as MEDIUM localized date-time text, the exact form
       			 // buildBookingFromResultSet parses back with LocalDateTime.parse.
       			 pstmt.setString(4, booking.getDateTime().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)));
     			 int rowCount=pstmt.executeUpdate();
    			 connection.close();
    			 return rowCount > 0;		
       		 }
       		 catch (SQLException ex)
       			 {throw new MercadoDAOException("Mercado. DAO: insert crop for farmer " + booking.getCustomer().getNickName()
     			+ " error\n "+ex.getMessage()); }
      	}
       	    	    	    	
    // build the user given the current ResultSet'row
    private Customer buildCustomerFromResultSet(ResultSet resultSet) throws SQLException 
	{
      // JavaFX decodes the avatar from the BLOB byte stream. The visa date is parsed with the same
      // SHORT localized formatter used when writing, so parsing depends on the default locale
      // matching the one in effect at write time.
      InputStream inputStream = resultSet.getBinaryStream("avatar");
	  Image avatar = new Image(inputStream);
	  LocalDate date=LocalDate.parse(resultSet.getString("visaDate"),
	         DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
	  // Columns are read by name, so their order in the table does not matter here; only the
	  // argument order passed to the Customer constructor does.
	  Customer customer = new Customer(
	   		    resultSet.getString("nickName"),
			    resultSet.getString("email"),
				resultSet.getString("password"),
				avatar,
		    	resultSet.getString("street"),
			    resultSet.getInt("number"),
			    resultSet.getString("door"),
			    resultSet.getString("postalcode"),
		        resultSet.getLong("visanumber"),
			    date,
			    resultSet.getInt("numberCCV"));
	  return customer;
	}
    
    private Farmer buildFarmerFromResultSet(ResultSet resultSet) throws SQLException 
	{
      // Crops are not read here. getFarmersDB adds them afterwards with a second query on the same
      // connection.
      InputStream inputStream = resultSet.getBinaryStream("avatar");
	  Image avatar = new Image(inputStream);
	  Farmer farmer = new Farmer (
	   		    resultSet.getString("nickName"),
			    resultSet.getString("email"),
				resultSet.getString("password"),
				avatar,
		    	resultSet.getString("street"),
			    resultSet.getInt("number"),
			    resultSet.getString("door"),
			    resultSet.getString("postalcode"));
	  return farmer;
	}

    private Booking buildBookingFromResultSet(ResultSet resultSet, Customer customer) throws SQLException {
       	// date2Serve is parsed with the MEDIUM localized formatter that insertCustomerBooking
       	// writes with. Text in any other form throws DateTimeParseException, which is not an
       	// SQLException.
       	LocalDateTime timestamp = LocalDateTime.parse(resultSet.getString("date2Serve"),
      			  DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM));
       	// Numeric columns are read as strings and parsed. An empty or non-numeric value throws
       	// NumberFormatException rather than SQLException.
       	int units = Integer.parseInt(resultSet.getString("units"));
       	int idBasket = Integer.parseInt(resultSet.getString("IDBasket"));   	
       	// The basket is taken from the baskets field that getBasketsDB fills. An ID with no entry
       	// gives the booking a null basket, and if getBasketsDB has never run, the lookup throws
       	// NullPointerException.
       	Booking booking = new Booking(timestamp, units, baskets.get(idBasket), customer);
   	    return booking;
     }
   
    private Crop buildCropFromResultSet(ResultSet resultSet) throws SQLException {
      	InputStream inputStream = resultSet.getBinaryStream("image");
    	Image image = new Image (inputStream);
    	// This is the same SHORT localized date parsing that insertCropFarmer's format call
    	// mirrors.
    	LocalDate datedelivery=LocalDate.parse(resultSet.getString("dateDelivery"),
    			  DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
    	int week = Integer.parseInt(resultSet.getString("week"));
    	int units = Integer.parseInt(resultSet.getString("quantity"));
    	double price = Double.parseDouble(resultSet.getString("price"));
    	// The product is looked up by name in the products field, so getProductsDB must have run
    	// first; an unknown name yields a crop whose product is null. The owning farmer is not
    	// passed to Crop; getFarmersDB attaches the crop through addCrop.
    	Crop crop = new Crop(week, datedelivery, products.get(resultSet.getString("nameProduct")),units, price, image);
       	return crop;
   }
    
    private Product buildProductFromResultSet(ResultSet resultSet) throws SQLException {
      	InputStream inputStream = resultSet.getBinaryStream("image");
      	Image image = null;
      	// Any exception from building the image is caught and leaves image null, so the Product is
      	// still created and added.
      	try{
      	  image = new Image (inputStream);
      	}
      	catch (Exception e){
      	 System.out.println("DBAccess.MercadoDAO.buildProductFromResultSet(): Product without image");
      	}
      	Product product = new Product(resultSet.getString("name"), image);
   	    return product;
    }
    
    private Basket buildBasketFromResultSet(ResultSet resultSet) throws SQLException {
      	InputStream inputStream = resultSet.getBinaryStream("image");
    	Image image = new Image (inputStream);
    	// ID, week and price are parsed from their text form. For example, a row (3, 12, 12.5)
    	// builds a Basket with id 3, week 12 and price 12.5. The basket's products in
    	// basketproduct are not read.
    	int id = Integer.parseInt(resultSet.getString("ID"));
    	int week = Integer.parseInt(resultSet.getString("week"));
    	double price = Double.parseDouble(resultSet.getString("price"));
       	Basket basket = new Basket(id, week, price, image);
   	    return basket;
    }
    
    // Get the full list of customers in the DB
	
	public HashMap<String, Customer> getCustomersDB () throws MercadoDAOException 
	{
	  HashMap<String, Customer> customers = new HashMap<String, Customer> ();
	  // Resetting the list here means getBookingsDB only reflects this call. If a failure occurs
	  // partway through, the list keeps whatever was added before it.
	  bookings = new ArrayList<Booking>();
      String sql = "SELECT * FROM customer";
      String sql2 = "SELECT * FROM booking WHERE customernickName=? ";
      try 
		{
          Connection connection = SqliteConnection.connectSqlite(dbFilePath);
          PreparedStatement pstmt = connection.prepareStatement(sql);
		  ResultSet resultSet = pstmt.executeQuery();
		  // iterate through the java result set
		  while (resultSet.next()) 
		  {
			// for each Customer in DB retrieve the bookings made by the customer
			Customer customer = buildCustomerFromResultSet(resultSet);
			// A second statement on the still-open connection fetches this customer's bookings
			// while the outer result set is being iterated.
			PreparedStatement pstmt2 = connection.prepareStatement(sql2);
			pstmt2.setString(1, customer.getNickName());
			ResultSet resultSet2 = pstmt2.executeQuery();
			while (resultSet2.next()) {
		      // Each Booking object is shared: the same instance goes into the customer's own list
		      // and into the DAO-wide bookings list.
		      Booking booking = buildBookingFromResultSet(resultSet2, customer);
		      customer.addBooking(booking);
		      bookings.add(booking);
			}
			customer.setInsertedDB(Boolean.TRUE);
			// Keying by nickName matches the table's primary key, so each row produces exactly one
			// map entry.
			customers.put(resultSet.getString("nickName"), customer);
          }
          connection.close();
          return customers;
		}
      catch (SQLException ex)
         { throw new MercadoDAOException ("Navegacion. DAO: getUsersDB error. No users retrieve from DB\n"+ex.getMessage());}
	}

	public HashMap<String, Farmer> getFarmersDB () throws MercadoDAOException, IOException 
	{
		  HashMap<String, Farmer> farmers = new HashMap<String, Farmer> ();
	      String sql = "SELECT * FROM farmer";
	      String sql2 = "SELECT * FROM crop WHERE farmernickName=? ";
	      try {
	          Connection connection = SqliteConnection.connectSqlite(dbFilePath);
	          PreparedStatement pstmt = connection.prepareStatement(sql);
			  ResultSet resultSet = pstmt.executeQuery();
			  // iterate through the java result set
			  while (resultSet.next()) {
				Farmer farmer = buildFarmerFromResultSet(resultSet);
				// For each farmer, a second statement on the same connection loads that farmer's
				// crops while the outer result set stays open.
				PreparedStatement pstmt2 = connection.prepareStatement(sql2);
				pstmt2.setString(1, farmer.getNickName());
				ResultSet resultSet2 = pstmt2.executeQuery();
				while (resultSet2.next()) {
					 // Every crop row needs the products map already filled by getProductsDB.
					 farmer.addCrop(buildCropFromResultSet(resultSet2));
			    }
				farmer.setInsertedDB(Boolean.TRUE);
				farmers.put(farmer.getNickName(), farmer);
	          }
			  connection.close();
	          return farmers;
		  }
	      catch (SQLException ex)
	         { throw new MercadoDAOException ("Navegacion. DAO: getFarmersDB error. No farmers retrieve from DB\n"+ex.getMessage());}
		}
	
	public HashMap<String, Product> getProductsDB () throws MercadoDAOException 
	{
        // This replaces the products field on every call, so crops built afterwards resolve to
        // these new Product objects. The returned map is that same field object.
        products = new HashMap<String, Product> ();
        String sql = "SELECT * FROM product";
        try 
          {
            Connection connection = SqliteConnection.connectSqlite(dbFilePath);
            PreparedStatement pstmt = connection.prepareStatement(sql);
            ResultSet resultSet = pstmt.executeQuery();
  		    // iterate through the java result set
  		    while (resultSet.next()) 
            {
            	Product product = buildProductFromResultSet(resultSet);
            	product.setInsertedDB(Boolean.TRUE);
            	products.put(product.getName(), product);
            }
  		   connection.close();
	     }
	     catch (SQLException ex)
         { throw new MercadoDAOException ("Navegacion. DAO: getProductsDB error. No products retrieve from DB\n"+ex.getMessage());}
		// The map is returned after the connection is closed. An empty table yields an empty map.
		return products;
	  }
	
	public HashMap<Integer, Basket> getBasketsDB () throws MercadoDAOException 
	{
        // This replaces the baskets field, keyed by integer ID, which buildBookingFromResultSet
        // looks up when getCustomersDB runs afterwards.
        baskets = new HashMap<Integer, Basket> ();
        String sql = "SELECT * FROM basket";
        try 
          {
            Connection connection = SqliteConnection.connectSqlite(dbFilePath);
            PreparedStatement pstmt = connection.prepareStatement(sql);
            ResultSet resultSet = pstmt.executeQuery();
  		    // iterate through the java result set
  		    while (resultSet.next()) 
            {
            	Basket basket = buildBasketFromResultSet(resultSet);
            	basket.setInsertedDB(Boolean.TRUE);
            	baskets.put(basket.getID(), basket);
            }
  		   connection.close();
	     }
	     catch (SQLException ex)
         { throw new MercadoDAOException ("Mercado. DAO: getBasketsDB error. No baskets retrieve from DB\n"+ex.getMessage());}
		return baskets;
	  }
	
	/**
	 * This returns the list gathered by the most recent getCustomersDB, and is empty before the
	 * first such call. It does not access the database.
	 */
	public ArrayList<Booking> getBookingsDB() {
		return bookings;
	}

 
// UPDATE OF SOME TUPLE IN A TABLE

  //   update password given the new password and user nickname
    public boolean updatePasswordUser(User user) throws MercadoDAOException 
    {
	  // Any User that is not a Customer is updated in the farmer table. The table name is joined
	  // into the SQL text because JDBC placeholders cannot stand for identifiers, while the values
	  // are still bound as parameters.
	  String userType="farmer";
	  if (user instanceof Customer)
		 userType="customer";
      try 
      {
          Connection connection = SqliteConnection.connectSqlite(dbFilePath);
	      String sql = "UPDATE "+userType+" SET password = ?"+
	                   "WHERE nickname = ?";
          PreparedStatement pstmt = connection.prepareStatement(sql);
          pstmt.setString(1, user.getPassword());
          pstmt.setString(2, user.getNickName());
          // execute the update statement
          int rowCount = pstmt.executeUpdate();
          connection.close();
       // Zero means no row in the chosen table had that nickname.
       return rowCount > 0;
       }
     catch (SQLException ex) {throw new MercadoDAOException ("Mercado. DAO: updatePasswordUser "
    		 +user.getNickName()+" error \n"+ex.getMessage());}
   } 
    
    public boolean updateEmailUser(User user) throws MercadoDAOException 
    {
  	  // The table is chosen the same way as in updatePasswordUser, and the same pattern repeats
  	  // for each single-column update below.
  	  String userType="farmer";
  	  if (user instanceof Customer)
  		 userType="customer";
        try 
        {
            Connection connection = SqliteConnection.connectSqlite(dbFilePath);
  	      String sql = "UPDATE "+userType+" SET email = ?"+
  	                   "WHERE nickname = ?";
            PreparedStatement pstmt = connection.prepareStatement(sql);
            pstmt.setString(1, user.getEmail());
            pstmt.setString(2, user.getNickName());
            // execute the update statement
            int rowCount = pstmt.executeUpdate();
            connection.close();
         return rowCount > 0;
         }
       catch (SQLException ex) {throw new MercadoDAOException ("Mercado. DAO: updateEmailUser "
      		 +user.getNickName()+" error \n"+ex.getMessage());}
     } 

    public boolean updateAvatarUser(User user) throws MercadoDAOException {
  	  String userType="farmer";
  	  if (user instanceof Customer)
  		 userType="customer";
        try {
            Connection connection = SqliteConnection.connectSqlite(dbFilePath);
  	      String sql = "UPDATE "+userType+" SET avatar = ?"+
  	                   "WHERE nickname = ?";
          PreparedStatement pstmt = connection.prepareStatement(sql);
          ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			
          // There is no null check here, unlike in the inserts, so the user must have an avatar.
          // The new PNG bytes replace the stored BLOB.
          ImageIO.write(SwingFXUtils.fromFXImage(user.getAvatar(), null),
						              "png", byteOutput);
		  pstmt.setBytes(1, byteOutput.toByteArray());
          pstmt.setString(2, user.getNickName());
          // execute the update statement
          int rowCount = pstmt.executeUpdate();
          connection.close();
          return rowCount > 0;
       }
       catch (SQLException ex) {throw new MercadoDAOException ("Mercado. DAO: updateAvatarUser "
       		 +user.getNickName()+" error \n"+ex.getMessage());}
       catch (IOException ex)
        {throw new MercadoDAOException ("Mercado. DAO: updateAvatarUser "+user.getNickName()+" error \n"+ex.getMessage());}
     } 
    
    public boolean updatePostalCodeUser(User user) throws MercadoDAOException 
    {
  	  String userType="farmer";
  	  if (user instanceof Customer)
  		 userType="customer";
        try 
        {
            Connection connection = SqliteConnection.connectSqlite(dbFilePath);
  	      String sql = "UPDATE "+userType+" SET postalcode = ?"+
  	                   "WHERE nickname = ?";
            PreparedStatement pstmt = connection.prepareStatement(sql);
            pstmt.setString(1, user.getPostalCode());
            pstmt.setString(2, user.getNickName());
            // execute the update statement
            int rowCount = pstmt.executeUpdate();
            connection.close();
         return rowCount > 0;
         }
       catch (SQLException ex) {throw new MercadoDAOException ("Mercado. DAO: updatePostalCode "
      		 +user.getNickName()+" error \n"+ex.getMessage());}
     } 
    
    public boolean updateStreetUser(User user) throws MercadoDAOException 
    {
  	  String userType="farmer";
  	  if (user instanceof Customer)
  		 userType="customer";
        try 
        {
            Connection connection = SqliteConnection.connectSqlite(dbFilePath);
  	      String sql = "UPDATE "+userType+" SET street = ?"+
  	                   "WHERE nickname = ?";
            PreparedStatement pstmt = connection.prepareStatement(sql);
            pstmt.setString(1, user.getStreet());
            pstmt.setString(2, user.getNickName());
            // execute the update statement
            int rowCount = pstmt.executeUpdate();
            connection.close();
         return rowCount > 0;
         }
       catch (SQLException ex) {throw new MercadoDAOException ("Mercado. DAO: updateStreet "
      		 +user.getNickName()+" error \n"+ex.getMessage());}
     } 
    
    public boolean updateNumberUser(User user) throws MercadoDAOException 
    {
  	  String userType="farmer";
  	  if (user instanceof Customer)
  		 userType="customer";
        try 
        {
            Connection connection = SqliteConnection.connectSqlite(dbFilePath);
  	      String sql = "UPDATE "+userType+" SET number = ?"+
  	                   "WHERE nickname = ?";
            PreparedStatement pstmt = connection.prepareStatement(sql);
            // The number is bound as text, as in the inserts, and the column's INTEGER affinity
            // stores it as an integer.
            pstmt.setString(1, String.valueOf(user.getNumber()));
            pstmt.setString(2, user.getNickName());
            // execute the update statement
            int rowCount = pstmt.executeUpdate();
            connection.close();
         return rowCount > 0;
        }
       catch (SQLException ex) {throw new MercadoDAOException ("Mercado. DAO: updateNumber "
      		 +user.getNickName()+" error \n"+ex.getMessage());}
     } 
    
    public boolean updateDoorUser(User user) throws MercadoDAOException 
    {
      	  String userType="farmer";
      	  if (user instanceof Customer)
      		 userType="customer";
            try 
            {
                Connection connection = SqliteConnection.connectSqlite(dbFilePath);
      	        String sql = "UPDATE "+userType+" SET door = ?"+
      	                      "WHERE nickname = ?";
                PreparedStatement pstmt = connection.prepareStatement(sql);
                pstmt.setString(1, user.getDoor());
                pstmt.setString(2, user.getNickName());
                // execute the update statement
                int rowCount = pstmt.executeUpdate();
                connection.close();
             return rowCount > 0;
             }
           catch (SQLException ex) {throw new MercadoDAOException ("Mercado. DAO: updateDoor "
          		 +user.getNickName()+" error \n"+ex.getMessage());}
    } 
    
    public boolean updateVisaNumberCustomer(Customer user) throws MercadoDAOException 
    {
        try 
        {
            // Only the customer table has card columns, so this method and the next two take a
            // Customer and need no table choice.
            Connection connection = SqliteConnection.connectSqlite(dbFilePath);
  	      String sql = "UPDATE customer SET visanumber = ?"+
  	                   "WHERE nickname = ?";
            PreparedStatement pstmt = connection.prepareStatement(sql);
            pstmt.setString(1, String.valueOf(user.getVisaNumber()));
            pstmt.setString(2, user.getNickName());
            // execute the update statement
            int rowCount = pstmt.executeUpdate();
            connection.close();
         return rowCount > 0;
         }
       catch (SQLException ex) {throw new MercadoDAOException ("Mercado. DAO: updateVisaNumber "
      		 +user.getNickName()+" error \n"+ex.getMessage());}
     } 
    
    public boolean updateVisaDateCustomer(Customer user) throws MercadoDAOException 
    {
        try {
            Connection connection = SqliteConnection.connectSqlite(dbFilePath);
  	        String sql = "UPDATE customer SET visaDate = ?"+
  	                     "WHERE nickname = ?";
            PreparedStatement pstmt = connection.prepareStatement(sql);
            // The card date is written in the SHORT localized format that
            // buildCustomerFromResultSet parses back.
            pstmt.setString(1, user.getVisaDate().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));
            pstmt.setString(2, user.getNickName());
            // execute the update statement
            int rowCount = pstmt.executeUpdate();
            connection.close();
         return rowCount > 0;
        }
       catch (SQLException ex) {throw new MercadoDAOException ("Mercado. DAO: updateVisaDate "
      		 +user.getNickName()+" error \n"+ex.getMessage());}
     } 
    
    public boolean updateNumberCCVCustomer(Customer user) throws MercadoDAOException 
    {
        try {
            Connection connection = SqliteConnection.connectSqlite(dbFilePath);
  	        String sql = "UPDATE customer SET numberCCV = ?"+
  	                     "WHERE nickname = ?";
            PreparedStatement pstmt = connection.prepareStatement(sql);
            pstmt.setString(1, String.valueOf(user.getNumberCCV()));
            pstmt.setString(2, user.getNickName());
            // execute the update statement
            int rowCount = pstmt.executeUpdate();
            connection.close();
         return rowCount > 0;
          }
       catch (SQLException ex) {throw new MercadoDAOException ("Mercado. DAO: updateNumberCCV "
      		 +user.getNickName()+" error \n"+ex.getMessage());}
     } 
    
    public boolean updateImageProduct(Product product) throws MercadoDAOException 
    {
        try {
            Connection connection = SqliteConnection.connectSqlite(dbFilePath);
  	        // Products are matched by name, their primary key. The image must be non-null because
  	        // it is encoded without a check.
  	        String sql = "UPDATE product SET image = ?"+"WHERE name = ?";
            PreparedStatement pstmt = connection.prepareStatement(sql);
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            ImageIO.write(SwingFXUtils.fromFXImage(product.getImage(), null), "png", byteOutput);
  		    pstmt.setBytes(1, byteOutput.toByteArray());
            pstmt.setString(2, product.getName());
            // execute the update statement
            int rowCount = pstmt.executeUpdate();
            connection.close();
            return rowCount > 0;
         }
       catch (SQLException ex) {throw new MercadoDAOException ("Mercado. DAO: updateAvatarUser "
       		 +product.getName()+" error \n"+ex.getMessage());}
       catch (IOException ex)
        {throw new MercadoDAOException ("Mercado. DAO: updateAvatarUser "+product.getName()+" error \n"+ex.getMessage());}
     } 
    
    
    /**
     * insertProduct, insertBasket, insertCropFarmer and insertCustomerBooking use this method. It
     * wraps a connection failure in the same message that the user inserts build inline.
     */
    private Connection connect() throws MercadoDAOException 
    { try
      {return SqliteConnection.connectSqlite(dbFilePath);}
      catch (SQLException e)
 	  { throw new MercadoDAOException("Mercado. DAO: error connecting database with path:  "
			 + dbFilePath+ "\nCheck if the file exists."+e.getMessage()); }
    }
	
	public void removeAllUserData () throws MercadoDAOException
	{
	 try 
	  {
	   Connection connection = SqliteConnection.connectSqlite(dbFilePath);
       PreparedStatement pstmt; 
       // Tables whose rows refer to others (booking, crop) are emptied before the customer, farmer
       // and product rows they point to. basket and basketproduct are not cleared. Each DELETE
       // runs as its own statement, in this order.
       pstmt=connection.prepareStatement("DELETE FROM booking");
	   pstmt.executeUpdate();
       pstmt=connection.prepareStatement("DELETE FROM crop");
	   pstmt.executeUpdate();
       pstmt=connection.prepareStatement("DELETE FROM customer");
	   pstmt.executeUpdate();
       pstmt=connection.prepareStatement("DELETE FROM farmer");
	   pstmt.executeUpdate();
       pstmt=connection.prepareStatement("DELETE FROM product");
	   pstmt.executeUpdate();
	   connection.close();
	   return;
     }
    catch (SQLException ex)
	 { throw new MercadoDAOException ("Mercado. DAO: removeAllUserData error. B\n"+ex.getMessage());}
   }
 
	
   public void toTextFile(String filePath) throws IOException, MercadoDAOException 
   {
     // The output is UTF-8, and FileOutputStream creates or truncates the file at filePath.
     OutputStreamWriter writer= new OutputStreamWriter(
    		 new FileOutputStream(filePath), "UTF-8");
     // getCustomersDB also resets the bookings field and needs baskets loaded, so producing this
     // dump has those same preconditions and side effects.
     HashMap<String, Customer> customersDB = getCustomersDB ();
     writer.write("===================\n");
     writer.write(" Customers IN DB \n");
     writer.write("===================\n");
     for (User user: customersDB.values())
       writer.write(user.toString()+"\n");	
     writer.write("===================\n");
     // getFarmersDB needs products loaded. Farmers are written after customers, each through its
     // toString, between the banner lines.
     HashMap<String, Farmer> farmersDB = getFarmersDB ();
     writer.write("===================\n");
     writer.write(" Farmers IN DB \n");
     writer.write("===================\n");
     for (User user: farmersDB.values())
       writer.write(user.toString()+"\n");
     writer.write("===================\n");
     writer.close();
   }
}
