/*
 * Second-level category; childList holds its third-level categories and starts empty.
 */
package com.sun.hydraulics.module.product.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryTwoModel {
  public String id;
  public String name;
  public String description;
  public List<CategoryThreeModel> childList = new ArrayList<>();
}
