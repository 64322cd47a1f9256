/*
 * Pairs a list of candidate URLs with a URI, and can be passed between Android components through
 * a Parcel or through Java serialization. The Parcel constructor reads the fields back in the same
 * order that writeToParcel writes them.
 */
package com.ss.android.ugc.effectmanager.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class UrlModel implements Parcelable, Serializable {
  protected List<String> urlList;

  protected String uri;

  public List<String> getUrlList() {
    return urlList;
  }

  public void setUrlList(List<String> list) {
    urlList = list;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public UrlModel() {}

  /**
   * Must read urlList and then uri, matching writeToParcel; if either order changes, unparcelling
   * gets the wrong values.
   */
  protected UrlModel(Parcel in) {
    urlList = in.createStringArrayList();
    uri = in.readString();
  }

  public static final Creator<UrlModel> CREATOR = new Creator<UrlModel>() {
    @Override
    public UrlModel createFromParcel(Parcel in) {
      return new UrlModel(in);
    }

    @Override
    public UrlModel[] newArray(int size) {
      return new UrlModel[size];
    }
  };

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeStringList(urlList);
    dest.writeString(uri);
  }

  @Override
  public String toString() {
    StringBuilder existList = new StringBuilder();
    // A null list prints as an empty url_list.
    if (urlList != null) {
      for (String url : urlList) {
        existList.append(" [").append(url).append("] ");
      }
    }

    // For urlList ["a","b"] and uri "x", this yields UrlModel{url_list= [a]  [b] ', uri='x'}.
    return "UrlModel{url_list=" + existList.toString() + "\', uri=\'" + uri + "\'}";
  }
}
