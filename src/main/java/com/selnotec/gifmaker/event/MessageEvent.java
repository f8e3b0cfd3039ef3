/*
 * Mutable event carrying an int code and any payload; EventPoster fills both before posting.
 */
package com.selnotec.gifmaker.event;

public class MessageEvent {

    private int code;
    private Object data;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
