/*
 * Fetches product category lists over HTTP and reports each result through an IHttpDataListener
 * from inside a ThreadPool task. Both methods send a GET for the App.Product.Index service with a
 * category id and the current language, then read the body as UTF-8 JSON. A request succeeds only
 * when ret is 200 and data.status is 1. On success the listener receives a list of models.
 * Otherwise it receives a message String, so callers must check the type of what onData delivers.
 */
package com.sun.hydraulics.module.product.network;

import com.quavatra.base.util.HttpClientHelper;
import com.quavatra.base.util.ThreadPool;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.listener.IHttpDataListener;
import com.sun.hydraulics.module.product.model.CategoryModel;
import com.sun.hydraulics.module.product.model.CategoryThreeModel;
import com.sun.hydraulics.module.product.model.CategoryTwoModel;
import com.sun.hydraulics.tool.LanguageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductServer {

  /**
   * Loads the top-level categories by querying with id 0; only id and name are filled, so each
   * CategoryModel's childList stays empty.
   */
  public static void getCategoryIds(IHttpDataListener listener){
    ThreadPool.execute(()->{
      String url = InterfaceManager.baseURL + "?service=App.Product.Index&id=0&lang=" + LanguageManager.getCurrentLanguage();
      HttpGet httpGet= new HttpGet(url);
      HttpClient httpClient = HttpClientHelper.getHttpClient();
      try {
        HttpResponse httpResponse = httpClient.execute(httpGet);
        String result = EntityUtils.toString(httpResponse.getEntity(),"utf-8");

        JSONObject jsonObject = new JSONObject(result);
        List<CategoryModel> categoryModels = new ArrayList<>();
        // getInt and getString throw if ret or msg is missing, which sends control to the catch
        // block rather than the message path.
        int ret = jsonObject.getInt("ret");
        String msg = jsonObject.getString("msg");
        if (ret == 200) {
          // Example: ret 200 with data.status 0 and a data.message gives the listener that
          // message, while ret 404 gives it the top-level msg.
          if(jsonObject.getJSONObject("data").getInt("status") == 1){
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
              CategoryModel categoryModel = new CategoryModel();
              JSONObject object = jsonArray.getJSONObject(i);
              categoryModel.id = object.getString("id");
              // Prefer name and fall back to name_en; with neither key present the name stays null
              // instead of failing the item.
              if(object.has("name")){
                categoryModel.name = object.getString("name");
              }else if(object.has("name_en")){
                categoryModel.name = object.getString("name_en");
              }

              categoryModels.add(categoryModel);
            }
            // The return keeps the success path from also falling through to the message call
            // below.
            listener.onData(categoryModels);
            return;
          }else if(jsonObject.getJSONObject("data").has("message")){
            msg = jsonObject.getJSONObject("data").getString("message");
          }
        }
        listener.onData(msg);
      } catch (Exception e) {
        // Any network or JSON failure reaches the listener as the exception's message, which may
        // be null.
        e.printStackTrace();
        listener.onData(e.getMessage());
      }
    });
  }

  /**
   * Loads the second-level categories under the given id, along with each one's third-level
   * children from its cate array, building a two-level tree in one request.
   */
  public static void getCategoryTwo(String id,IHttpDataListener listener){
    ThreadPool.execute(()->{
      String url = InterfaceManager.baseURL + "?service=App.Product.Index&id=" + id + "&lang=" +LanguageManager.getCurrentLanguage();
      HttpGet httpGet= new HttpGet(url);
      HttpClient httpClient = HttpClientHelper.getHttpClient();
      try {
        HttpResponse httpResponse = httpClient.execute(httpGet);
        String result = EntityUtils.toString(httpResponse.getEntity(),"utf-8");

        JSONObject jsonObject = new JSONObject(result);
        List<CategoryTwoModel> categoryTwoModels = new ArrayList<>();
        int ret = jsonObject.getInt("ret");
        String msg = jsonObject.getString("msg");
        if (ret == 200) {
          if(jsonObject.getJSONObject("data").getInt("status") == 1){
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
              CategoryTwoModel twoModel = new CategoryTwoModel();
              JSONObject object = jsonArray.getJSONObject(i);
              twoModel.id = object.getString("id");
              if(object.has("name")) {
                twoModel.name = object.getString("name");
              }else if(object.has("name_en")){
                twoModel.name = object.getString("name_en");
              }
              twoModel.childList = new ArrayList<>();
              // Every item must carry a cate array; if one lacks it, getJSONArray throws and the
              // whole response is reported as an error message instead of a partial list.
              JSONArray array = object.getJSONArray("cate");
              for (int j = 0; j < array.length(); j++) {
                CategoryThreeModel categoryThreeModel = new CategoryThreeModel();
                JSONObject threeObject = array.getJSONObject(j);
                // Only id and name are set on the children, so parent, data_img and productInfo
                // stay null here.
                categoryThreeModel.id = threeObject.getString("id");
                if(threeObject.has("name")) {
                  categoryThreeModel.name = threeObject.getString("name");
                }else if(threeObject.has("name_en")){
                  categoryThreeModel.name = threeObject.getString("name_en");
                }
                twoModel.childList.add(categoryThreeModel);
              }
              categoryTwoModels.add(twoModel);
            }
            // Example: two items with three and zero cate entries give two CategoryTwoModels whose
            // childList sizes are 3 and 0.
            listener.onData(categoryTwoModels);
            return;
          }else if(jsonObject.getJSONObject("data").has("message")){
            msg = jsonObject.getJSONObject("data").getString("message");
          }
        }
        listener.onData(msg);
      } catch (Exception e) {
        e.printStackTrace();
        listener.onData(e.getMessage());
      }
    });
  }
}
