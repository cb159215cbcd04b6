/*
 * Reservation of some units of a basket for a serving time, optionally tied to a customer, and
 * ordered by that serving time.
 */
package model;

import java.time.LocalDateTime;

public class Booking extends Stowable implements Comparable<Booking>{
	private LocalDateTime datetime2serve;
	private int units ;
	private Basket basket ;
	private Customer customer ;
	
	public Customer getCustomer() {
		return customer;
	}


	public Basket getBasket() {
		return basket;
	}


	public int getUnits() {
		return units;
	}

	public void setUnits(int units) {
		this.units = units;
	}

	/**
	 * Customer stays null here, so getCustomer() returns null for bookings built this way.
	 */
	public Booking(LocalDateTime timestamp , int units, Basket basket) {
		datetime2serve=timestamp;
		this.units =units ;
		this.basket=basket ;
	}
	
	public Booking(LocalDateTime timestamp , int units, Basket basket, Customer customer) {
		datetime2serve=timestamp;
		this.units =units ;
		this.basket=basket ;
		this.customer=customer ;
	}
	
	public LocalDateTime getDateTime() {
		return datetime2serve;
	}
	
	@Override
	public int compareTo(Booking other) {
		// If either serving time is null the result is 0, so the two bookings count as equal.
		if (getDateTime()!=null &&  other.getDateTime()!=null) {
			return getDateTime().compareTo(other.datetime2serve);
		}
		return 0;
	}

	@Override
	public String toString() {
		// Shows only the serving time, not units, basket or customer.
		return 
			"timestamp = " + datetime2serve + "\n" ;
	}
}
