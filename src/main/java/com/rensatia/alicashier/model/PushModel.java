/*
 * Holds one pushed message: its identifiers, time fields, an order number and amount, and a list
 * of MsgContext entries giving display and spoken text with a language. Time values are stored raw
 * and converted on read. getMsg_time and getExpire_time pass the stored string through
 * DateUtils.convertGmt8ToLocal, so those getters do not return what the setter stored. toString
 * delegates to JsonUtils.toJson2.
 */
package com.rensatia.alicashier.model;

import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.JsonUtils;

import java.util.List;

public class PushModel {


    /**
     * The text is whatever JsonUtils.toJson2 produces for this object, so its layout follows that
     * helper rather than any format written here.
     */
    @Override
    public String toString() {
        return  JsonUtils.toJson2(this);
    }

    private String msg_id;
    private String msg_time;
    private String msg_type;
    private String expire_time;
    private String order_num;
    private String trans_amt;
    private String trans_currency;
    private List<MsgContext> context;

    public List<MsgContext> getContext() {
        return context;
    }

    public void setContext(List<MsgContext> context) {
    }

    /**
     * Returns the converted time, not the stored text. Passing that result back through the setter
     * stores the converted value, and the next read converts it a second time.
     */
    public String getExpire_time() {
        return DateUtils.convertGmt8ToLocal(expire_time);
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_time() {
        return DateUtils.convertGmt8ToLocal(msg_time);
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getTrans_amt() {
        return trans_amt;
    }

    public void setTrans_amt(String trans_amt) {
        this.trans_amt = trans_amt;
    }

    public String getTrans_currency() {
        return trans_currency;
    }

    public void setTrans_currency(String trans_currency) {
        this.trans_currency = trans_currency;
    }

    /**
     * MsgContext is a non-static inner class, so each instance needs an enclosing PushModel before
     * it can be created.
     */
    public class MsgContext {

        private String disPlayTitle;
        private String speakContext;
        private String displayContext;
        private String language;

        public String getDisPlayTitle() {
            return disPlayTitle;
        }

        public void setDisPlayTitle(String disPlayTitle) {
            this.disPlayTitle = disPlayTitle;
        }

        public String getSpeakContext() {
            return speakContext;
        }

        public void setSpeakContext(String speakContext) {
            this.speakContext = speakContext;
        }

        public String getDisplayContext() {
            return displayContext;
        }

        public void setDisplayContext(String displayContext) {
            this.displayContext = displayContext;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }
    }
}
