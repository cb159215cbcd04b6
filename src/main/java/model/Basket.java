/*
 * Read-only record of a weekly basket with its price and picture, ordered by its numeric ID.
 */
package model;

import javafx.scene.image.Image;

public class Basket extends Stowable implements Comparable<Basket> {
	private int ID;
	private int week ;
	private double price ;
	private Image image;
	
	public Basket(int ID , int week, double price, Image image) {
		this.ID=ID ;
		this.week = week ;
		this.price=price ;
		this.image=image;
	}

	public Image getImage() {
		return image;
	}


	public double getPrice() {
		return price;
	}
	public int getWeek() {
		return week;
	}
	public int getID() {
		return ID;
	}
	
	@Override
	public int compareTo(Basket other) {
		// Ascending by ID: IDs 2 and 5 give a negative result, so 2 sorts first.
		return Integer.compare(getID(), other.getID());
	}
}
