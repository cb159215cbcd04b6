/*
 * Named product with a picture, ordered by name. A null image is replaced with the bundled default
 * picture, and image changes are written to the database once the product is marked as stored.
 */
package model;

import DBAccess.MercadoDAO;
import DBAccess.MercadoDAOException;

import java.io.InputStream;

import javafx.scene.image.Image;

public class Product extends Stowable implements Comparable<Product>{
	private String name ;
	private Image image;
	
	public Product(String name,Image image) {
		this.name=name ;
		if (image!=null) {
			this.image=image ;
		} else {
			try  { 
				// getResourceAsStream gives null when the resource is missing, and the Image
				// constructor then throws NullPointerException, which the catch turns into a null
				// image.
				InputStream is = User.class.getResourceAsStream("/images/default.png");
				this.image=new Image(is);
			}
			catch (NullPointerException ex) {
				this.image=null ;
			}

		}
		// New products start as unsaved; the flag becomes true only through setInsertedDB.
		insertedDB=false ;
	}
	
	public Image getImage() {
		return image;
	}


	  /**
	 * @param image the image to set
	 */
	public void setImage(Image image) throws MercadoDAOException {
      if (image!=null) {
        this.image=image ;
        } else {
          try  { 
            InputStream is = User.class.getResourceAsStream("/images/default.png");
            this.image=new Image(is);
          }
          catch (NullPointerException ex) {
            this.image=null ;
          }

        }
      // Only stored products are updated in the database, after the field has already changed.
      if (insertedDB) {
        MercadoDAO mercadoDAO = new MercadoDAO();
        mercadoDAO.updateImageProduct(this);
      }
    }

    public String getName() {
		return name;
	}
	
	  @Override
	  public int compareTo(Product other){
	    // String.compareTo is case-sensitive, so "Zucchini" sorts before "apple".
	    return getName().compareTo(other.getName());
	  }

}
