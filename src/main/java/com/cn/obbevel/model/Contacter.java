/*
 * A passenger record that Gson fills from the JSON keys named in its annotations, then carried
 * between screens as Serializable together with its Privilege. Id, name and card number have no
 * setters, so only deserialization writes them. Type, choice, insurance and privilege can be
 * changed on the client.
 */
package com.cn.obbevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A common contact (passenger). Choice, insurance and privilege are local state; the privilege is
 * never null, an empty one has id "" and discount "0".
 */
public class Contacter implements Serializable {
    @SerializedName("id")
    private String mId;
    @SerializedName("userName")
    private String mName;
    @SerializedName("idNum")
    private String mCardNo;
    /**
     * This int is what LinkmanAdapter passes to PassengerType.getPassengerType to get the row's
     * type text.
     */
    @SerializedName("userType")
    private int mType;
    private Boolean mChoose = false;
    private Boolean mPayInsurance = false;
    /**
     * Serializing a Contacter also serializes this object, so Privilege must stay Serializable
     * too.
     */
    private Privilege mPrivilege = new Privilege();

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getCardNo() {
        return mCardNo;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public Boolean getChoose() {
        return mChoose;
    }

    public void setChoose(Boolean choose) {
        this.mChoose = choose;
    }

    public Boolean getPayInsurance() {
        return mPayInsurance;
    }

    public void setPayInsurance(Boolean payInsurance) {
        this.mPayInsurance = payInsurance;
    }

    public Privilege getPrivilege() {
        return mPrivilege;
    }

    public void setPrivilege(Privilege privilege) {
        this.mPrivilege = privilege;
    }
}
