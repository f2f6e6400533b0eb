/*
 * Holds one response as plain fields: a JSON payload, paging values (count, total, page, page
 * size, offset and cursor) and an error code and message, each set and read through accessors that
 * neither check the values nor relate them to one another.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import org.json.JSONObject;

public class ApiResponse {

  /**
   * Kept by reference as passed, so later changes to that JSONObject show through getPayload.
   */
  private JSONObject payload;
  private int count;
  private int total;
  private int page;
  private int pageSize;
  private int offset;
  private String cursor;
  private String errorMessage = null;
  /**
   * Starts at -1 and stays so until setErrorCode is called, while the paging numbers start at 0
   * and the cursor at null.
   */
  private int errorCode = -1;

  public int getErrorCode() {
          return this.errorCode;
  }

  public void setErrorCode(final int errorCode) {
          this.errorCode = errorCode;
  }

  public void setErrorMessage(final String msg) {
          this.errorMessage = msg;
  }

  public void setPayload(final JSONObject obj) {

    this.payload = obj;
  }

  public JSONObject getPayload() {

    return this.payload;
  }

  public void setCount(final int count) {

    this.count = count;
  }

  public void setCursor(final String cursor) {

    this.cursor = cursor;
  }

  public int getCount() {

    return count;
  }

  public void setTotal(final int total) {

    this.total = total;
  }

  public int getTotal() {

    return this.total;
  }

  public void setPage(final int page) {

    this.page = page;
  }

  public String getCursor() {

    return this.cursor;
  }

  public void setPageSize(final int size) {

    this.pageSize = size;
  }

  public int getPage() {

    return this.page;
  }

  public void setOffset(final int offset) {

    this.offset = offset;
  }

  public int getPageSize() {

    return this.pageSize;
  }

  public int getOffset() {

    return this.offset;
  }

}
