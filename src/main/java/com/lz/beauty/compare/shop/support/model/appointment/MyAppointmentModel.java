/*
 * Holds the list of a customer's reservations. Each entry carries only times, id, shop name and
 * status.
 */
package com.lz.beauty.compare.shop.support.model.appointment;

import java.util.List;

public class MyAppointmentModel {
	

    private List<MyAppointment> addObj ;

    
    
	public List<MyAppointment> getAddObj() {
		return addObj;
	}

	public void setAddObj(List<MyAppointment> addObj) {
		this.addObj = addObj;
	}


	/**
	 * Summary row for one reservation. Its reservation_id keys into the full
	 * AppointmentDetailModel.
	 */
	public class MyAppointment {

		 public String reserve_time ;
		    public String arrival_time ;
		    public String reservation_id ;
		    public String shop_name ;
		    public String status ;
	}
}
