/*
 * Plain holder of an id and the pray and cite strings; the empty constructor leaves them unset.
 */
package com.torlavan.diyanet.namazvakit.model;

public class InvocationModel {

    public int id;
    public String pray;
    public String cite;


    public InvocationModel(int id, String pray, String cite) {

        this.id = id;
        this.pray = pray;
        this.cite = cite;


    }

    public InvocationModel() {

    }
}
