/*
 * Holds the full detail of one product code: its text fields, feature lines, technical data,
 * option groups, and lists of image and document strings. It and all its nested types are
 * Serializable, so an instance can be written as a single object graph. Every list starts empty
 * rather than null, so a size check such as the one on img_us works on a fresh instance.
 */
package com.sun.hydraulics.module.product.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductCodeDetailModel implements Serializable{
  public String id;
  public String code;
  public String productname;
  public String description;
  public List<String> features = new ArrayList<>();//特点
  public List<ProductInfo.TechData> techData = new ArrayList<>();//技术参数
  public List<CodeOptionGroup> optionGroups = new ArrayList<>();
  public List<String> img_us = new ArrayList<>();//产品图片
  public List<String> performance_curve = new ArrayList<>();//性能曲线
  public List<String> symbol_main = new ArrayList<>();
  public List<String> fullDataSheet = new ArrayList<>();//技术资料
  public String online_url;
  public String type_code;

  /**
   * A named group of code options, where each pair links a code to its option text.
   */
  public static class CodeOptionGroup implements Serializable{
    public String name;
    public String codepos;
    public List<CodeOptionPair> pairs = new ArrayList<>();
  }

  public static class CodeOptionPair implements Serializable{
    public String code;
    public String optionText;
  }
}
