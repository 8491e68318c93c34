/*
 * Holds a round string and an active flag that starts false; each getter and setter reads or
 * writes its field directly.
 */
package com.zenrerix.bolaoapp;

public class Filter {
    private Boolean active = false;
    private String round;

    public Filter(){}

    public Boolean getActive(){
        return this.active;
    }


    public String getRound(){
        return this.round;
    }

    public void setActive(Boolean active){
        this.active = active;
    }

    public void setRound(String round){
        this.round = round;
    }


}
