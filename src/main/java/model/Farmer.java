/*
 * Farmer user owning a list of crops. Adding a crop appends it in memory and, once the farmer is
 * marked as stored, persists the crop against this farmer through a new MercadoDAO.
 */
package model;

import DBAccess.MercadoDAO;
import DBAccess.MercadoDAOException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.image.Image;

 public class Farmer extends User {
  private ArrayList<Crop> crops;
 
  public Farmer(String nickName, String email, String password, Image avatar, String street, int number, String door, String postalCode) {
    super(nickName, email, password, avatar, street, number, door, postalCode);
    crops= new ArrayList<>();
  }

  public void addCrop(Crop crop) throws MercadoDAOException, IOException {
    // Added before the database write, so an insert that throws still leaves the crop in the list.
    crops.add(crop);
    if (insertedDB) {
      MercadoDAO mercadoDAO = new MercadoDAO();
      mercadoDAO.insertCropFarmer(crop, this);
    }
  }
  
  public List<Crop> getCropss() {
    return Collections.unmodifiableList(crops);
  }
}
