/*
 * Event payload holding one Boolean flag; JsCallObj posts it with true to ask for the current page
 * to close.
 */
package com.mibetia.research.s.bean.event;

public class CloseEvent {
  private Boolean close;

  public CloseEvent(Boolean close){
    this.close = close;
  }

  public Boolean getClose() {
    return close;
  }

  public void setClose(Boolean close) {
    this.close = close;
  }
}
