/*
 * One saved screen: a county, its list of days, whether it came from GPS, an integer order, and a
 * list of integers for content order. The six-argument constructor takes the GPS flag as an int
 * and the content order as a comma-separated string, and converts both. getContentOrderString
 * turns the list back into that string form.
 */
package com.torlavan.diyanet.namazvakit.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Screen implements Serializable {

  private int objId;
  private CountyInfo mCountyInfo;
  private ArrayList<Day> listDays;
  private boolean isFromGps;
  private ArrayList<Integer> contentOrder;
  private int order;


  public Screen() {

  }

  public Screen(int objId, CountyInfo countyInfo, ArrayList<Day> listDays, int isFromGps,
      String contentOrder, int order) {
    setObjId(objId);
    setCountyInfo(countyInfo);
    setListDays(listDays);
    // Only 1 gives true; 0, 2 or -1 all give false.
    setFromGps(isFromGps == 1 ? true : false);
    setContentOrderFromString(contentOrder);
    setOrder(order);
  }

  public ArrayList<Day> getListDays() {
    return listDays;
  }

  public void setListDays(ArrayList<Day> list) {
    listDays = list;
  }

  public CountyInfo getCountyInfo() {
    return mCountyInfo;
  }

  public void setCountyInfo(CountyInfo countyInfo) {
    mCountyInfo = countyInfo;
  }

  public boolean isFromGps() {
    return isFromGps;
  }

  public void setFromGps(boolean isFromGps) {
    this.isFromGps = isFromGps;
  }

  public ArrayList<Integer> getContentOrder() {
    return contentOrder;
  }

  public void setContentOrder(ArrayList<Integer> contentOrder) {
    this.contentOrder = contentOrder;
  }

  public int getObjId() {
    return objId;
  }

  public void setObjId(int objId) {
    this.objId = objId;
  }

  public String getContentOrderString() {
    // Joins with commas and adds no trailing comma, so [3,1,2] gives "3,1,2". A null or empty list
    // gives an empty string.
    String order = "";
    if (contentOrder != null) {
      for (int i = 0; i < contentOrder.size(); i++) {
        if (i == contentOrder.size() - 1) {
          order += String.valueOf(contentOrder.get(i));
        } else {
          order += String.valueOf(contentOrder.get(i)) + ",";
        }
      }
    }
    return order;
  }

  public void setContentOrderFromString(String order) {
    // A null or empty string leaves the current list untouched rather than clearing it. Each piece
    // must parse as an int: "3,,1" and "3, 1" throw NumberFormatException, while "3,1," gives
    // [3,1] because split drops trailing empty pieces.
    if (!TextUtils.isEmpty(order)) {
      ArrayList<Integer> orderInt = new ArrayList<>();
      String[] seperated = order.split(",");
      for (int i = 0; i < seperated.length; i++) {
        orderInt.add(Integer.parseInt(seperated[i]));
      }
      setContentOrder(orderInt);
    }
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }
}
