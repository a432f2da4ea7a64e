/*
 * Holds the full detail of one reservation: shop contact data, the customer's contact and party
 * size, times, status, merchant and customer comments, and the permission flags. It is a plain
 * bean with a getter and setter for each field and no logic.
 */
package com.lz.beauty.compare.shop.support.model.appointment;

/**
 * Unlike the list models beside it, this class does not implement Serializable.
 */
public class AppointmentDetailModel {

	/**
	 * shop_phone is the shop's number, while phone holds the number entered with the reservation's
	 * contact.
	 */
	private String shop_phone;
	private String shop_id;
	private String shop_name;
	private String comment;
	private String contact;
	private String phone;
	/**
	 * reservation_id is the same key that MyAppointmentModel.MyAppointment carries, so a list
	 * entry can be matched to its detail.
	 */
	private String reservation_id;
	/**
	 * reserve_time and arrival_time are kept as unparsed strings. Their format comes from the data
	 * source, so any sorting or comparison needs parsing first.
	 */
	private String reserve_time;
	private String status;
	private String arrival_time;
	/**
	 * people_count and orders_count are strings, not numbers. Callers must parse them and handle a
	 * null or non-numeric value.
	 */
	private String people_count;
	/**
	 * cancellable, orderable and deletable are string flags, not booleans. Any check on them
	 * compares string values, and a null string must be handled.
	 */
	private String cancellable;
	private String orderable;
	private String deletable;
	private String orders_count;
	/**
	 * merchant_comment is kept apart from comment, which holds the reservation's own note.
	 */
	private String merchant_comment;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReserve_time() {
		return reserve_time;
	}

	public void setReserve_time(String reserve_time) {
		this.reserve_time = reserve_time;
	}

	public String getReservation_id() {
		return reservation_id;
	}

	public void setReservation_id(String reservation_id) {
		this.reservation_id = reservation_id;
	}

	public String getMerchant_comment() {
		return merchant_comment;
	}

	public void setMerchant_comment(String merchant_comment) {
		this.merchant_comment = merchant_comment;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getArrival_time() {
		return arrival_time;
	}

	public void setArrival_time(String arrival_time) {
		this.arrival_time = arrival_time;
	}

	public String getPeople_count() {
		return people_count;
	}

	public void setPeople_count(String people_count) {
		this.people_count = people_count;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getShop_phone() {
		return shop_phone;
	}

	public void setShop_phone(String shop_phone) {
		this.shop_phone = shop_phone;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCancellable() {
		return cancellable;
	}

	public void setCancellable(String cancellable) {
		this.cancellable = cancellable;
	}

	public String getOrderable() {
		return orderable;
	}

	public void setOrderable(String orderable) {
		this.orderable = orderable;
	}

	public String getDeletable() {
		return deletable;
	}

	public void setDeletable(String deletable) {
		this.deletable = deletable;
	}

	public String getOrders_count() {
		return orders_count;
	}

	public void setOrders_count(String orders_count) {
		this.orders_count = orders_count;
	}
}
