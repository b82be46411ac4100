/*
 * Callback that receives the submitting UZooEditText along with the text it submitted.
 */
package com.valtevo.lostoncampus.UZoo;

public interface OnTextSubmitListener {

    void onTextSubmit(UZooEditText view, String text);
}
