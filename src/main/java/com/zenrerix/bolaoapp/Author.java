/*
 * Plain data holder for an author's name, id and avatar strings.
 */
package com.zenrerix.bolaoapp;

public class Author {

    public String name;
    public String id;
    public String avatar;
}
