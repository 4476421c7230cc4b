/*
 * Holds one stack of items: a short type id, a short durability, an int amount and a mutable list
 * of NBT tags for extra data. It is a plain serializable value holder with getters and setters,
 * and toString prints all four values.
 */
package com.duowan.groundhog.mctools.archive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.spout.nbt.Tag;

public class ItemStack implements Serializable {

    private static final long serialVersionUID = 6950987436416689758L;

    private int amount;
    private short id;
    private short durability;
    private List<Tag> extras = new ArrayList<Tag>();

    public ItemStack() {

    }

    /**
     * Copies id, durability and amount only; the new stack starts with an empty extras list.
     */
    public ItemStack(ItemStack stack) {
	this(stack.getTypeId(), stack.getDurability(), stack.getAmount());
    }

    public ItemStack(short id, short durability, int amount) {
	this.id = id;
	this.durability = durability;
	this.amount = amount;
    }

    public int getAmount() {
	return this.amount;
    }

    public short getDurability() {
	return this.durability;
    }

    /**
     * Returns the live list, so callers add or remove tags in place.
     */
    public List<Tag> getExtras() {
	return this.extras;
    }

    public short getTypeId() {
	return this.id;
    }

    public void setAmount(int amount) {
	this.amount = amount;
    }

    public void setDurability(short durability) {
	this.durability = durability;
    }

    public void setTypeId(short id) {
	this.id = id;
    }

    @Override
    public String toString() {
	return "ItemStack: type=" + this.getTypeId() + ", durability=" + this.getDurability() + ", amount=" + this.getAmount() + ", extras=" + this.extras;
    }

}
