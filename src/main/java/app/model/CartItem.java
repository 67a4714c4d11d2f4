/*
 * Serializable cart or order line that stores nearly everything as strings. Many getters and
 * setters are aliases that read or write the same field. Some aliases read a field other than
 * their name suggests: getNotes reads model, getCurrencyCode reads size and productPk reads
 * taxType. The bitmap is transient and comes back null after deserialization; imageUrl is the only
 * string with no default.
 */
package app.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One cart or order line. pk is the line key (itemPk), productCode the catalogue item (itemCode),
 * name the product name (brand), model its description, shown when the name is blank. Amounts and
 * quantities are strings as typed; returnQuantity is what a return takes back. The bitmap is not
 * serialized.
 */
public class CartItem implements Serializable {
    /**
     * Defaults give an untouched line "" or "0" rather than null; price and quantity start at "0".
     */
    private String pk = "", productCode = "", name = "", model = "", note = "", unit = "", price = "0", quantity = "0", size = "";
    private String taxIds = "", taxType = "", discountPk = "", imageUrl, maxQuantity = "0", orderedQuantity = "0";
    /**
     * Both start at 0.0. returnedQuantity and returnQuantity are separate values.
     */
    private double returnedQuantity, returnQuantity;
    /**
     * transient keeps the Bitmap out of the serialized form.
     */
    private transient Bitmap image;

    public String getPk() { return pk; }
    /**
     * getId, getItemPk and itemPk all return pk.
     */
    public String getId() { return pk; }
    public void setPk(String pk) { this.pk = pk; }
    public String getItemPk() { return pk; }
    public void setItemPk(String itemPk) { this.pk = itemPk; }
    public String itemPk() { return pk; }
    public String getProductCode() { return productCode; }
    public void setProductCode(String productCode) { this.productCode = productCode; }
    public String getItemCode() { return productCode; }
    /**
     * Unlike getItemCode and getProductCode, this reads taxType.
     */
    public String productPk() { return taxType; } // PaymentActivity2 stores it as the line's tax type
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setBrand(String brand) { this.name = brand; }
    public String getItemName() { return name; }
    public String getProductName() { return name; }
    public String productName() { return name; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getAlternateName() { return model; }
    /**
     * Reads model, not note; getNote below reads the note.
     */
    public String getNotes() { return model; }
    public String productDescription() { return model; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String productUnit() { return unit; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String price() { return price; }
    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
    public String quantity() { return quantity; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    /**
     * Reads the size field.
     */
    public String getCurrencyCode() { return size; }
    public String getTaxIds() { return taxIds; }
    public void setTaxIds(String taxIds) { this.taxIds = taxIds; }
    /**
     * All tax getters and setters share taxIds.
     */
    public String getTaxPks() { return taxIds; }
    public void setTaxPks(String taxPks) { this.taxIds = taxPks; }
    public String getTax() { return taxIds; }
    public void setTax(String tax) { this.taxIds = tax; }
    public String taxCodes() { return taxIds; }
    public String getTaxType() { return taxType; }
    public void setTaxType(String taxType) { this.taxType = taxType; }
    public String getDiscountPk() { return discountPk; }
    public void setDiscountPk(String discountPk) { this.discountPk = discountPk; }
    /**
     * Every discount alias reads or writes discountPk.
     */
    public String getDiscount() { return discountPk; }
    public void setDiscount(String discount) { this.discountPk = discount; }
    public String getDiscountId() { return discountPk; }
    public String discountPk() { return discountPk; }
    public Bitmap getImage() { return image; }
    public void setImage(Bitmap image) { this.image = image; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    /**
     * Quantities kept as strings, defaulting to "0".
     */
    public String getMaxQuantity() { return maxQuantity; }
    public void setMaxQuantity(String maxQuantity) { this.maxQuantity = maxQuantity; }
    public String getOrderedQuantity() { return orderedQuantity; }
    public void setOrderedQuantity(String orderedQuantity) { this.orderedQuantity = orderedQuantity; }
    public double getReturnedQuantity() { return returnedQuantity; }
    public void setReturnedQuantity(double returnedQuantity) { this.returnedQuantity = returnedQuantity; }
    public double getReturnQuantity() { return returnQuantity; }
    public void setReturnQuantity(double returnQuantity) { this.returnQuantity = returnQuantity; }
}
