/*
 * Holds one row of a detail list: a title, an info text and a selected flag, all fixed by the
 * constructor and only read afterwards.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

public class BaseDetailRowData {
    private String m_sTitle;
    private String m_sInfo;
    private boolean m_bSelected;

    public BaseDetailRowData(String sTitle,String sInfo,boolean bSelect){
        m_sTitle = sTitle;
        m_sInfo = sInfo;
        m_bSelected = bSelect;
    }

    public String getInfo(){
        return m_sInfo;
    }
    public boolean getSelected(){
        return m_bSelected;
    }
    public String getTitle(){
        return m_sTitle;
    }

}
