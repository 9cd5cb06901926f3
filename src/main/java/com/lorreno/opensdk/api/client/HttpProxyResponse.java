/*
 * Holds one HTTP reply as strings plus two integer costs, all starting as empty strings or 0.
 * setRespHeader stores the raw header block and extracts the date and session id from it, while
 * the other setters store values as given. The getters return those values, with getRespCode
 * converting the stored code to an int.
 */
package com.lorreno.opensdk.api.client;

import com.lorreno.opensdk.api.utils.LogUtil;

public class HttpProxyResponse {
    private static final String TAG = "LCOpenApiClient_HttpProxyResponse";

    private String resp_content;
    private String resp_code;
    private String resp_header;
    private String resp_msg;
    private String m_strSession;
    private String m_strDate;
    private int m_iSslCost;
    private int m_iApiCost;

    public HttpProxyResponse() {
        resp_content = "";
        resp_code = "";
        resp_header = "";
        resp_msg = "";
        m_strSession = "";
        m_strDate = "";
        m_iSslCost = 0;
        m_iApiCost = 0;
    }

    public String getBody() {
        return resp_content;
    }

    public String getSessionId() {
        return m_strSession;
    }

    public String getDate() {
        return m_strDate;
    }

    public int getSslCost() {
        return m_iSslCost;
    }

    public int getApiCost() {
        return m_iApiCost;
    }

    public void setApiCost(int cost) {
        m_iApiCost = cost;
    }

    public void setSslCost(int cost) {
        m_iSslCost = cost;
    }

    /**
     * resp_code starts as "", so calling this before setRespCode has stored a numeric string makes
     * parseInt throw NumberFormatException.
     */
    public int getRespCode() {
        return Integer.parseInt(resp_code);
    }

    public void setRespCode(String respCode) {
        resp_code = respCode;
    }

    public String getRespMsg() {
        return resp_msg;
    }

    public void setRespMsg(String respMsg) {
        resp_msg = respMsg;
    }

    public void setRespContent(String respContent) {
        resp_content = respContent;
    }

    public void setRespHeader(String respHeader) {
        LogUtil.d(TAG + " rspHeader : " + respHeader);
        resp_header = respHeader;
        // Matching is case-sensitive and needs exactly one space after the colon. The value runs
        // up to the next "\r\n", so a value without that terminator makes substring throw. For
        // "x-pcs-date: D\r\n" the date becomes D.
        if (resp_header.contains("x-pcs-date: ")) {
            int idx = resp_header.indexOf("x-pcs-date: ") + "x-pcs-date: ".length();
            int end = resp_header.indexOf("\r\n", idx);
            m_strDate = resp_header.substring(idx, end);
        }
        // x-hs-date is consulted only while no date is stored, so x-pcs-date wins when both
        // headers are present.
        if (m_strDate.length() <= 0) {
            if (resp_header.contains("x-hs-date: ")) {
                int idx_hw = resp_header.indexOf("x-hs-date: ") + "x-hs-date: ".length();
                int end_hw = resp_header.indexOf("\r\n", idx_hw);
                m_strDate = resp_header.substring(idx_hw, end_hw);
            }
        }

        // The session id is extracted the same way; without this header it keeps its previous
        // value, "" on a fresh object.
        if (resp_header.contains("x-pcs-session-id: ")) {
            int idx = resp_header.indexOf("x-pcs-session-id: ") + "x-pcs-session-id: ".length();
            int end = resp_header.indexOf("\r\n", idx);
            m_strSession = resp_header.substring(idx, end);
        }
    }

    @Override
    public String toString() {
        // Includes the full body and header, and is what sendRequest logs after a successful
        // request.
        return "HttpUrlConnectProxyResponse_inside{" +
                "resp_content='" + resp_content + '\'' +
                ", resp_code='" + resp_code + '\'' +
                ", resp_header='" + resp_header + '\'' +
                ", resp_msg='" + resp_msg + '\'' +
                ", m_strSession='" + m_strSession + '\'' +
                ", m_strDate='" + m_strDate + '\'' +
                ", m_iSslCost=" + m_iSslCost +
                ", m_iApiCost=" + m_iApiCost +
                '}';
    }
}
