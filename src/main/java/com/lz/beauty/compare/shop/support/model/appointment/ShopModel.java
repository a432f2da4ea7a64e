/*
 * Holds a list of shops and turns their names into an array, which a picker can show.
 */
package com.lz.beauty.compare.shop.support.model.appointment;

import java.util.List;

public class ShopModel {
	
	private List<Shop> addObj;

	public List<Shop> getAddObj() {
		return addObj;
	}

	public void setAddObj(List<Shop> addObj) {
		this.addObj = addObj;
	}
	
	/**
	 * Position i of the array is the name of addObj.get(i), so a chosen index maps back to that
	 * shop's shop_id. An empty list gives an empty array. addObj must not be null.
	 */
	public String[] getShopsNameArr(){
		
		String[] arr = new String[addObj.size()];
		for(int i = 0 ; i < addObj.size() ; i ++){
			arr[i] = addObj.get(i).name;
		}
		return arr;
	}
	

	
	public class Shop {
		 public String name ;
		 public String shop_id ;
		
	}

}
