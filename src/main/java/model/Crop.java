/*
 * Holds one crop offer: the week number, delivery date, product, quantity, price and image. All of
 * these are set only in the constructor, and there are no setters, so the values cannot change
 * after construction.
 */
package model;

import java.time.LocalDate;

import javafx.scene.image.Image;

public class Crop {
	private int week ;
	private LocalDate delivery ;
	private Product product ;
	private int quantity ;
	private double price ;
	/**
	 * JavaFX image; the example passes null, so code reading getImage must handle a missing
	 * picture.
	 */
	private Image image;

	public Crop(int week, LocalDate delivery, Product product, int quantity, double price, Image image) {
		this.week=week ;
		this.delivery=delivery ;
		this.product=product ;
		this.quantity=quantity ;
		this.price=price ;
		this.image=image;
	}

	public int getWeek() {
		return week;
	}
	public LocalDate getDelivery() {
		return delivery;
	}
	public Product getProduct() {
		return product;
	}
	public int getQuantity() {
		return quantity;
	}
	public double getPrice() {
		return price;
	}
	public Image getImage() {
		return image;
	}
}
