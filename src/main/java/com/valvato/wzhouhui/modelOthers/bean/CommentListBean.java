/*
 * Parses a paged review response from data.reviews into page metadata and a list of CommentBean
 * entries, one per element of its list array. init fills this instance and returns it, or returns
 * null when parsing fails or there is no list array. Every value, including counts and rates, is
 * kept as the string the response held.
 */
package com.valvato.wzhouhui.modelOthers.bean;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListBean implements Serializable {

    String goodPercent; //好评占百分比

    /**
     * Null until init finds a list array; each successful init replaces it, so repeated calls do
     * not append.
     */
    ArrayList<CommentBean> list;

    String result_count;    //总的评论数
    String pageNo;
    String page_size;
    String pageCount;

    /**
     * The metadata fields are assigned before the list check, so they hold the parsed values even
     * when null is returned. A missing data or reviews object throws on the chained call and also
     * ends in null.
     */
    public CommentListBean init(String json) {
        try {

            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json).optJSONObject("data").optJSONObject("reviews");

            result_count = jsonObject.optString("result_count");
            // The response keys differ from the field names: page, page_count and good_rate feed
            // pageNo, pageCount and goodPercent.
            pageNo = jsonObject.optString("page");
            page_size = jsonObject.optString("page_size");
            pageCount = jsonObject.optString("page_count");
            goodPercent = jsonObject.optString("good_rate");

            JSONArray array = jsonObject.optJSONArray("list");

            if (array != null) {
                list = new ArrayList<CommentBean>();
                JSONObject objUnit;
                for (int i = 0; i < array.length(); i++) {
                    // Each element must be an object; a non-object element makes objUnit null, the
                    // next call throws and init returns null.
                    objUnit = array.optJSONObject(i);

                    String userName = objUnit.optString("userName");
                    String userId = objUnit.optString("userId");
                    String date = objUnit.optString("date");
                    String rate = objUnit.optString("rate");
                    String content = objUnit.optString("content");
                    String avatar = objUnit.optString("avatar");
                    String reviewId = objUnit.optString("reviewId");

                    JSONArray imgArray = objUnit.optJSONArray("pictures");
                    // Stays null when the review has no pictures array, which callers see
                    // differently from an empty array.
                    String[] pictures = null;
                    if (imgArray != null) {
                        pictures = new String[imgArray.length()];
                        for (int j = 0; j < imgArray.length(); j++) {
                            // A picture entry may be an object holding the URL in src_img or a
                            // bare string. For example ["a.jpg", {"src_img":"b.jpg"}] gives
                            // {a.jpg, b.jpg}, the same length as the array.
                            JSONObject obj=imgArray.optJSONObject(j);
                            if(obj!=null){
                                pictures[j] = obj.optString("src_img");
                            }
                            else{
                                pictures[j] = imgArray.optString(j);
                            }
                        }
                    }

                    CommentBean commentBean = new CommentBean();

                    commentBean.setUserName(userName);
                    commentBean.setUserId(userId);
                    commentBean.setDate(date);
                    commentBean.setRate(rate);
                    commentBean.setContent(content);
                    commentBean.setAvatar(avatar);
                    commentBean.setReviewId(reviewId);
                    commentBean.setPictures(pictures);
                    list.add(commentBean);
                }
                return this;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getResult_count() {
        return result_count;
    }

    public void setResult_count(String result_count) {
        this.result_count = result_count;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPage_size() {
        return page_size;
    }

    public void setPage_size(String page_size) {
        this.page_size = page_size;
    }

    public String getPageCount() {
        return pageCount;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public String getGoodPercent() {
        return goodPercent;
    }


    public void setGoodPercent(String goodPercent) {
        this.goodPercent = goodPercent;
    }


    public ArrayList<CommentBean> getList() {
        return list;
    }

    public void setList(ArrayList<CommentBean> list) {
        this.list = list;
    }

    /**
     * The review list is left out of the text.
     */
    @Override
    public String toString() {
        return "CommentListBean{" +
                "goodPercent='" + goodPercent + '\'' +
                ", result_count='" + result_count + '\'' +
                ", pageNo='" + pageNo + '\'' +
                ", page_size='" + page_size + '\'' +
                ", pageCount='" + pageCount + '\'' +
                '}';
    }
}
