package com.evvivel.client.models;

import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * The model representation of an &lt;item&gt; element of the API response.
 * Instances of this class going to hold information related to an Item.
 * <p>
 * Item represents a product or service available that is billed. When billing
 * a client for services, it is easier to choose from existing items than to
 * enter the information all over again.
 * <p/>
 *
 * @see LineModel
 *
 */
public class ItemModel extends BaseModel {

    private Integer itemId;
    /**
     * Up to two default taxes, each held only by its id. Tax names and rates are not part of this
     * model.
     */
    private Integer tax1Id;
    private Integer tax2Id;

    private BigDecimal quantity;
    private BigDecimal unitCost;
    /**
     * Held as BigDecimal, like quantity and unitCost, so fractional values such as 2.5 units are
     * kept exactly.
     */
    private BigDecimal inventory;

    private String description;
    private String name;
    private String folder;

    private Date updated;

    /**
     * Creates an ItemModel instance given DOM Element.
     *
     * @param classRootElement object to initialize ItemModel instance.
     */
    public ItemModel(Element classRootElement) {
        super(classRootElement);

        // Each value comes from its own child tag of the item element. None of them is derived
        // from another, so unitCost times quantity is never computed here.
        this.itemId = getIntegerElement("item_id");
        this.name = getStringElement("name");
        this.description = getStringElement("description");
        this.unitCost = getBigDecimalElement("unit_cost");
        this.quantity = getBigDecimalElement("quantity");
        this.inventory = getBigDecimalElement("inventory");
        this.folder = getStringElement("folder");
        this.tax1Id = getIntegerElement("tax1_id");
        this.tax2Id = getIntegerElement("tax2_id");
        // updated is parsed with the time-of-day getter, the same getter PaymentModel and
        // RecurringModel use for their updated fields.
        this.updated = getTimeDateElement("updated");
    }

    /**
     * Retrieves item's description.
     *
     * @return Item related informatioon.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Retrieves item's folder.
     *
     * @return the folder (subaccount) the Item belongs to (for master account)
     */
    public String getFolder() {
        return folder;
    }

    /**
     * Retrieves the quantity of item existing on the inventory.
     *
     * @return the quantity of item existing on the inventory
     */
    public BigDecimal getInventory() {
        return inventory;
    }

    /**
     * Retrieves Item identifier.
     *
     * @return Information related to an item.
     */
    public Integer getItemId() {
        return itemId;
    }

    /**
     * * Retrieves Item's name.
     *
     * @return Information related to an item.
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieves item's default quantity.
     *
     * @return default item's quantity for an invoice.
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Retrieves tax_id.
     *
     * @return identifier related to the first default item's tax.
     */
    public Integer getTax1Id() {
        return tax1Id;
    }

    /**
     * Retrieves second tax_id.
     *
     * @return identifier related to the second default item's tax.
     */
    public Integer getTax2Id() {
        return tax2Id;
    }

    /**
     * Retrieves Item's cost for unit in currency.
     *
     * @return Money amount for item's unit in the currency.
     */
    public BigDecimal getUnitCost() {
        return unitCost;
    }

    /**
     * Retrieves the time of latest update of Item.
     *
     * @return time of item latest update
     */
    public Date getUpdated() {
        return updated;
    }
}
