/*
 * Holds the details of one purchase and carries them between Android components as a Parcel. The
 * details are the transaction id, the receipt in plain and encoded form, the signature, the sku,
 * the provider and the item type. All seven fields are strings, written and read in one fixed
 * order. The class has no setters, so its fields are filled only by a constructor or a parcel.
 */
package com.valratro.aqa.domain;

import android.os.Parcel;
import android.os.Parcelable;

import roboguice.util.Ln;

public class Purchase implements Parcelable {

  private String transactionId;
  private String receipt;
  private String encodedReceipt;
  private String signature;
  private String sku;
  private String provider;
  private String itemType;

  public static final Parcelable.Creator<Purchase> CREATOR = new Creator<Purchase>() {
    @Override
    public Purchase createFromParcel(Parcel source) {
      Ln.v("createFromParcel([%s]) - start", source.toString());
      return new Purchase(source);
    }

    @Override
    public Purchase[] newArray(int size) {
      return new Purchase[size];
    }
  };

  @SuppressWarnings("UnusedDeclaration")
  public Purchase() {
  }

  /**
   * The parameter order differs from the field order: item type and provider come first, then
   * transaction id, receipt, encoded receipt, signature and sku.
   */
  public Purchase(String itemType, String provider, String transactionId, String receipt, String encodedReceipt, String signature, String sku) {
    this.transactionId = transactionId;
    this.receipt = receipt;
    this.encodedReceipt = encodedReceipt;
    this.signature = signature;
    this.sku = sku;
    this.provider = provider;
    this.itemType = itemType;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public String getReceipt() {
    return receipt;
  }

  public String getEncodedReceipt() {
    return encodedReceipt;
  }

  public String getSignature() {
    return signature;
  }

  public String getSku() {
    return sku;
  }

  public String getProvider() {
    return provider;
  }

  public String getItemType() {
    return itemType;
  }

  /**
   * The text leaves out the encoded receipt and the item type.
   */
  @Override
  public String toString() {
    return "Purchase{" +
        "transactionId='" + transactionId + '\'' +
        ", receipt='" + receipt + '\'' +
        ", signature='" + signature + '\'' +
        ", sku='" + sku + '\'' +
        ", provider='" + provider + '\'' +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The seven strings are written in this order and readFromParcel reads them back in the same
   * order, so a new field must be added at the same position in both.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    Ln.v("writeToParcel([%s, flags: %d]) - start", dest.toString(), flags);
    dest.writeString(transactionId);
    dest.writeString(receipt);
    dest.writeString(encodedReceipt);
    dest.writeString(signature);
    dest.writeString(sku);
    dest.writeString(provider);
    dest.writeString(itemType);
    Ln.v("writeToParcel() - stop");
  }

  /**
   * Used by CREATOR to rebuild a purchase from a parcel written by writeToParcel.
   */
  public Purchase(Parcel parcel) {
    readFromParcel(parcel);
  }

  private void readFromParcel(Parcel parcel) {
    Ln.v("readFromParcel([%s]) - start", parcel.toString());
    this.transactionId = parcel.readString();
    this.receipt = parcel.readString();
    this.encodedReceipt = parcel.readString();
    this.signature = parcel.readString();
    this.sku = parcel.readString();
    this.provider = parcel.readString();
    this.itemType = parcel.readString();
    Ln.v("readFromParcel() - stop");
  }
}
