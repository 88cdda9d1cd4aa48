/*
 * Pairs a Gather with its Customer so one list item carries both. The customer may be null, and
 * the adapter falls back to a placeholder name when it is.
 */
package com.fr.gather_1.main.bean;

import com.fr.gather_1.comm.entity.Customer;
import com.fr.gather_1.comm.entity.Gather;

public class CustomerGather {

    private Gather gather;
    private Customer customer;

    public Gather getGather() {
        return gather;
    }

    public void setGather(Gather gather) {
        this.gather = gather;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

}
