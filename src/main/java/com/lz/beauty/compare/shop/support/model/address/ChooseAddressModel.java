/*
 * Wraps a list of selectable addresses, each with latitude, longitude, a location name and a
 * street address.
 */
package com.lz.beauty.compare.shop.support.model.address;

import java.io.Serializable;
import java.util.List;

/**
 * 选择地址模型 --> 经度,纬度,地址,地理位置名称
 */
public class ChooseAddressModel implements Serializable{
	
	
	private List<AddressModel> addObj;
	
	public List<AddressModel> getAddObj() {
		return addObj;
	}

	public void setAddObj(List<AddressModel> addObj) {
		this.addObj = addObj;
	}
	
	/**
	 * Coordinates are held as strings, so a caller must parse them before doing any math on them.
	 */
	public class AddressModel implements Serializable {

		public String latitude;
		
		public String location_name;
		
		public String address;
		
		public String longitude;
	}

}
